package kr.co.telviren.lib.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

/**
 * Records decoded I420 frames to an H.264 .mp4 (JCodec) under external storage's MV3000 folder.
 * Each frame lasts until the next one's time stamp (ms); the last one 1/fps.
 */
public class AvcEncoder {
	private String mPath;
	private SeekableByteChannel mOut;
	private MP4Muxer mMuxer;
	private MuxerTrack mTrack;
	private H264Encoder mEncoder;
	private ByteBuffer mBuf;
	private int mW, mH, mFps;
	private Picture mPending;
	private long mPendingTime, mPts, mFrameNo;

	/** Opens <external storage>/MV3000/<name>.mp4 for w x h frames; fps 0 if not known yet. */
	public boolean open(int w, int h, String name, int fps) {
		File dir = new File(Environment.getExternalStorageDirectory(), "MV3000");
		dir.mkdirs();
		File file = new File(dir, name + ".mp4");
		try {
			mOut = NIOUtils.writableChannel(file);
			mMuxer = MP4Muxer.createMP4MuxerToChannel(mOut);
			mTrack = mMuxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(new Size(w, h), ColorSpace.YUV420J));
		} catch (IOException e) {
			term();
			return false;
		}
		mEncoder = H264Encoder.createH264Encoder();
		mBuf = ByteBuffer.allocate(w * h * 3);
		mW = w;
		mH = h;
		mFps = fps > 0 ? fps : 30;
		mPath = file.getPath();
		return true;
	}

	public boolean isOpen() {
		return mMuxer != null;
	}

	/** Adds one I420 frame (w*h*3/2 bytes) taken at time (ms). */
	public void putEncoder(byte[] yuv, long time) {
		Picture pic = Picture.create(mW, mH, ColorSpace.YUV420J);
		int off = 0;
		for (int p = 0; p < 3; p++) {
			byte[] plane = pic.getPlaneData(p);
			for (int i = 0; i < plane.length; i++)
				plane[i] = (byte) (yuv[off + i] - 128);
			off += plane.length;
		}
		if (mPending != null)
			write(mPending, time - mPendingTime);
		mPending = pic;
		mPendingTime = time;
	}

	private void write(Picture pic, long duration) {
		if (duration <= 0)
			duration = 1000 / mFps;
		mBuf.clear();
		VideoEncoder.EncodedFrame f = mEncoder.encodeFrame(pic, mBuf);
		try {
			mTrack.addFrame(Packet.createPacket(f.getData(), mPts, 1000, duration, mFrameNo++,
					f.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		mPts += duration;
	}

	/** Writes the last frame and the index, closes the file and returns its path. */
	public String close() {
		try {
			if (mPending != null)
				write(mPending, 1000 / mFps);
			mPending = null;
			mMuxer.finish();
			mMuxer = null;
			mOut.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return mPath;
	}

	/** Releases the encoder and closes the file if still open. */
	public void term() {
		if (mOut != null)
			NIOUtils.closeQuietly(mOut);
		mOut = null;
		mMuxer = null;
		mTrack = null;
		mEncoder = null;
		mBuf = null;
		mPending = null;
	}
}

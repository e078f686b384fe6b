package kr.co.telviren.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes H.264 frames into an AVI file (RIFF: hdrl with one 'H264' video stream, movi, idx1).
 * endExport fills in the frame count, rate and sizes.
 */
public class H264ToAvi {
	private static final int HEADER = 224; // up to and with the 'movi' fourcc
	private final String mPath;
	private final boolean mIndex;
	private RandomAccessFile mFile;
	private final ByteArrayOutputStream mIdx = new ByteArrayOutputStream();
	private int mW, mH, mFps = 30, mFrames, mMaxFrame;
	private long mMoviEnd = HEADER;

	/** index: write the idx1 index at the end. */
	public H264ToAvi(String path, boolean index, int w, int h) {
		mPath = path;
		mIndex = index;
		mW = w;
		mH = h;
	}

	public void setSize(int w, int h) {
		mW = w;
		mH = h;
	}

	public void setFps(int fps) {
		mFps = fps;
	}

	public void writeHeader() {
		try {
			mFile = new RandomAccessFile(mPath, "rw");
			mFile.setLength(0);
			mFile.write(header());
		} catch (IOException e) {
			mFile = null;
		}
	}

	/** Adds one frame as a '00dc' chunk; flush writes it through to the file at once. */
	public void writeH264(byte[] data, boolean isKey, boolean flush) {
		if (mFile == null)
			return;
		try {
			mFile.seek(mMoviEnd);
			mFile.write(le(8).put("00dc".getBytes()).putInt(data.length).array());
			mFile.write(data);
			if ((data.length & 1) != 0)
				mFile.write(0);
			mIdx.write(le(16).put("00dc".getBytes()).putInt(isKey ? 0x10 : 0)
					.putInt((int) (mMoviEnd - HEADER + 4)).putInt(data.length).array());
			mMoviEnd += 8 + data.length + (data.length & 1);
			mFrames++;
			mMaxFrame = Math.max(mMaxFrame, data.length);
			if (flush)
				mFile.getFD().sync();
		} catch (IOException e) {
			mFile = null;
		}
	}

	/** Writes the index and the final header and closes the file; false when it could not. */
	public boolean endExport() {
		if (mFile == null)
			return false;
		try {
			mFile.seek(mMoviEnd);
			if (mIndex) {
				mFile.write(le(8).put("idx1".getBytes()).putInt(mIdx.size()).array());
				mFile.write(mIdx.toByteArray());
			}
			mFile.seek(0);
			mFile.write(header());
			mFile.close();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			mFile = null;
		}
	}

	private byte[] header() throws IOException {
		long end = mMoviEnd + (mIndex ? 8 + mIdx.size() : 0);
		ByteBuffer b = le(HEADER);
		b.put("RIFF".getBytes()).putInt((int) (end - 8)).put("AVI ".getBytes());
		b.put("LIST".getBytes()).putInt(192).put("hdrl".getBytes());
		b.put("avih".getBytes()).putInt(56).putInt(1000000 / mFps).putInt(mMaxFrame * mFps).putInt(0)
				.putInt(mIndex ? 0x10 : 0).putInt(mFrames).putInt(0).putInt(1).putInt(mMaxFrame)
				.putInt(mW).putInt(mH).putInt(0).putInt(0).putInt(0).putInt(0);
		b.put("LIST".getBytes()).putInt(116).put("strl".getBytes());
		b.put("strh".getBytes()).putInt(56).put("vids".getBytes()).put("H264".getBytes()).putInt(0)
				.putShort((short) 0).putShort((short) 0).putInt(0).putInt(1).putInt(mFps).putInt(0)
				.putInt(mFrames).putInt(mMaxFrame).putInt(-1).putInt(0)
				.putShort((short) 0).putShort((short) 0).putShort((short) mW).putShort((short) mH);
		b.put("strf".getBytes()).putInt(40).putInt(40).putInt(mW).putInt(mH).putShort((short) 1)
				.putShort((short) 24).put("H264".getBytes()).putInt(mW * mH * 3).putInt(0).putInt(0)
				.putInt(0).putInt(0);
		b.put("LIST".getBytes()).putInt((int) (mMoviEnd - HEADER + 4)).put("movi".getBytes());
		return b.array();
	}

	private static ByteBuffer le(int n) {
		return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
	}
}

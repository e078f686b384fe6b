package com.lib.core.video.decoder;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

/**
 * Stand-in for the video decoder library: H.264 (Annex B access units) decoded by JCodec. Each id
 * is one decoder; the last decoded picture is kept for getdecodeVideoImage and getdecodedYUV420,
 * which may be called from another thread.
 */
public class VideoDecoder {
	private static final AtomicLong sNextId = new AtomicLong(1);
	private final Map<Long, Dec> mDecoders = new ConcurrentHashMap<>();

	private static class Dec {
		H264Decoder h264 = new H264Decoder();
		byte[][] work, shown;
		int stride, w, h, frames;
		int[] argb;
	}

	public long createVideoDecoder(int decoderType, int flag) {
		long id = sNextId.getAndIncrement();
		mDecoders.put(id, new Dec());
		return id;
	}

	/** Decodes one access unit; returns the count of pictures decoded so far, or -1. */
	public long decodeVideo(long id, byte[] data, int len, int width, int height) {
		Dec d = mDecoders.get(id);
		if (d == null || data == null)
			return -1;
		if (d.work == null)
			d.work = Picture.create((width + 15) & ~15, (height + 15) & ~15, ColorSpace.YUV420J).getData();
		Picture pic = d.h264.decodeFrame(ByteBuffer.wrap(data, 0, len), d.work);
		if (pic == null)
			return -1;
		synchronized (d) {
			d.work = d.shown;
			d.shown = pic.getData();
			d.stride = pic.getPlaneWidth(0);
			d.w = pic.getCroppedWidth();
			d.h = pic.getCroppedHeight();
			if (d.work == null)
				d.work = Picture.create(d.stride, pic.getPlaneHeight(0), ColorSpace.YUV420J).getData();
			return ++d.frames;
		}
	}

	/** Fills the bitmap (w x h) with the last picture, scaled; 0, or -1 when none was decoded. */
	public int getdecodeVideoImage(long id, int w, int h, Bitmap bmp, int flag) {
		Dec d = mDecoders.get(id);
		if (d == null)
			return -1;
		synchronized (d) {
			if (d.shown == null)
				return -1;
			if (d.argb == null || d.argb.length != w * h)
				d.argb = new int[w * h];
			int cs = d.stride / 2;
			for (int y = 0; y < h; y++) {
				int sy = y * d.h / h;
				for (int x = 0; x < w; x++) {
					int sx = x * d.w / w;
					int Y = d.shown[0][sy * d.stride + sx] + 128;
					int U = d.shown[1][(sy / 2) * cs + sx / 2];
					int V = d.shown[2][(sy / 2) * cs + sx / 2];
					int r = clip(Y + ((91881 * V) >> 16));
					int g = clip(Y - ((22554 * U + 46802 * V) >> 16));
					int b = clip(Y + ((116130 * U) >> 16));
					d.argb[y * w + x] = 0xff000000 | r << 16 | g << 8 | b;
				}
			}
			bmp.setPixels(d.argb, 0, w, 0, 0, w, h);
			return 0;
		}
	}

	/** Copies the last picture as I420 (Y, U, V planes) at w x h, scaled if its size differs. */
	public void getdecodedYUV420(long id, byte[] yuv, int w, int h) {
		Dec d = mDecoders.get(id);
		if (d == null)
			return;
		synchronized (d) {
			if (d.shown == null)
				return;
			int cw = w / 2, ch = h / 2;
			copyPlane(d.shown[0], d.stride, d.w, d.h, yuv, 0, w, h);
			copyPlane(d.shown[1], d.stride / 2, d.w / 2, d.h / 2, yuv, w * h, cw, ch);
			copyPlane(d.shown[2], d.stride / 2, d.w / 2, d.h / 2, yuv, w * h + cw * ch, cw, ch);
		}
	}

	private static void copyPlane(byte[] src, int stride, int sw, int sh, byte[] dst, int off, int w, int h) {
		for (int y = 0; y < h; y++) {
			int row = (y * sh / h) * stride;
			for (int x = 0; x < w; x++)
				dst[off + y * w + x] = (byte) (src[row + x * sw / w] + 128);
		}
	}

	private static int clip(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}
}

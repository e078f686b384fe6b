package com.lib.core.audio.decoder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the audio codec library. Codec 4 is G.711 mu-law, 8 kHz 16-bit mono, 160 samples a
 * frame: an 8-byte header then 160 coded bytes (168 bytes for 320 PCM bytes). Header, little-endian:
 * codec type (1 byte), channels (1), sample rate / 10 (2, 800), payload bytes (2), frame number (2).
 * Codec ids are shared by all instances, like a native library's handles.
 */
public class AudioDecoder {
	private static final AtomicLong sNextId = new AtomicLong(1);
	private static final Map<Long, int[]> sCodecs = new ConcurrentHashMap<>(); // id -> {codec type, frame number}

	public long createAudioDecoder(int codecType, int subType) {
		long id = sNextId.getAndIncrement();
		sCodecs.put(id, new int[] {codecType, 0});
		return id;
	}

	public void destroyAudioDecoder(long id) {
		sCodecs.remove(id);
	}

	/** Decodes the whole frames in data[0..len) to 16-bit PCM, at most maxSize bytes. */
	public byte[] decodeAudio(long id, byte[] data, int len, int maxSize) {
		if (!sCodecs.containsKey(id))
			return new byte[0];
		byte[] pcm = new byte[Math.min(len * 2, maxSize)];
		int n = 0;
		for (int off = 0; off + 8 <= len; ) {
			int size = (data[off + 4] & 0xff) | (data[off + 5] & 0xff) << 8;
			if (data[off] != 4 || off + 8 + size > len)
				break;
			for (int i = 0; i < size && n + 2 <= pcm.length; i++, n += 2) {
				int s = ulaw2linear(data[off + 8 + i]);
				pcm[n] = (byte) s;
				pcm[n + 1] = (byte) (s >> 8);
			}
			off += 8 + size;
		}
		return n == pcm.length ? pcm : java.util.Arrays.copyOf(pcm, n);
	}

	/** Codes len bytes of 16-bit PCM as one frame: header and one byte a sample. */
	public byte[] encodeAudio(long id, byte[] pcm, int len, int maxSize) {
		int[] codec = sCodecs.get(id);
		if (codec == null)
			return new byte[0];
		int samples = Math.min(len, pcm.length) / 2;
		byte[] out = new byte[8 + samples];
		int seq = codec[1]++;
		out[0] = (byte) codec[0];
		out[1] = 1;
		out[2] = (byte) 800;
		out[3] = (byte) (800 >> 8);
		out[4] = (byte) samples;
		out[5] = (byte) (samples >> 8);
		out[6] = (byte) seq;
		out[7] = (byte) (seq >> 8);
		for (int i = 0; i < samples; i++)
			out[8 + i] = linear2ulaw((short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8));
		return out;
	}

	private static byte linear2ulaw(int s) {
		int sign = s < 0 ? 0x80 : 0;
		if (s < 0)
			s = -s;
		s = Math.min(s, 32635) + 0x84;
		int exp = 7;
		for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1)
			exp--;
		int mant = (s >> (exp + 3)) & 0x0f;
		return (byte) ~(sign | exp << 4 | mant);
	}

	private static int ulaw2linear(byte b) {
		int u = ~b & 0xff;
		int s = (((u & 0x0f) << 3) + 0x84) << ((u >> 4) & 7);
		return (u & 0x80) != 0 ? 0x84 - s : s - 0x84;
	}
}

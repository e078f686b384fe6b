package kr.co.telviren.lib;

/** Receives the blocks of microphone PCM that lib_AudioEncoder records. */
public interface Encoder_Listener {
	void onEncoded(byte[] pcm, int len);
}

package com.lib.core.audio.decoder;

/** Stand-in for the audio codec library's list entry: a channel and the codec id made for it. */
public class AudioDecoderItem {
	public int mCh;
	public long mID;
}

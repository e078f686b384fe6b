package com.lib.core.video.decoder;

/** Stand-in for the video decoder library's list entry: what a decoder was made for, and its id. */
public class VideoDecoderItem {
	public int mCh;
	public int mWidth;
	public int mHeight;
	public int mDecoderType;
	public long mID;
}

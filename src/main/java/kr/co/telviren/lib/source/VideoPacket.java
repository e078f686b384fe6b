package kr.co.telviren.lib.source;

import kr.co.telviren.lib.util.NetworkUtil;

/** One H.264 access unit (Annex B) of a channel, with its recorded date and time. */
public class VideoPacket {
	public int ch;
	public int packetType;
	public int width, height;
	public int decoderType;
	public byte[] data;
	public int len;
	public String ch_title = "";
	public int date;
	public int time;
	public int msec;
	/** Milliseconds since the start of the recorder's recorded range. */
	public int packetTime;

	public int getTimeInt() {
		return time;
	}

	public long getTimeMilli() {
		return NetworkUtil.getTimeMilli(date, time) + msec;
	}
}

package kr.co.telviren.lib.source;

/** Coded audio of a channel; samplingrate is in 10 Hz units (800 = 8 kHz). */
public class AudioPacket {
	public int ch;
	public int codecType;
	public int subType;
	public int samplingrate;
	public int audioChannel;
	public byte[] data;
	public int size;
}

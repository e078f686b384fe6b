package kr.co.telviren.lib;

/** Video frame type of VideoPacket.packetType; any other value is a P frame. */
public class lib_Frame_Type {
	public static final int IFRAME = 1;
}

package kr.co.telviren.lib;

/** Monitor mode, sent as the int extra PLAYMODE. */
public class lib_Play_Mode {
	public static final int LIVEMODE = 0;
	public static final int VODMODE = 1;
}

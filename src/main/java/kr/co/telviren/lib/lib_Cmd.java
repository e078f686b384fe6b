package kr.co.telviren.lib;

/** Playback command in flight (nReqCmd) and playback speed mode (vodPlayMode). */
public class lib_Cmd {
	public static final int NONE = 0;
	public static final int CHOPEN = 1;
	public static final int NORMALPLAY = 2;
	public static final int FASTPLAY = 3;
	public static final int RANDOMSEARCH = 4;
}

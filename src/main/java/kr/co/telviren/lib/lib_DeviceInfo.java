package kr.co.telviren.lib;

/**
 * A site (recorder): the connection settings kept in the app's database, and what the recorder
 * reports about itself at login.
 */
public class lib_DeviceInfo {
	public int dvrid;
	public String siteName = "";
	public String siteIP = "";
	public int sitePort;
	public String userID = "";
	public String userPW = "";
	public int webPort;
	public int p2pType;
	public int favorite;

	// Filled from the recorder's answer at login.
	public int chMax;
	public boolean PTZ;
	public int ptzMask;
	public boolean[] ptzExist = new boolean[32];
	public boolean[] cameraExist = new boolean[32];
	public boolean[] recording = new boolean[32];
	public boolean[] lockPermit = new boolean[32];
	public boolean playback;
	public boolean mbVODMultiSync;
	public boolean supportTwoWayAudio;
}

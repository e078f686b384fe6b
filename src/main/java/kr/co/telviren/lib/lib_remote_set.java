package kr.co.telviren.lib;

/** A remote-setting reply: mode 0 answers a GET with the guard sensor mode, any other acknowledges a SET. */
public class lib_remote_set {
	public int _response_mode;
	public String _guard_sensor_mode = "";
}

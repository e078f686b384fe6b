package kr.co.telviren.lib.codec.error;

/**
 * A connection or channel error: 0 none, 1 connection failed, 2 network error, 3 refused, 4 wrong
 * user, 5 wrong password, 6 no permission; 100 (channel errors) no data on that channel.
 */
public class mFocusError {
	public int code;

	public mFocusError(int code) {
		this.code = code;
	}
}

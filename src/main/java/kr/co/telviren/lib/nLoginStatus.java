package kr.co.telviren.lib;

/** PacketSource.getloginstatus(): LOGIN_FAIL once the recorder has refused the login, else 0. */
public class nLoginStatus {
	public static final int LOGIN_FAIL = 1;
}

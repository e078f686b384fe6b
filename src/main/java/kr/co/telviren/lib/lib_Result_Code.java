package kr.co.telviren.lib;

import android.app.Activity;

/** Result codes of the screens, above the framework's RESULT_OK and RESULT_CANCELED. */
public class lib_Result_Code {
	public static final int Act_User_Fin = Activity.RESULT_FIRST_USER;
	public static final int Act_Fin = Activity.RESULT_FIRST_USER + 1;
}

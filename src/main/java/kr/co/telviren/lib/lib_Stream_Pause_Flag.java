package kr.co.telviren.lib;

/** Whether the streams run; the object is also the lock their pause and resume notify on. */
public class lib_Stream_Pause_Flag {
	public boolean isContinue = true;
}

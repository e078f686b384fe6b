package kr.co.telviren.lib.util;

import java.util.Calendar;

public class NetworkUtil {
	/** The little-endian 4-byte int at b[pos], as the recorder's log records store it. */
	public static int byteArrayToInt(byte[] b, int pos) {
		return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
	}

	/** Epoch milliseconds of date yyyymmdd and time hhmmss in the phone's time zone. */
	public static long getTimeMilli(int date, int time) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(date / 10000, date / 100 % 100 - 1, date % 100, time / 10000, time / 100 % 100, time % 100);
		return c.getTimeInMillis();
	}
}

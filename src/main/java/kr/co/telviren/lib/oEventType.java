package kr.co.telviren.lib;

/**
 * Event types of the older 130-byte log records. Act_EventList keeps an old record only when its
 * type equals both the old and the new (nEventType) constant, so the event types share the new
 * codes; the others take the new code of the same meaning, RECFAIL one of its own.
 */
public class oEventType {
	public static final int eOMF_SYS_START = 1;
	public static final int eOMF_SYS_START_WATCHDOG_REBOOT = 2;
	public static final int eOMF_SYS_START_WATCHDOG_RESET = 3;
	public static final int eOMF_SYS_END = 4;
	public static final int eOMF_SYS_RESTART = 5;
	public static final int eOMF_SYS_PANICBG = 10;
	public static final int eOMF_SYS_PANICEND = 11;
	public static final int eOMF_SYS_DISKFMAT = 17;
	public static final int eOMF_EVNT_SENSOR = 51;
	public static final int eOMF_EVNT_MOT = 52;
	public static final int eOMF_EVNT_VIDLOSS = 53;
	public static final int eOMF_SYS_DISKFAIL = 54;
	public static final int eOMF_EVNT_POS = 55;
	public static final int eOMF_EVNT_RECFAIL = 56;
}

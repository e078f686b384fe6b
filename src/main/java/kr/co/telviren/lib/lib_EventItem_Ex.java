package kr.co.telviren.lib;

/** One event log record as the recorder sends it: class (major), type (minor), 0-based channel, date yyyymmdd, time hhmmss. */
public class lib_EventItem_Ex {
	public int nMajor;
	public int nMinor;
	public int nChannel;
	public String zInfo2 = "";
	public int nData0, nData1, nData2, nData3;
	public String szManager = "";
	public int nDate;
	public int nTime;
}

package kr.co.telviren.lib;

/** One row of the event list, as Act_EventList builds it from a log record. */
public class lib_EventItem {
	public int m_ID;
	public byte m_LogClass;
	public byte m_LogType;
	public int m_Info;
	public String m_Info2 = "";
	public int m_ch;
	public int[] m_Data = new int[4];
	public String m_User = "";
	public int m_ss, m_mn, m_hh, m_dd, m_mm, m_yy;
}

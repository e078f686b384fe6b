package kr.co.telviren.lib;

import java.util.ArrayList;

/** The events found so far, and the time of the first one of the latest page. */
public class lib_EventList {
	public ArrayList<lib_EventItem> eList = new ArrayList<lib_EventItem>();
	public int m_Cnt_Total;
	public int m_ss, m_mn, m_hh, m_dd, m_mm, m_yy;

	public void Add(lib_EventItem e) {
		eList.add(e);
	}

	public int getCount() {
		return eList.size();
	}

	public void DeleteAll() {
		eList.clear();
		m_Cnt_Total = 0;
	}
}

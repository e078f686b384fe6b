package kr.co.telviren.lib.source;

/** One line of point-of-sale text shown over a channel. */
public class POSPacket {
	public String m_POS_data = "";
}

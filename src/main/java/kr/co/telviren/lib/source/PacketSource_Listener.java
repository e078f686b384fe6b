/*
 * Callbacks through which a PacketSource hands back the outcome of connecting and logging in, the
 * answers to its requests, and the video, audio, POS and event data it receives. Most methods pair
 * with a request method of PacketSource, and the answer comes only through this listener.
 */
package kr.co.telviren.lib.source;

import java.util.ArrayList;

import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_EventItem_Ex;
import kr.co.telviren.lib.lib_remote_set;

/** What a PacketSource reports; every call comes on the source's reader thread. */
public interface PacketSource_Listener {
	/**
	 * The outcome of connect, which itself only reports whether connecting could start; false
	 * means the connection was not made.
	 */
	void recvConnect(boolean bConnected);
	void recvError(mFocusError err);
	void recvDeviceInfo(lib_DeviceInfo conn_Info);
	/**
	 * Follows recvDeviceInfo after requestBypass; unlike the other callbacks it returns a value to
	 * the source.
	 */
	boolean recvLogin(lib_DeviceInfo conn_Info);
	void recvRespCloseCH(int num);
	void recvRespOpenCH(int ch, boolean ret);
	void recvRespPlayFast(int ch);
	void recvRespPlayNormal(int ch);
	void recvRespPlayNormal_Ex(int ch, int reamainCmd);
	void recvRespRandomSearch(int ch);
	void recvRecDate(boolean[] boolRecDay);
	/**
	 * After requestSearchInfo it arrives with the oldest recorded time as hhmm and nType 1.
	 */
	void recvRecTime(int nTime, int nType);
	void recvVODTransCtrl(int state);
	void recvRespVODTransCtrl_Ex(int ch, int reamainCmd);
	void recvVPacket(VideoPacket videoPacket);
	void recvAPacket(AudioPacket audioPacket);
	void recvTalkback_OnOff(boolean bOn, int device);
	void recvEventLog(byte[] logData, int dataCount);
	void recvRemoteSet(lib_remote_set remote_set);
	void recvCheckAlive();
	void recvLastRecDateTime(int nDate, int nTime);
	void recvRespDeviceRegCheck(boolean regist, String userID);
	void recvRespDeviceAttach(boolean bRet);
	void recvRespDeviceDetach(boolean bRet);
	void recvRespDeviceDetachAll(boolean bRet);
	void recvIntelliInfo(byte[] intelliData, int Ch, int DataCount);
	void recvPOSPacket(POSPacket posPacket);
	void recvRespRelaySet(boolean bRet);
	void recvRespRelayInfo(byte cnt, byte[] info);
	void recvCHError(mFocusError err, int ch);
	void recvPortableRecSetup(byte RecMode, byte Resolution);
	void recvPortableChMsk(int num, int[] ch_mask, int mask_version, String proID);
	void recvLogImage(int channel, int nRetCode, byte[] strImage);
	void recvThermalPacket(ThermalPacket thermalPacket);
	void recvEventLog_Ex(ArrayList<lib_EventItem_Ex> arr, long TimeDiff);
}

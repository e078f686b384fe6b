package kr.co.telviren.lib.source;

import kr.co.telviren.lib.lib_DeviceInfo;

/**
 * A connection to a recorder. Requests return at once; the answers reach the listener. Dates are
 * yyyymmdd and times hhmmss; a channel mask holds 1 for each channel it names. Stream types: 0
 * live and 1 playback on the main stream, 10 and 11 on the sub stream.
 */
public abstract class PacketSource {
	public abstract void setListener(PacketSource_Listener listener);
	/** Starts connecting; false when that cannot start. recvConnect tells the outcome. */
	public abstract boolean connect(lib_DeviceInfo info);
	public abstract void disconnect();
	public abstract boolean IsAlive();
	public abstract boolean IsP2PConnect();
	/** Logs in with info's user and password: recvDeviceInfo and recvLogin, or recvError. */
	public abstract void requestBypass();
	public abstract int getloginstatus();
	public abstract boolean CanDualStream();
	public abstract boolean CanVODDualStream();
	public abstract boolean IsVODMultiSync();
	public abstract void requestCheckAlive();

	public abstract void requestCHOpen(int[] mask, int streamType, int date, int time, int scrCount);
	public abstract void requestCHOpen_Ex(int[] mask, int count, int streamType, int date, int time, int scrCount);
	public abstract void requestCHClose(int[] mask);
	public abstract void requestCHClose_Ex(int[] mask, int count);
	public abstract void requestPauseContinue(int[] mask, boolean bContinue);
	public abstract void requestPauseContinue_Ex(boolean bContinue);
	public abstract void requestInternalPauseContinue(int ch, boolean bContinue);
	public abstract void requestPlayNormal(int[] mask, boolean bForward, int unitTime);
	public abstract void requestPlayNormal_Ex(int date, int time, int speed);
	public abstract void requestPlayFast(int[] mask, boolean bForward, int unitTime);
	public abstract void requestVODTransControl_Ex(int date, int time, int direction, int speed, int interval);
	public abstract void requestRandomSeek(int[] mask, int date, int time);

	/** Recorded range: recvRecTime(oldest hhmm, 1); requestOldestRecDate then gives the oldest date. */
	public abstract void requestSearchInfo();
	public abstract int requestOldestRecDate();
	public abstract void requestLastRecDateTime();
	/** dateTime is yyyymmdd followed by nine digits; lastLogID 0 asks from the first event. */
	public abstract void requestEventLog_Ex(long dateTime, long lastLogID, int eventType, String keyword);

	public abstract void requestPTZ(int cmd, int ch);
	public abstract void requestPTZ_Menu_Ctrl(int cmd, int ch);
	public abstract void requestPresetGO(int preset, int ch);
	public abstract void requestPresetSet(int preset, int ch, int extra);
	public abstract void requestRelayInfo();
	public abstract void requestRelayOnOff(int relay, boolean bOn);
	public abstract void requestRemoteSet(String settings);
	public abstract void requestTalkbackOnOff(boolean bOn);
	public abstract void requestTalkbackTrans(int len, byte[] data);

	public abstract void CheckReg_MyPhone(String deviceID);
	public abstract void Attach_MyPhone(String site, String deviceID);
	public abstract void Detach_MyPhone(String deviceID);
	public abstract void requestDevice_Detach_All();
}

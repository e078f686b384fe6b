/*
 * Talks to one recorder over a single TCP socket. connect starts a reader thread that opens the
 * socket with a 10-second timeout, starts the writer thread, and then decodes messages and passes
 * each one to the listener by command. Request methods only enqueue a framed message, so callers
 * never wait on the network. A successful login fills the shared lib_DeviceInfo in place and sets
 * the flags the Can/Is methods return. After disconnect, the closed flag stops further sends and
 * error callbacks.
 */
package kr.co.telviren.lib.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_EventItem_Ex;
import kr.co.telviren.lib.lib_Frame_Type;
import kr.co.telviren.lib.lib_remote_set;
import kr.co.telviren.lib.nLoginStatus;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.POSPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.VideoPacket;

/**
 * The connection to a recorder at siteIP:sitePort, in the Wire format: requests are queued for a
 * writer thread; a reader thread connects, then reads the answers and calls the listener.
 */
public class NetCore extends PacketSource {
	private PacketSource_Listener listener;
	private lib_DeviceInfo info;
	private Socket socket;
	/**
	 * Volatile because it is written by disconnect and read on the reader thread and by send on
	 * the caller's thread.
	 */
	private volatile boolean closed;
	/**
	 * An unbounded queue of framed requests; an empty array is the writer's stop marker.
	 */
	private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
	private int loginStatus;
	private boolean dualStream, vodDualStream, vodMultiSync;
	private int oldestDate;

	public void setListener(PacketSource_Listener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true at once; the outcome of the connection arrives later through recvConnect. The
	 * listener must be set before this call, since the reader thread uses it without a null check.
	 */
	public boolean connect(lib_DeviceInfo info) {
		this.info = info;
		new Thread(new Runnable() {
			public void run() {
				read();
			}
		}, "NetCore").start();
		return true;
	}

	public void disconnect() {
		synchronized (this) {
			closed = true;
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
		}
		// Drops pending requests, then posts the empty stop marker so the writer's take returns
		// and its loop ends.
		queue.clear();
		queue.offer(new byte[0]);
	}

	public synchronized boolean IsAlive() {
		// True only from the time the socket is stored until disconnect.
		return socket != null && !closed;
	}

	/** True when the connection goes to a local relay port (the loopback address). */
	public boolean IsP2PConnect() {
		return info != null && "127.0.0.1".equals(info.siteIP);
	}

	private void read() {
		final Socket s = new Socket();
		DataInputStream in;
		try {
			s.connect(new InetSocketAddress(info.siteIP, info.sitePort), 10000);
			s.setTcpNoDelay(true);
			in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			// Checked under the same lock disconnect uses. If disconnect ran during the connect,
			// the new socket is closed here instead of being stored.
			synchronized (this) {
				if (closed) {
					s.close();
					return;
				}
				socket = s;
			}
		} catch (IOException e) {
			// A failed connect reports recvConnect(false) and error code 1, unless disconnect
			// caused it.
			if (!closed) {
				listener.recvConnect(false);
				listener.recvError(new mFocusError(1));
			}
			return;
		}
		// The writer starts only once the socket is connected, so requests queued earlier are sent
		// first, in order.
		new Thread(new Runnable() {
			public void run() {
				write(s);
			}
		}, "NetCore-write").start();
		listener.recvConnect(true);
		try {
			// The loop ends only by an IOException, which includes the one raised when disconnect
			// closes the socket.
			while (true) {
				DataInputStream m = Wire.read(in);
				dispatch(m.readInt(), m);
			}
		} catch (IOException e) {
			if (!closed) {
				// On a failure from the peer side, disconnect stops the writer before error code 2
				// is reported.
				disconnect();
				listener.recvError(new mFocusError(2));
			}
		}
	}

	private void write(Socket s) {
		try {
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			for (byte[] m = queue.take(); m.length > 0; m = queue.take()) {
				out.write(m);
				// Flushes only when nothing more is queued, so a burst of requests goes out in
				// fewer writes.
				if (queue.isEmpty())
					out.flush();
			}
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
	}

	private void send(int cmd, Object... fields) {
		// After disconnect, requests are dropped; before the socket exists, they wait in the
		// queue.
		if (!closed)
			queue.offer(Wire.frame(cmd, fields));
	}

	private void dispatch(int cmd, DataInputStream m) throws IOException {
		switch (cmd) {
		case Wire.LOGIN:
			int code = m.readInt();
			// A nonzero code is passed on as an mFocusError code (for example, 5 for a wrong
			// password), and the rest of the reply is not read.
			if (code != 0) {
				loginStatus = nLoginStatus.LOGIN_FAIL;
				listener.recvError(new mFocusError(code));
				break;
			}
			info.chMax = m.readInt();
			int cam = m.readInt(), rec = m.readInt(), lock = m.readInt();
			info.ptzMask = m.readInt();
			// Bit i of each mask stands for channel i, counting from 0, across all 32 slots.
			// Example: cam = 5 (binary 101) marks channels 0 and 2 as present.
			for (int i = 0; i < info.cameraExist.length; i++) {
				info.cameraExist[i] = (cam >> i & 1) != 0;
				info.recording[i] = (rec >> i & 1) != 0;
				info.lockPermit[i] = (lock >> i & 1) != 0;
				info.ptzExist[i] = (info.ptzMask >> i & 1) != 0;
			}
			info.PTZ = m.readBoolean();
			info.playback = m.readBoolean();
			info.supportTwoWayAudio = m.readBoolean();
			info.mbVODMultiSync = vodMultiSync = m.readBoolean();
			dualStream = m.readBoolean();
			vodDualStream = m.readBoolean();
			listener.recvDeviceInfo(info);
			listener.recvLogin(info);
			break;
		case Wire.ALIVE:
			listener.recvCheckAlive();
			break;
		case Wire.CH_OPEN:
			listener.recvRespOpenCH(m.readInt(), m.readBoolean());
			break;
		case Wire.CH_CLOSE:
			listener.recvRespCloseCH(m.readInt());
			break;
		case Wire.CH_ERROR:
			// In this message the error code comes first and the channel second.
			mFocusError err = new mFocusError(m.readInt());
			listener.recvCHError(err, m.readInt());
			break;
		case Wire.VIDEO:
			VideoPacket v = new VideoPacket();
			v.ch = m.readInt();
			v.width = m.readInt();
			v.height = m.readInt();
			// The wire carries a boolean: true maps to IFRAME, and false to 0, which marks a P
			// frame.
			v.packetType = m.readBoolean() ? lib_Frame_Type.IFRAME : 0;
			v.date = m.readInt();
			v.time = m.readInt();
			v.msec = m.readInt();
			v.packetTime = m.readInt();
			v.ch_title = m.readUTF();
			v.data = Wire.bytes(m);
			v.len = v.data.length;
			listener.recvVPacket(v);
			break;
		case Wire.AUDIO:
			AudioPacket a = new AudioPacket();
			a.ch = m.readInt();
			a.codecType = m.readInt();
			a.samplingrate = m.readInt();
			a.audioChannel = m.readInt();
			a.data = Wire.bytes(m);
			a.size = a.data.length;
			listener.recvAPacket(a);
			break;
		case Wire.POS:
			POSPacket p = new POSPacket();
			p.m_POS_data = m.readUTF();
			listener.recvPOSPacket(p);
			break;
		case Wire.PLAY_NORMAL:
			listener.recvRespPlayNormal(m.readInt());
			break;
		case Wire.PLAY_NORMAL_EX:
			int ch = m.readInt();
			listener.recvRespPlayNormal_Ex(ch, m.readInt());
			break;
		case Wire.PLAY_FAST:
			listener.recvRespPlayFast(m.readInt());
			break;
		case Wire.TRANS_EX:
			ch = m.readInt();
			listener.recvRespVODTransCtrl_Ex(ch, m.readInt());
			break;
		case Wire.SEEK:
			listener.recvRespRandomSearch(m.readInt());
			break;
		case Wire.SEARCH_INFO:
			oldestDate = m.readInt();
			// The oldest date is kept for requestOldestRecDate. Dividing the second int by 100
			// drops its last two decimal digits; for example, 123456 becomes 1234.
			listener.recvRecTime(m.readInt() / 100, 1);
			break;
		case Wire.LAST_REC:
			int date = m.readInt();
			listener.recvLastRecDateTime(date, m.readInt());
			break;
		case Wire.EVENTLOG_EX:
			ArrayList<lib_EventItem_Ex> list = new ArrayList<lib_EventItem_Ex>();
			for (int n = m.readInt(); n > 0; n--) {
				lib_EventItem_Ex e = new lib_EventItem_Ex();
				e.nMajor = m.readInt();
				e.nMinor = m.readInt();
				e.nChannel = m.readInt();
				e.zInfo2 = m.readUTF();
				e.nData0 = m.readInt();
				e.nData1 = m.readInt();
				e.nData2 = m.readInt();
				e.nData3 = m.readInt();
				e.szManager = m.readUTF();
				e.nDate = m.readInt();
				e.nTime = m.readInt();
				list.add(e);
			}
			// The record count comes first, then the records, then one trailing long.
			listener.recvEventLog_Ex(list, m.readLong());
			break;
		case Wire.EVENTLOG:
			byte[] log = Wire.bytes(m);
			listener.recvEventLog(log, log.length);
			break;
		case Wire.REMOTE_SET:
			lib_remote_set r = new lib_remote_set();
			r._response_mode = m.readInt();
			r._guard_sensor_mode = m.readUTF();
			listener.recvRemoteSet(r);
			break;
		case Wire.TALKBACK:
			boolean on = m.readBoolean();
			listener.recvTalkback_OnOff(on, m.readInt());
			break;
		case Wire.RELAY_INFO:
			byte[] relay = Wire.bytes(m);
			listener.recvRespRelayInfo((byte) relay.length, relay);
			break;
		case Wire.RELAY_SET:
			listener.recvRespRelaySet(m.readBoolean());
			break;
		case Wire.PUSH_CHECK:
			boolean reg = m.readBoolean();
			listener.recvRespDeviceRegCheck(reg, m.readUTF());
			break;
		case Wire.PUSH_ATTACH:
			listener.recvRespDeviceAttach(m.readBoolean());
			break;
		case Wire.PUSH_DETACH:
			listener.recvRespDeviceDetach(m.readBoolean());
			break;
		case Wire.PUSH_DETACH_ALL:
			listener.recvRespDeviceDetachAll(m.readBoolean());
			break;
		}
	}

	public void requestBypass() {
		// Sends user and password; the reply is handled by the LOGIN case of dispatch.
		send(Wire.LOGIN, info.userID, info.userPW);
	}

	public int getloginstatus() {
		// Stays 0 until a LOGIN reply carries a nonzero code; nothing here resets it.
		return loginStatus;
	}

	public boolean CanDualStream() {
		// False until a successful LOGIN reply sets it, as with the two flags below.
		return dualStream;
	}

	public boolean CanVODDualStream() {
		return vodDualStream;
	}

	public boolean IsVODMultiSync() {
		return vodMultiSync;
	}

	public void requestCheckAlive() {
		send(Wire.ALIVE);
	}

	public void requestCHOpen(int[] mask, int streamType, int date, int time, int scrCount) {
		send(Wire.CH_OPEN, mask, streamType, date, time, scrCount);
	}

	public void requestCHOpen_Ex(int[] mask, int count, int streamType, int date, int time, int scrCount) {
		send(Wire.CH_OPEN_EX, mask, count, streamType, date, time, scrCount);
	}

	public void requestCHClose(int[] mask) {
		send(Wire.CH_CLOSE, mask);
	}

	public void requestCHClose_Ex(int[] mask, int count) {
		send(Wire.CH_CLOSE_EX, mask, count);
	}

	public void requestPauseContinue(int[] mask, boolean bContinue) {
		send(Wire.PAUSE, mask, bContinue);
	}

	public void requestPauseContinue_Ex(boolean bContinue) {
		send(Wire.PAUSE_EX, bContinue);
	}

	public void requestInternalPauseContinue(int ch, boolean bContinue) {
		send(Wire.PAUSE_CH, ch, bContinue);
	}

	public void requestPlayNormal(int[] mask, boolean bForward, int unitTime) {
		send(Wire.PLAY_NORMAL, mask, bForward, unitTime);
	}

	public void requestPlayNormal_Ex(int date, int time, int speed) {
		send(Wire.PLAY_NORMAL_EX, date, time, speed);
	}

	public void requestPlayFast(int[] mask, boolean bForward, int unitTime) {
		send(Wire.PLAY_FAST, mask, bForward, unitTime);
	}

	public void requestVODTransControl_Ex(int date, int time, int direction, int speed, int interval) {
		send(Wire.TRANS_EX, date, time, direction, speed, interval);
	}

	public void requestRandomSeek(int[] mask, int date, int time) {
		send(Wire.SEEK, mask, date, time);
	}

	public void requestSearchInfo() {
		send(Wire.SEARCH_INFO);
	}

	public int requestOldestRecDate() {
		// Sends nothing. It returns the date from the last SEARCH_INFO reply (0 before any), so
		// requestSearchInfo must come first.
		return oldestDate;
	}

	public void requestLastRecDateTime() {
		send(Wire.LAST_REC);
	}

	public void requestEventLog_Ex(long dateTime, long lastLogID, int eventType, String keyword) {
		send(Wire.EVENTLOG_EX, dateTime, lastLogID, eventType, keyword);
	}

	public void requestPTZ(int cmd, int ch) {
		send(Wire.PTZ, cmd, ch);
	}

	public void requestPTZ_Menu_Ctrl(int cmd, int ch) {
		send(Wire.PTZ_MENU, cmd, ch);
	}

	public void requestPresetGO(int preset, int ch) {
		send(Wire.PRESET_GO, preset, ch);
	}

	public void requestPresetSet(int preset, int ch, int extra) {
		send(Wire.PRESET_SET, preset, ch, extra);
	}

	public void requestRelayInfo() {
		send(Wire.RELAY_INFO);
	}

	public void requestRelayOnOff(int relay, boolean bOn) {
		send(Wire.RELAY_SET, relay, bOn);
	}

	public void requestRemoteSet(String settings) {
		send(Wire.REMOTE_SET, settings);
	}

	public void requestTalkbackOnOff(boolean bOn) {
		send(Wire.TALKBACK, bOn);
	}

	public void requestTalkbackTrans(int len, byte[] data) {
		// The length is sent as its own field ahead of the data.
		send(Wire.TALK_DATA, len, data);
	}

	public void CheckReg_MyPhone(String deviceID) {
		send(Wire.PUSH_CHECK, deviceID);
	}

	public void Attach_MyPhone(String site, String deviceID) {
		send(Wire.PUSH_ATTACH, site, deviceID);
	}

	public void Detach_MyPhone(String deviceID) {
		send(Wire.PUSH_DETACH, deviceID);
	}

	public void requestDevice_Detach_All() {
		send(Wire.PUSH_DETACH_ALL);
	}
}

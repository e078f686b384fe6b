package kr.co.telviren.lib.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The wire format NetCore and the recorder stand-in share. A message is an int length (of what
 * follows), an int command code, then the fields in DataOutputStream order: int, long, boolean,
 * String (writeUTF, null as ""), byte[] and int[] (an int count, then the elements). An answer has the code
 * of its request.
 */
public class Wire {
	public static final int LOGIN = 1, ALIVE = 2, CH_OPEN = 3, CH_OPEN_EX = 4, CH_CLOSE = 5, CH_CLOSE_EX = 6,
			CH_ERROR = 7, VIDEO = 8, AUDIO = 9, POS = 10, PAUSE = 11, PAUSE_EX = 12, PAUSE_CH = 13,
			PLAY_NORMAL = 14, PLAY_NORMAL_EX = 15, PLAY_FAST = 16, TRANS_EX = 17, SEEK = 18, SEARCH_INFO = 19,
			LAST_REC = 20, EVENTLOG_EX = 21, EVENTLOG = 22, REMOTE_SET = 23, TALKBACK = 24, TALK_DATA = 25,
			RELAY_INFO = 26, RELAY_SET = 27, PTZ = 28, PTZ_MENU = 29, PRESET_GO = 30, PRESET_SET = 31,
			PUSH_CHECK = 32, PUSH_ATTACH = 33, PUSH_DETACH = 34, PUSH_DETACH_ALL = 35;

	/** The whole message, length first. */
	public static byte[] frame(int cmd, Object... fields) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		try {
			d.writeInt(0);
			d.writeInt(cmd);
			for (Object f : fields) {
				if (f instanceof Integer) d.writeInt((Integer) f);
				else if (f instanceof Long) d.writeLong((Long) f);
				else if (f instanceof Boolean) d.writeBoolean((Boolean) f);
				else if (f == null || f instanceof String) d.writeUTF(f == null ? "" : (String) f);
				else if (f instanceof byte[]) {
					d.writeInt(((byte[]) f).length);
					d.write((byte[]) f);
				} else {
					d.writeInt(((int[]) f).length);
					for (int i : (int[]) f) d.writeInt(i);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		byte[] m = b.toByteArray();
		int n = m.length - 4;
		m[0] = (byte) (n >>> 24); m[1] = (byte) (n >>> 16); m[2] = (byte) (n >>> 8); m[3] = (byte) n;
		return m;
	}

	/** Reads one message; the result starts at its command code. */
	public static DataInputStream read(DataInputStream in) throws IOException {
		byte[] m = new byte[in.readInt()];
		in.readFully(m);
		return new DataInputStream(new ByteArrayInputStream(m));
	}

	public static byte[] bytes(DataInputStream m) throws IOException {
		byte[] b = new byte[m.readInt()];
		m.readFully(b);
		return b;
	}

	public static int[] ints(DataInputStream m) throws IOException {
		int[] a = new int[m.readInt()];
		for (int i = 0; i < a.length; i++) a[i] = m.readInt();
		return a;
	}
}

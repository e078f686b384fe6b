package recorder;

import com.lib.core.audio.decoder.AudioDecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.telviren.lib.network.Wire;
import kr.co.telviren.lib.oEventType;
import kr.co.telviren.lib.util.NetworkUtil;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

/**
 * Stand-in for the recorder (DVR/NVR) device: a server on 127.0.0.1 speaking NetCore's Wire
 * format. It has recorded every channel with a camera from midnight `days` days ago until now,
 * and answers each request from it: live and playback H.264 (JCodec) of synthetic pictures, tone
 * audio, POS text, a synthetic event log (one event every 10 minutes), and PTZ, preset, relay,
 * guard, talkback and push-registration state kept in memory.
 * Settings (args key=value, or system properties recorder.key): port (9000), user (admin),
 * password (1234), channels (4), cameras (channels 0..cameras-1 have one; all), oldlog (false:
 * event log as 130-byte records), multisync (false), fps (10), days (7).
 */
public class Recorder {
	static final int EVENT_STEP = 600000, PAGE = 20;
	public final String user, password;
	public final int channels;
	public final boolean oldLog;
	public int cameras, fps = 10, days = 7;
	public boolean multiSync;

	public volatile String guard = "OFF";
	public boolean[] relays = new boolean[4];
	/** Push registrations: device ID to {site, user who registered}. */
	public final Map<String, String[]> push = new ConcurrentHashMap<String, String[]>();
	/** Per channel: pan, tilt, zoom, focus, iris, last menu command. */
	public final int[][] ptz;
	public final Map<Integer, int[]> presets = new ConcurrentHashMap<Integer, int[]>();
	public volatile boolean talkOn;
	/** PCM bytes decoded from the talkback audio received while talkback is on. */
	public volatile long talkBytes;

	private int port;
	private long oldest;
	private ServerSocket server;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final Map<Integer, byte[][]> gops = new ConcurrentHashMap<Integer, byte[][]>();

	public Recorder(int port, String user, String password, int channels, boolean oldLog) {
		this.port = port;
		this.user = user;
		this.password = password;
		this.channels = cameras = channels;
		this.oldLog = oldLog;
		ptz = new int[channels][6];
	}

	public static void main(String[] args) throws IOException {
		Properties p = new Properties();
		for (String a : args)
			p.setProperty(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
		Recorder r = new Recorder(Integer.parseInt(opt(p, "port", "9000")), opt(p, "user", "admin"),
				opt(p, "password", "1234"), Integer.parseInt(opt(p, "channels", "4")),
				Boolean.parseBoolean(opt(p, "oldlog", "false")));
		r.cameras = Integer.parseInt(opt(p, "cameras", "" + r.channels));
		r.multiSync = Boolean.parseBoolean(opt(p, "multisync", "false"));
		r.fps = Integer.parseInt(opt(p, "fps", "10"));
		r.days = Integer.parseInt(opt(p, "days", "7"));
		System.out.println("Recorder on 127.0.0.1:" + r.start());
	}

	private static String opt(Properties p, String key, String def) {
		return p.getProperty(key, System.getProperty("recorder." + key, def));
	}

	/** Starts listening; returns the bound port (a free one for port 0). */
	public int start() throws IOException {
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, -days);
		oldest = c.getTimeInMillis();
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		port = server.getLocalPort();
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (true)
						new Session(server.accept()).start();
				} catch (IOException e) {
				}
			}
		}, "Recorder-accept");
		t.start();
		return port;
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Session s : sessions)
			s.close();
	}

	/** The channels that the sessions stream now. */
	public Set<Integer> streaming() {
		Set<Integer> open = new TreeSet<Integer>();
		for (Session s : sessions)
			open.addAll(s.streams.keySet());
		return open;
	}

	private boolean camera(int ch) {
		return ch >= 0 && ch < Math.min(cameras, channels);
	}

	private static int[] dateTime(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return new int[] { c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE),
				c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND) };
	}

	/** At least the first n encoded frames of one second (an I frame, then P frames) of a channel at second-of-minute s. */
	private byte[][] gop(int ch, boolean sub, int s, int n) {
		int key = (ch * 2 + (sub ? 1 : 0)) * 60 + s;
		byte[][] frames = gops.get(key);
		if (frames == null || frames.length < n) {
			int w = sub ? 176 : 352, h = sub ? 144 : 288;
			H264Encoder enc = H264Encoder.createH264Encoder();
			enc.setKeyInterval(fps);
			Picture pic = Picture.create(w, h, ColorSpace.YUV420J);
			Arrays.fill(pic.getPlaneData(1), (byte) (60 * Math.cos(ch)));
			Arrays.fill(pic.getPlaneData(2), (byte) (60 * Math.sin(ch)));
			ByteBuffer buf = ByteBuffer.allocate(w * h * 2);
			frames = new byte[n][];
			for (int f = 0; f < n; f++) {
				byte[] y = pic.getPlaneData(0);
				Arrays.fill(y, (byte) (ch * 10 % 120 - 60));
				box(y, w, f * (w - w / 16) / fps, 0, w / 16, h - 16, 90);
				box(y, w, s * (w - 8) / 60, h - 12, 8, 8, 110);
				for (int i = 0; i <= ch; i++)
					box(y, w, 8 + 12 * (i % 8), 8 + 12 * (i / 8), 8, 8, 120);
				buf.clear();
				ByteBuffer d = enc.encodeFrame(pic, buf).getData();
				frames[f] = new byte[d.remaining()];
				d.get(frames[f]);
			}
			gops.put(key, frames);
		}
		return frames;
	}

	private static void box(byte[] y, int w, int x0, int y0, int bw, int bh, int v) {
		for (int r = y0; r < y0 + bh; r++)
			Arrays.fill(y, r * w + x0, r * w + x0 + bw, (byte) v);
	}

	/** Synthetic event k, every 10 minutes from the oldest record: {major, minor, channel, date, time}. */
	private int[] event(long k) {
		int[] t = dateTime(oldest + k * EVENT_STEP + 30000);
		int type = (int) (k % 5);
		return new int[] { type == 4 ? 101 : 2, type == 4 ? 3 : type + 1, (int) (k % channels), t[0], t[1] };
	}

	private static String plate(long k) {
		return String.format("%02dGA%04d", k % 100, k * 37 % 10000);
	}

	/** One stream of a channel: live, or playback at second sec, frame f, normal or fast (I frames only). */
	static class Stream {
		int ch;
		boolean sub, live, fast, paused, internalPaused, ended;
		long sec, due;
		int f, dir = 1, interval = 1;
	}

	class Session extends Thread {
		final Socket socket;
		OutputStream out;
		String login;
		boolean exPaused;
		volatile boolean closed;
		final Map<Integer, Stream> streams = new ConcurrentHashMap<Integer, Stream>();
		final Map<Integer, long[]> ptzStart = new ConcurrentHashMap<Integer, long[]>();
		final AudioDecoder codec = new AudioDecoder();
		final long codecId = codec.createAudioDecoder(4, 0);

		Session(Socket s) {
			socket = s;
			setDaemon(true);
		}

		public void run() {
			sessions.add(this);
			Thread sender = new Thread(new Runnable() {
				public void run() {
					stream();
				}
			}, "Recorder-stream");
			sender.setDaemon(true);
			try {
				socket.setTcpNoDelay(true);
				out = socket.getOutputStream();
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				sender.start();
				while (true) {
					DataInputStream m = Wire.read(in);
					synchronized (this) {
						handle(m.readInt(), m);
					}
				}
			} catch (IOException e) {
			}
			close();
		}

		void close() {
			closed = true;
			sessions.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		void send(int cmd, Object... fields) throws IOException {
			byte[] m = Wire.frame(cmd, fields);
			synchronized (out) {
				out.write(m);
			}
		}

		void handle(int cmd, DataInputStream m) throws IOException {
			long now = System.currentTimeMillis();
			switch (cmd) {
			case Wire.LOGIN:
				String u = m.readUTF(), pw = m.readUTF();
				int code = !u.equals(user) ? 4 : !pw.equals(password) ? 5 : 0;
				if (code != 0) {
					send(Wire.LOGIN, code);
					break;
				}
				login = u;
				int cams = (int) ((1L << Math.min(cameras, channels)) - 1);
				send(Wire.LOGIN, 0, channels, cams, cams, 0, cams, true, true, true, multiSync, true, true);
				break;
			case Wire.ALIVE:
				send(Wire.ALIVE);
				break;
			case Wire.CH_OPEN:
			case Wire.CH_OPEN_EX:
				int[] mask = Wire.ints(m);
				if (cmd == Wire.CH_OPEN_EX) {
					m.readInt();
					exPaused = false;
				}
				int type = m.readInt(), date = m.readInt(), time = m.readInt();
				for (int ch = 0; ch < Math.min(mask.length, channels); ch++) {
					if (mask[ch] != 1)
						continue;
					Stream st = new Stream();
					st.ch = ch;
					st.sub = type >= 10;
					st.live = type % 10 == 0;
					st.sec = st.live ? now / 1000 + 1 : Math.max(oldest, NetworkUtil.getTimeMilli(date, time)) / 1000;
					st.due = st.live ? st.sec * 1000 : now;
					streams.put(ch, st);
					send(Wire.CH_OPEN, ch, camera(ch));
				}
				break;
			case Wire.CH_CLOSE:
			case Wire.CH_CLOSE_EX:
				mask = Wire.ints(m);
				for (int ch = 0; ch < mask.length; ch++)
					if (mask[ch] == 1 && streams.remove(ch) != null)
						send(Wire.CH_CLOSE, ch);
				break;
			case Wire.PAUSE:
				mask = Wire.ints(m);
				boolean go = m.readBoolean();
				for (Stream st : masked(mask)) {
					st.paused = !go;
					st.due = now;
				}
				break;
			case Wire.PAUSE_EX:
				exPaused = !m.readBoolean();
				for (Stream st : streams.values())
					st.due = now;
				break;
			case Wire.PAUSE_CH:
				Stream st = streams.get(m.readInt());
				if (st != null) {
					st.internalPaused = !m.readBoolean();
					st.due = now;
				}
				break;
			case Wire.PLAY_NORMAL:
			case Wire.PLAY_FAST:
				mask = Wire.ints(m);
				boolean fwd = m.readBoolean();
				for (Stream s : masked(mask)) {
					play(s, s.sec, cmd == Wire.PLAY_FAST, fwd ? 1 : -1, 1, now);
					send(cmd, s.ch);
				}
				break;
			case Wire.SEEK:
				mask = Wire.ints(m);
				date = m.readInt();
				time = m.readInt();
				for (Stream s : masked(mask)) {
					play(s, NetworkUtil.getTimeMilli(date, time) / 1000, s.fast, s.dir, s.interval, now);
					send(Wire.SEEK, s.ch);
				}
				break;
			case Wire.PLAY_NORMAL_EX:
			case Wire.TRANS_EX:
				long sec = NetworkUtil.getTimeMilli(m.readInt(), m.readInt()) / 1000;
				int dir = 1, interval = 1;
				if (cmd == Wire.TRANS_EX) {
					dir = m.readInt() == 1 ? 1 : -1;
					m.readInt();
					interval = m.readInt();
				}
				exPaused = false;
				int left = streams.size();
				for (Stream s : new ArrayList<Stream>(streams.values())) {
					play(s, sec, cmd == Wire.TRANS_EX, dir, interval, now);
					send(cmd, s.ch, --left);
				}
				break;
			case Wire.SEARCH_INFO:
				int[] t = dateTime(oldest);
				send(Wire.SEARCH_INFO, t[0], t[1]);
				break;
			case Wire.LAST_REC:
				t = dateTime(now);
				send(Wire.LAST_REC, t[0], t[1]);
				break;
			case Wire.EVENTLOG_EX:
				eventLog(m.readLong(), m.readLong(), m.readInt(), m.readUTF(), now);
				break;
			case Wire.REMOTE_SET:
				String text = m.readUTF();
				boolean set = text.startsWith("[SETTING SET]\n");
				for (String line : text.split("\n"))
					if (set && line.startsWith("GUARD_SENS="))
						guard = line.substring(11).trim();
				send(Wire.REMOTE_SET, set ? 1 : 0, guard);
				break;
			case Wire.TALKBACK:
				talkOn = m.readBoolean();
				send(Wire.TALKBACK, true, 4);
				break;
			case Wire.TALK_DATA:
				m.readInt();
				byte[] b = Wire.bytes(m);
				if (talkOn)
					talkBytes += codec.decodeAudio(codecId, b, b.length, b.length * 2).length;
				break;
			case Wire.RELAY_INFO:
				byte[] r = new byte[relays.length];
				for (int i = 0; i < r.length; i++)
					r[i] = (byte) (relays[i] ? 1 : 0);
				send(Wire.RELAY_INFO, r);
				break;
			case Wire.RELAY_SET:
				int n = m.readInt();
				boolean on = m.readBoolean();
				if (n >= 0 && n < relays.length)
					relays[n] = on;
				send(Wire.RELAY_SET, n >= 0 && n < relays.length);
				break;
			case Wire.PTZ:
			case Wire.PTZ_MENU:
			case Wire.PRESET_GO:
			case Wire.PRESET_SET:
				ptzCmd(cmd, m.readInt(), m.readInt(), now);
				break;
			case Wire.PUSH_CHECK:
				String[] reg = push.get(m.readUTF());
				send(Wire.PUSH_CHECK, reg != null, (reg != null ? reg[0] + "|" + reg[1] : "|" + login) + "|" + push.size());
				break;
			case Wire.PUSH_ATTACH:
				String site = m.readUTF().split("\\|")[0];
				push.put(m.readUTF(), new String[] { site, login });
				send(Wire.PUSH_ATTACH, true);
				break;
			case Wire.PUSH_DETACH:
				send(Wire.PUSH_DETACH, push.remove(m.readUTF()) != null);
				break;
			case Wire.PUSH_DETACH_ALL:
				push.clear();
				send(Wire.PUSH_DETACH_ALL, true);
				break;
			}
		}

		List<Stream> masked(int[] mask) {
			List<Stream> l = new ArrayList<Stream>();
			for (int ch = 0; ch < mask.length; ch++)
				if (mask[ch] == 1 && streams.containsKey(ch))
					l.add(streams.get(ch));
			return l;
		}

		/** Restarts a playback stream at second sec (an I frame). */
		void play(Stream s, long sec, boolean fast, int dir, int interval, long now) {
			s.sec = Math.max(oldest / 1000, sec);
			s.f = 0;
			s.fast = fast || dir < 0;
			s.dir = dir;
			s.interval = Math.max(1, interval);
			s.ended = s.internalPaused = false;
			s.due = now;
		}

		/** PTZ moves 1 step per 100 ms while a command (101..114) runs, until its stop (+100). */
		void ptzCmd(int cmd, int a, int ch, long now) {
			if (ch < 0 || ch >= channels)
				return;
			int[] p = ptz[ch];
			if (cmd == Wire.PTZ_MENU)
				p[5] = a;
			else if (cmd == Wire.PRESET_SET)
				presets.put(ch * 1000 + a, p.clone());
			else if (cmd == Wire.PRESET_GO && presets.containsKey(ch * 1000 + a))
				System.arraycopy(presets.get(ch * 1000 + a), 0, p, 0, 5);
			else if (cmd == Wire.PTZ && a >= 101 && a <= 114)
				ptzStart.put(ch, new long[] { a, now });
			else if (cmd == Wire.PTZ && a >= 201 && ptzStart.containsKey(ch) && ptzStart.get(ch)[0] == a - 100) {
				int c = a - 201, steps = (int) ((now - ptzStart.remove(ch)[1]) / 100);
				if (c < 8) {
					p[0] += steps * new int[] { -1, 1, 0, -1, 1, 0, -1, 1 }[c];
					p[1] += steps * new int[] { 0, 0, 1, 1, 1, -1, -1, -1 }[c];
				} else
					p[2 + (c - 8) / 2] += (c % 2 == 0 ? steps : -steps);
			}
		}

		void eventLog(long dateTime, long lastId, int type, String keyword, long now) throws IOException {
			int date = (int) (dateTime / 1000000000L);
			long from = NetworkUtil.getTimeMilli(date, (int) (dateTime % 1000000000L / 1000));
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(NetworkUtil.getTimeMilli(date, 0));
			c.add(Calendar.DATE, 1);
			long end = Math.min(c.getTimeInMillis(), now);
			long k = Math.max(0, (from - oldest - 30000 + EVENT_STEP - 1) / EVENT_STEP);
			if (oldLog) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (; oldest + k * EVENT_STEP + 30000 < end; k++)
					b.write(record(k));
				send(Wire.EVENTLOG, b.toByteArray());
				return;
			}
			if (lastId > 0)
				k = lastId - 1;
			List<Object> fields = new ArrayList<Object>();
			int n = 0;
			long next = 0;
			for (; oldest + k * EVENT_STEP + 30000 < end; k++) {
				int[] e = event(k);
				boolean lpr = e[0] == 101;
				if (type != 0 && type != k % 5 + 1 || !keyword.isEmpty() && !(lpr && plate(k).contains(keyword)))
					continue;
				if (n == PAGE) {
					next = k + 1;
					break;
				}
				n++;
				fields.add(e[0]); fields.add(e[1]); fields.add(e[2]); fields.add(lpr ? plate(k) : "");
				fields.add((int) k); fields.add(0); fields.add(0); fields.add(0);
				fields.add("system"); fields.add(e[3]); fields.add(e[4]);
			}
			fields.add(0, n);
			fields.add(next);
			send(Wire.EVENTLOG_EX, fields.toArray());
		}

		/** Event k as a 130-byte little-endian record of the older layout. */
		byte[] record(long k) {
			int[] e = event(k);
			int[] types = { oEventType.eOMF_EVNT_SENSOR, oEventType.eOMF_EVNT_MOT, oEventType.eOMF_EVNT_VIDLOSS,
					oEventType.eOMF_SYS_DISKFAIL, oEventType.eOMF_EVNT_POS };
			int type = types[(int) (k % 5)];
			ByteBuffer b = ByteBuffer.allocate(130).order(ByteOrder.LITTLE_ENDIAN);
			b.put((byte) 2).put((byte) type).putInt(type == oEventType.eOMF_EVNT_VIDLOSS ? 1 << e[2] : e[2]);
			b.put(Arrays.copyOf((type == oEventType.eOMF_EVNT_POS ? "SALE " + k % 1000 : "").getBytes(), 32));
			b.putInt((int) k).putInt(0).putInt(0).putInt(0).put(Arrays.copyOf("system".getBytes(), 32));
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(NetworkUtil.getTimeMilli(e[3], e[4]));
			b.putInt(c.get(Calendar.SECOND)).putInt(c.get(Calendar.MINUTE)).putInt(c.get(Calendar.HOUR_OF_DAY));
			b.putInt(c.get(Calendar.DATE)).putInt(c.get(Calendar.MONTH)).putInt(c.get(Calendar.YEAR) - 1900);
			b.putInt(c.get(Calendar.DAY_OF_WEEK) - 1).putInt(c.get(Calendar.DAY_OF_YEAR) - 1).putInt(0);
			return b.array();
		}

		/** Sends every stream's due frames: fps frames a second for normal play, 2*fps I frames for fast. */
		void stream() {
			while (!closed) {
				long now = System.currentTimeMillis();
				for (Stream s : streams.values()) {
					if (camera(s.ch))
						gop(s.ch, s.sub, (int) (s.sec % 60), s.fast ? 1 : fps);
					try {
						synchronized (this) {
							if (streams.get(s.ch) == s && !s.paused && !s.internalPaused && !exPaused && !s.ended && now >= s.due)
								frame(s, now);
						}
					} catch (IOException e) {
						close();
					}
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		void frame(Stream s, long now) throws IOException {
			long ms = s.sec * 1000 + s.f * 1000 / fps;
			if (s.live && ms < now - 1000) {
				s.sec = now / 1000 + 1;
				s.f = 0;
				s.due = s.sec * 1000;
				return;
			}
			if (ms > now) {
				s.due = ms;
				return;
			}
			if (!camera(s.ch) || s.sec * 1000 < oldest) {
				s.ended = true;
				send(Wire.CH_ERROR, 100, s.ch);
				return;
			}
			int[] t = dateTime(ms);
			send(Wire.VIDEO, s.ch, s.sub ? 176 : 352, s.sub ? 144 : 288, s.f == 0, t[0], t[1], (int) (ms % 1000),
					(int) (ms - oldest), "CH" + (s.ch + 1), gop(s.ch, s.sub, (int) (s.sec % 60), s.fast ? 1 : fps)[s.f]);
			if (s.fast) {
				s.sec += s.dir * s.interval;
				s.due = Math.max(s.due + 500 / fps, now - 1000);
				return;
			}
			if (s.f == 0 && s.sec % 5 == 0)
				send(Wire.POS, String.format("CH%d %06d ITEM %d x %d.00", s.ch + 1, t[1], s.sec % 7 + 1, s.sec % 90 + 10));
			ByteArrayOutputStream a = new ByteArrayOutputStream();
			byte[] pcm = new byte[320];
			for (int i = 0; i < 8000 / fps; i++) {
				short v = (short) (3000 * Math.sin(2 * Math.PI * (400 + 100 * s.ch) * ((ms % 1000) * 8 + i) / 8000));
				pcm[i % 160 * 2] = (byte) v;
				pcm[i % 160 * 2 + 1] = (byte) (v >> 8);
				if (i % 160 == 159)
					a.write(codec.encodeAudio(codecId, pcm, 320, 168));
			}
			send(Wire.AUDIO, s.ch, 4, 800, 1, a.toByteArray());
			if (++s.f == fps) {
				s.f = 0;
				s.sec++;
			}
			s.due = s.live ? s.sec * 1000 + s.f * 1000 / fps : Math.max(s.due + 1000 / fps, now - 1000);
		}
	}
}

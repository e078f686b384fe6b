/*
 * Holds state shared by all screens: one SQLite site table mirrored in memory, the push device ID
 * cached from preferences, and the fields of the latest pushed event. Screens reach it through
 * getApplication() or the static getInstance(). They call openDB before touching db, and readDB to
 * refresh the in-memory DeviceList. The site list can be exported as one text string and imported
 * back, AES-encrypted under a key derived from the format's magic text. Import reports its outcome
 * through Act_Setting's handler.
 */
package kr.co.telviren.lib;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.telviren.lib.Act_View.Act_Setting;

/** The application: the site database, the push device ID and the latest pushed event. */
public class AppMain extends Application {

	/**
	 * Set in onCreate; getInstance returns null until the application object has been created.
	 */
	private static AppMain instance;

	public DvrDB db;

	private String deviceID;

	// The latest pushed event (setNotiInfo, setXmlLatestEvent).
	public int notiDate, notiTime, notiChannel, notiEvent;
	public String notiAddr, notiDescription, pushDescription;
	public xmlEventItems xmlLatestEvent;

	private static final String LIST_MAGIC = "DVRLIST1";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static AppMain getInstance() {
		return instance;
	}

	public void openDB() {
		// Creates the helper only once. SQLiteOpenHelper opens the file itself lazily, on the
		// first getReadableDatabase or getWritableDatabase call.
		if (db == null)
			db = new DvrDB(this);
	}

	/** The sites of the database, loaded into lib_DeviceList by readDB. */
	public static class DvrDB extends SQLiteOpenHelper {

		/**
		 * readDB replaces this list rather than clearing it, so a reference taken earlier keeps
		 * showing the old sites.
		 */
		public DeviceList lib_DeviceList = new DeviceList();

		DvrDB(Context context) {
			super(context, "dvrlist.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase d) {
			// The id column becomes lib_DeviceInfo.dvrid, the key the screens pass around as
			// DVRID. With AUTOINCREMENT, SQLite does not hand out the id of a deleted row again.
			d.execSQL("CREATE TABLE dvr (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, ip TEXT, port INTEGER,"
					+ " user TEXT, pw TEXT, webport INTEGER, p2ptype INTEGER, favorite INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
		}

		/**
		 * Builds a new list in id order and publishes it only after the cursor is fully read. The
		 * column indexes follow the SELECT order.
		 */
		public void readDB() {
			DeviceList list = new DeviceList();
			Cursor c = getReadableDatabase().rawQuery(
					"SELECT id, name, ip, port, user, pw, webport, p2ptype, favorite FROM dvr ORDER BY id", null);
			while (c.moveToNext()) {
				lib_DeviceInfo info = new lib_DeviceInfo();
				info.dvrid = c.getInt(0);
				info.siteName = c.getString(1);
				info.siteIP = c.getString(2);
				info.sitePort = c.getInt(3);
				info.userID = c.getString(4);
				info.userPW = c.getString(5);
				info.webPort = c.getInt(6);
				info.p2pType = c.getInt(7);
				info.favorite = c.getInt(8);
				list.add(info);
			}
			c.close();
			lib_DeviceList = list;
		}

		private ContentValues values(String siteName, String siteIP, int sitePort, String userID, String userPW,
				int webPort, int p2pType, int favorite) {
			ContentValues v = new ContentValues();
			v.put("name", siteName);
			v.put("ip", siteIP);
			v.put("port", sitePort);
			v.put("user", userID);
			v.put("pw", userPW);
			v.put("webport", webPort);
			v.put("p2ptype", p2pType);
			v.put("favorite", favorite);
			return v;
		}

		public void add(String siteName, String siteIP, int sitePort, String userID, String userPW, int webPort,
				int p2pType, int favorite) {
			// Every write is followed by readDB so that lib_DeviceList matches the table.
			getWritableDatabase().insert("dvr", null,
					values(siteName, siteIP, sitePort, userID, userPW, webPort, p2pType, favorite));
			readDB();
		}

		public void modify(int dvrid, String siteName, String siteIP, int sitePort, String userID, String userPW,
				int webPort, int p2pType, int favorite) {
			// Rewrites every column of the row whose id is dvrid. An id with no row changes
			// nothing, but the list is still reloaded.
			getWritableDatabase().update("dvr",
					values(siteName, siteIP, sitePort, userID, userPW, webPort, p2pType, favorite), "id = ?",
					new String[] { String.valueOf(dvrid) });
			readDB();
		}
	}

	public static class DeviceList extends ArrayList<lib_DeviceInfo> {
		/** The site with this id, or null. */
		public lib_DeviceInfo getDVR(int dvrid) {
			// A linear scan that returns the first site with this id.
			for (lib_DeviceInfo info : this)
				if (info.dvrid == dvrid)
					return info;
			return null;
		}
	}

	public String getDeviceID() {
		// Reads the preference once and caches it; the result is "" when nothing has been saved.
		if (deviceID == null)
			deviceID = PreferenceManager.getDefaultSharedPreferences(this).getString("DEVICE_ID", "");
		return deviceID;
	}

	public void setDeviceID(String id, boolean save) {
		// With save false, only the in-memory value changes, and the old stored ID returns after
		// the process restarts.
		deviceID = id;
		if (save)
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("DEVICE_ID", id).commit();
	}

	private static Cipher listCipher(int mode, byte[] iv) throws Exception {
		// The key is the first 16 bytes of the SHA-256 of LIST_MAGIC (AES-128). It is the same on
		// every install, which lets a list exported on one device import on another.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(LIST_MAGIC.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	/** The site list, encrypted for export; "" when there is no site. */
	public String sumDVRListString() {
		// Reads the table fresh, so the export reflects the database rather than a list that may
		// be out of date.
		openDB();
		db.readDB();
		if (db.lib_DeviceList.isEmpty())
			return "";
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The magic is also written inside the plaintext, so import can confirm that
			// decryption produced a list in this format.
			out.writeUTF(LIST_MAGIC);
			out.writeInt(db.lib_DeviceList.size());
			for (lib_DeviceInfo info : db.lib_DeviceList) {
				out.writeUTF(info.siteName);
				out.writeUTF(info.siteIP);
				out.writeInt(info.sitePort);
				out.writeUTF(info.userID);
				out.writeUTF(info.userPW);
				out.writeInt(info.webPort);
				out.writeInt(info.p2pType);
				out.writeInt(info.favorite);
			}
			byte[] iv = new byte[16];
			// Each export uses a new random 16-byte IV, sent in the clear ahead of the ciphertext.
			new SecureRandom().nextBytes(iv);
			byte[] sealed = listCipher(Cipher.ENCRYPT_MODE, iv).doFinal(bytes.toByteArray());
			// The output is LIST_MAGIC, then the IV in Base64 (16 bytes always encode to 24
			// characters), then the ciphertext in Base64. Any exception yields "", the same result
			// as an empty list.
			return LIST_MAGIC + Base64.encodeToString(iv, Base64.NO_WRAP)
					+ Base64.encodeToString(sealed, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** Adds the sites of an exported list whose names the list doesn't hold yet; reports to Act_Setting. */
	public void importEncryptDVRList(String text) {
		openDB();
		db.readDB();
		Message msg = Message.obtain();
		try {
			text = text.trim();
			if (!text.startsWith(LIST_MAGIC))
				throw new IllegalArgumentException();
			// Takes exactly the 24 characters after the magic as the IV, mirroring the export
			// layout.
			byte[] iv = Base64.decode(text.substring(LIST_MAGIC.length(), LIST_MAGIC.length() + 24), Base64.NO_WRAP);
			byte[] plain = listCipher(Cipher.DECRYPT_MODE, iv)
					.doFinal(Base64.decode(text.substring(LIST_MAGIC.length() + 24), Base64.NO_WRAP));
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
			// doFinal throws on bad padding; this inner check rejects text that decrypts without
			// error but is not a list.
			if (!LIST_MAGIC.equals(in.readUTF()))
				throw new IllegalArgumentException();
			// Names are collected before importing. Two entries with the same new name in one
			// import are therefore both added, while an entry named like an existing site is
			// skipped.
			ArrayList<String> names = new ArrayList<String>();
			for (lib_DeviceInfo info : db.lib_DeviceList)
				names.add(info.siteName);
			// A count of zero or below adds nothing and still reports success.
			for (int n = in.readInt(); n > 0; n--) {
				String name = in.readUTF(), ip = in.readUTF();
				int port = in.readInt();
				String user = in.readUTF(), pw = in.readUTF();
				int webPort = in.readInt(), p2pType = in.readInt(), favorite = in.readInt();
				if (!names.contains(name))
					db.add(name, ip, port, user, pw, webPort, p2pType, favorite);
			}
			msg.what = Act_Setting.MSG_SUCCESS_IMPORT;
		} catch (Exception e) {
			// Any failure, including truncated data, reports MSG_NOT_VALID_INFO. Sites already
			// added before the failure stay in the database, because each db.add writes at once.
			msg.what = Act_Setting.MSG_NOT_VALID_INFO;
		}
		Act_Setting.getHandler().sendMessage(msg);
	}

	public static boolean isForegroundApp(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A null process list is treated as not being in the foreground.
		if (am.getRunningAppProcesses() == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses())
			if (p.processName.equals(packageName)
					&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				return true;
		return false;
	}

	/** How often c occurs in s. */
	public static int getCharNumber(String s, char c) {
		int n = 0;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == c)
				n++;
		return n;
	}

	public void setNotiInfo(int year, int month, int day, int hour, int min, int sec, int channel, int event,
			String addr, String notiDescription, String pushDescription) {
		// Packs the pushed event time the same way the other screens do. Example: hour 9, minute
		// 5, second 7 gives notiTime 90507.
		notiDate = year * 10000 + month * 100 + day;
		notiTime = hour * 10000 + min * 100 + sec;
		// The channel is stored as pushed, counting from 1; MainActivity subtracts 1 before
		// opening the monitor.
		notiChannel = channel;
		notiEvent = event;
		notiAddr = addr;
		this.notiDescription = notiDescription;
		this.pushDescription = pushDescription;
	}

	public void setXmlLatestEvent(xmlEventItems event) {
		xmlLatestEvent = event;
	}
}

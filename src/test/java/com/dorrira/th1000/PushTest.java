/*
 * Robolectric tests of how GCMIntentService handles a push. The fields of the data map become
 * AppMain's noti* values and xmlLatestEvent, a notification is posted only while the app counts as
 * in the background, and tapping it leads through MainActivity to an Act_Monitor intent for the
 * matching site. Each test builds its data with push, hands it to a freshly created service
 * through send, and reads the results from AppMain, the shadow NotificationManager or the
 * activities. addSite, port, waitFor, touch and monitor are inherited from RecorderTest.
 */
package com.dorrira.th1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.google.firebase.messaging.RemoteMessage;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.lib_Scr_Mode;
import kr.co.telviren.lib.nEventType;
import kr.co.telviren.lib.Act_View.Act_Monitor;
import kr.co.telviren.lib.Act_View.MultiScrView;
import kr.co.telviren.lib.Act_View.RecorderTest;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends RecorderTest {

	private AppMain app;
	private NotificationManager nm;

	/**
	 * With an empty list of running processes the app counts as in the background, so a push posts
	 * a notification. inTheForegroundAPushIsStoredWithoutNotifying replaces the list to test the
	 * other case.
	 */
	@Before
	public void background() {
		app = (AppMain) RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
	}

	private void setProcesses(List<ActivityManager.RunningAppProcessInfo> list) {
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
	}

	/** The data of a push of this event on channel 2 from this address ("ip:port|user" or a P2P UID). */
	private Map<String, String> push(int event, String addr) {
		Map<String, String> m = new HashMap<String, String>();
		String[] keys = { "yy", "mm", "dd", "hh", "mn", "ss", "ch", "event" };
		// These fixed values are checked later as notiDate 20240517 and notiTime 130509, the
		// yyyymmdd and hhmmss forms, with channel 2.
		int[] values = { 2024, 5, 17, 13, 5, 9, 2, event };
		for (int i = 0; i < keys.length; i++)
			m.put(keys[i], String.valueOf(values[i]));
		m.put("addr", addr);
		return m;
	}

	private void send(Map<String, String> data) {
		// A new service is created for each message and onMessageReceived is called directly, so
		// any exception it throws reaches the test.
		Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived(new RemoteMessage(data, "fcm"));
	}

	@Test
	public void aMotionPushIsStoredAndNotified() {
		send(push(nEventType.eMF_EVNT_MOTION, "127.0.0.1:9000|admin"));
		assertEquals("127.0.0.1:9000", app.notiAddr);
		assertEquals(20240517, app.notiDate);
		assertEquals(130509, app.notiTime);
		assertEquals(2, app.notiChannel);
		assertEquals("[2024-05-17 13:05:09] Motion(CH:2)", app.notiDescription);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("TH1000 [Motion]", shadowOf(n).getContentTitle());
		assertEquals("events", n.getChannelId());
		// The notification goes out on the "events" channel with the app's raw dingdong sound.
		assertEquals("android.resource://com.dorrira.th1000/" + R.raw.dingdong, n.sound.toString());
	}

	@Test
	public void theNotificationOpensTheEventChannelOfThatSite() throws Exception {
		addSite("127.0.0.1", port, "1234");
		send(push(nEventType.eMF_EVNT_MOTION, "127.0.0.1:" + port + "|admin"));
		final ActivityController<Act_Monitor> monitor = Robolectric.buildActivity(Act_Monitor.class, tapNotification())
				.setup();
		// Waits for the monitor to start decoding before checking which site it connected to and
		// which screen it focused.
		waitFor(() -> ReflectionHelpers.getField(monitor.get(), "decodingTask") != null);
		// The monitor's connection is to the one stored site, whose address matches the push's
		// ip:port.
		assertEquals(app.db.lib_DeviceList.get(0).dvrid, ((lib_DeviceInfo) ReflectionHelpers.getField(monitor.get(), "connInfo")).dvrid);
		MultiScrView view = monitor.get().findViewById(R.id.MultiScrView);
		assertEquals(lib_Scr_Mode.SCR1, view.mScrMode);
		// the push's ch 2, the second channel
		assertEquals(1, (int) ReflectionHelpers.getField(view, "mFocusScrNo"));
		monitor.pause().stop().destroy();
	}

	/**
	 * Starts MainActivity with the intent saved in the notification's content PendingIntent, and
	 * returns the activity intent MainActivity then starts.
	 */
	private Intent tapNotification() {
		Intent tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		return shadowOf(Robolectric.buildActivity(MainActivity.class, tap).setup().get()).getNextStartedActivity();
	}

	@Test
	public void aP2PPushFindsItsSiteByUIDAndAnUnknownAddressReachesSiteNotFound() throws Exception {
		addSite("127.0.0.1", port, "1234");
		// A P2P site is stored with its 20-character UID as the address and port 0.
		addSite("ABCDEFGHIJ0123456789", 0, "1234");
		send(push(nEventType.eMF_EVNT_SENSOR, "ABCDEFGHIJ0123456789"));
		// The DVRID extra names the second site, so the UID matched the P2P site and not the IP
		// site stored before it.
		assertEquals(app.db.lib_DeviceList.get(1).dvrid, tapNotification().getIntExtra("DVRID", 0));
		// Port 1 matches no stored site, so opening the monitor shows the site-not-found message.
		send(push(nEventType.eMF_EVNT_SENSOR, "127.0.0.1:1|admin"));
		monitor = Robolectric.buildActivity(Act_Monitor.class, tapNotification()).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.msg_not_found_site_info), shadowOf(dialog).getMessage().toString());
		// Dismissed with back, the message leaves a screen without a site, whose buttons do nothing.
		dialog.cancel();
		for (int button : new int[] { R.id.live_func_gotovod, R.id.live_func_ptz, R.id.header_change_portlayout })
			touch(monitor.get(), button);
		// None of the three touches changed the mode, which is still LIVEMODE.
		assertEquals(lib_Play_Mode.LIVEMODE, (int) ReflectionHelpers.getField(monitor.get(), "mMonitorMode"));
	}

	@Test
	public void anLprPushFillsThePlateFromItsMeta() {
		Map<String, String> m = push(nEventType.eMF_EVNT_LPR, "ABCDEFGHIJ0123456789");
		// The time 13:05:09.250 gives eMilsec 250, and the lpr element gives the plate.
		m.put("meta", "<meta><xml><time>13:05:09.250</time></xml>"
				+ "<lpr><plate>12GA3456</plate><type>1</type><typename>Car</typename></lpr></meta>");
		send(m);
		assertEquals("12GA3456", app.xmlLatestEvent.lprPlate);
		assertEquals(250, app.xmlLatestEvent.eMilsec);
		// The description puts the plate and type from meta after the channel.
		assertEquals("[2024-05-17 13:05:09] Plate[CH:2 PLATE:12GA3456 TYPE:1]", app.notiDescription);
		assertEquals("TH1000 [Plate]", shadowOf(shadowOf(nm).getNotification(0)).getContentTitle());
	}

	@Test
	public void metaWhoseXmlHasNoTimeStillFillsThePlate() {
		Map<String, String> m = push(nEventType.eMF_EVNT_LPR, "ABCDEFGHIJ0123456789");
		// An xml element without a time does not stop the plate from being read, and one
		// notification is still posted.
		m.put("meta", "<meta><xml></xml><lpr><plate>12GA3456</plate><type>1</type><typename>Car</typename></lpr></meta>");
		send(m);
		assertEquals("12GA3456", app.xmlLatestEvent.lprPlate);
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void metaThatDoesNotParseStoresTheEventWithoutItsFields() {
		Map<String, String> m = push(nEventType.eMF_EVNT_LPR, "ABCDEFGHIJ0123456789");
		// Meta cut off after the plate does not parse, so xmlLatestEvent stays null, PLATE and
		// TYPE are empty in the description, and the notification is still posted.
		m.put("meta", "<lpr><plate>12GA3456");
		send(m);
		assertNull(app.xmlLatestEvent);
		assertEquals("[2024-05-17 13:05:09] Plate[CH:2 PLATE: TYPE:]", app.notiDescription);
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void aPushWithAMissingKeyStoresNothing() {
		Map<String, String> m = push(nEventType.eMF_EVNT_MOTION, "127.0.0.1:9000|admin");
		m.remove("ch");
		// Without "ch" the number parse throws out of onMessageReceived, leaving notiAddr null and
		// posting no notification.
		assertThrows(NumberFormatException.class, () -> send(m));
		assertNull(app.notiAddr);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void inTheForegroundAPushIsStoredWithoutNotifying() {
		ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo();
		me.processName = app.getPackageName();
		// An entry with the app's own package name at foreground importance makes the app count as
		// in the foreground.
		me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		setProcesses(Collections.singletonList(me));
		send(push(nEventType.eMF_EVNT_VLOSS, "127.0.0.1:9000|admin"));
		// The event is still stored in notiEvent even though no notification is posted.
		assertEquals(nEventType.eMF_EVNT_VLOSS, app.notiEvent);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void aNewTokenBecomesTheSavedDeviceID() {
		// onNewToken stores the token under "DEVICE_ID" in the default shared preferences.
		Robolectric.buildService(GCMIntentService.class).create().get().onNewToken("token-1");
		assertEquals("token-1", android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("DEVICE_ID", ""));
	}
}

/*
 * Checks how the monitor screen connects, reconnects and fails. Each test adds a site and opens
 * Act_Monitor from a site-list button with open(), which keeps the controller in the inherited
 * monitor field. The test then waits on the recorder's or the screen's state. P2P sites reach the
 * local recorder through a fnrelay.<id> system property naming its address, and tests that set it
 * clear it in finally. Failures are read from the latest AlertDialog by showsAndCloses(), which
 * also requires that pressing OK finishes the screen.
 */
package kr.co.telviren.lib.Act_View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.dorrira.th1000.R;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Result_Code;
import recorder.Recorder;

@RunWith(RobolectricTestRunner.class)
public class LiveConnectionTest extends RecorderTest {

	private Act_Monitor open(int button) {
		monitor = Robolectric.buildActivity(Act_Monitor.class, fromSiteList(button)).setup();
		return monitor.get();
	}

	/** The error dialog shows the message; its OK closes the screen. */
	private void showsAndCloses(int message) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(monitor.get().getString(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the OK click, so the finish request is made before isFinishing()
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(monitor.get().isFinishing());
	}

	@Test
	public void aP2PSiteReachesTheRecorderThroughTheRelay() throws Exception {
		String uid = "TH1000RELAYUID000001";
		System.setProperty("fnrelay." + uid, "127.0.0.1:" + port);
		try {
			addSite(uid, 0, "1234");
			Act_Monitor a = open(R.id.list_live);
			MultiScrView v = ReflectionHelpers.getField(a, "MultiScrView");
			// A source width above zero means channel 1's first picture was decoded.
			waitFor(() -> v.mView[0].getSrcWidth() > 0);
			assertEquals(4, recorder.streaming().size());
			lib_DeviceInfo info = ReflectionHelpers.getField(a, "connInfo");
			assertEquals("127.0.0.1", info.siteIP);
			// The screen connected to another port on the local host, not to the recorder's own
			// port.
			assertNotEquals(port, info.sitePort);
		} finally {
			System.clearProperty("fnrelay." + uid);
		}
	}

	@Test
	public void aP2PSiteLogsInAgainAfterTheRecorderDropsItAndRepeatsADismissedPushNotice() throws Exception {
		String uid = "TH1000RELAYUID000003";
		System.setProperty("fnrelay." + uid, "127.0.0.1:" + port);
		try {
			((AppMain) RuntimeEnvironment.getApplication()).setDeviceID("phone-1", true);
			// The recorder's push table lists phone-1 under this id with the user "other"; the
			// test expects the unsuitable-push notice at login.
			recorder.push.put("phone-1", new String[] { uid, "other" });
			addSite(uid, 0, "1234");
			open(R.id.list_live);
			waitFor(() -> recorder.streaming().size() == 4 && ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(monitor.get().getString(R.string.txt_unsuitable_pushinfo), shadowOf(notice).getMessage().toString());
			// Dismissed before the drop, so any later notice must be a new dialog.
			notice.cancel();
			// The recorder drops the connection: the first relay attempt's retry reconnects and logs in again.
			for (Object session : ReflectionHelpers.<List<?>>getField(recorder, "sessions"))
				ReflectionHelpers.callInstanceMethod(session, "close");
			// Waits for all four streams again and for a dialog other than the dismissed one.
			waitFor(() -> recorder.streaming().size() == 4 && ShadowAlertDialog.getLatestAlertDialog() != notice);
			AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(again.isShowing());
			assertEquals(shadowOf(notice).getMessage().toString(), shadowOf(again).getMessage().toString());
		} finally {
			System.clearProperty("fnrelay." + uid);
		}
	}

	@Test
	public void aScreenResumedAfterItsPauseReportsThatItEnded() throws Exception {
		addSite("127.0.0.1", port, "1234");
		Act_Monitor a = open(R.id.list_live);
		waitFor(() -> a.mbDataRecved != null && a.mbDataRecved[0]);
		// A pause and resume of the connected screen finish it with the Act_Fin result.
		monitor.pause().resume();
		assertTrue(a.isFinishing());
		assertEquals(lib_Result_Code.Act_Fin, shadowOf(a).getResultCode());
	}

	@Test
	public void aFailedP2PSiteRetriesOnceWithTheOtherRelayType() throws Exception {
		// No fnrelay property names this id, so the connection fails.
		addSite("TH1000RELAYUID000002", 0, "1234");
		open(R.id.list_live);
		showsAndCloses(R.string.error_conn_fail);
		AppMain app = (AppMain) RuntimeEnvironment.getApplication();
		// Reloads the site list from the database to see what the failed attempt saved: relay type
		// 2, with the id kept as its address.
		app.db.readDB();
		lib_DeviceInfo site = app.db.lib_DeviceList.get(0);
		assertEquals(2, site.p2pType);
		assertEquals("TH1000RELAYUID000002", site.siteIP);
	}

	@Test
	public void aRefusedConnectionShowsItsMessageAndClosesTheScreen() throws Exception {
		// Stopped before the site is added, so nothing listens on the port.
		recorder.stop();
		addSite("127.0.0.1", port, "1234");
		open(R.id.list_live);
		showsAndCloses(R.string.error_conn_fail);
	}

	@Test
	public void aChannelWithoutDataResumesItsDecoderMarkedNoData() throws Exception {
		recorder.stop();
		recorder = new Recorder(0, "admin", "1234", 4, false);
		// Three cameras on a four-channel recorder leave channel 4 without video.
		recorder.cameras = 3;
		port = recorder.start();
		addSite("127.0.0.1", port, "1234");
		// Playback opens channel 4 too; the recorder has no camera there and answers code 100.
		Act_Monitor a = open(R.id.list_vod);
		// decodingTask is filled after the screen starts, hence the null check. Channel 4's
		// decoder must be marked no-data and also running.
		waitFor(() -> {
			Vector<Act_Monitor.DecodeThread> tasks = ReflectionHelpers.getField(a, "decodingTask");
			return tasks != null && tasks.get(3).mIsNodata && !tasks.get(3).isPaused();
		});
		Vector<Act_Monitor.DecodeThread> tasks = ReflectionHelpers.getField(a, "decodingTask");
		assertTrue(!tasks.get(0).mIsNodata);
	}
}

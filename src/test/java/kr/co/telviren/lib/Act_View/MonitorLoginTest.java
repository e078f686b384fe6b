/*
 * Opens the monitor from the site list's live button against the test Recorder, which takes admin
 * and 1234. One test gives the right password and the other a wrong one.
 */
package kr.co.telviren.lib.Act_View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.dorrira.th1000.R;

import kr.co.telviren.lib.lib_DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class MonitorLoginTest extends RecorderTest {

	@Test
	public void liveViewFromTheSiteListLogsIn() throws Exception {
		addSite("127.0.0.1", port, "1234");
		final ActivityController<Act_Monitor> monitor = Robolectric
				.buildActivity(Act_Monitor.class, fromSiteList(R.id.list_live)).setup();
		// recvLogin makes a decoder thread per channel from the device info that NetCore filled.
		waitFor(() -> ReflectionHelpers.getField(monitor.get(), "decodingTask") != null);
		lib_DeviceInfo info = ReflectionHelpers.getField(monitor.get(), "connInfo");
		// chMax matches the four channels the base recorder starts with.
		assertEquals(4, info.chMax);
		// The controller here is a local variable, so the base @After does not close it; it is
		// closed before the recorder stops.
		monitor.pause().stop().destroy();
	}

	@Test
	public void aWrongPasswordShowsItsMessageAndClosesTheScreen() throws Exception {
		addSite("127.0.0.1", port, "wrong");
		final ActivityController<Act_Monitor> monitor = Robolectric
				.buildActivity(Act_Monitor.class, fromSiteList(R.id.list_live)).setup();
		// The wrong password is answered with an alert dialog; its OK button then finishes the
		// screen.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(monitor.get().getString(R.string.error_login_user_pwd),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(monitor.get().isFinishing());
	}
}

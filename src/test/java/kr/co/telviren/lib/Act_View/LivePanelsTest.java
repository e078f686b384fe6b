package kr.co.telviren.lib.Act_View;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.dorrira.th1000.R;

import kr.co.telviren.lib.AppMain;

/** Live view's PTZ, relay, guard and push panels against the recorder stand-in, which keeps their state. */
@RunWith(RobolectricTestRunner.class)
public class LivePanelsTest extends LiveCase {

	private void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		idle();
	}

	/** A long press of ms milliseconds of real time (the recorder moves the camera by time). */
	private void hold(View v, float x, float y, long ms) throws Exception {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Thread.sleep(ms);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void ptzPadMenuPresetsAndLongPressMoveTheCamera() throws Exception {
		open(true);
		int[] ptz = recorder.ptz[0];
		// The screen-layout row, closed, stays under the footer that PTZ slides up.
		tap(R.id.live_func_scrmode);
		tap(R.id.live_func_ptz);
		hold(m.findViewById(R.id.p_l_d), 1, 1, 400);
		waitFor(() -> ptz[0] <= -3 && ptz[1] == ptz[0]);
		tap(R.id.p_menu_on);
		waitFor(() -> ptz[5] == 51);
		tap(R.id.p_menu_ent);
		waitFor(() -> ptz[5] == 52);

		tap(R.id.sel_preset);
		ListView list = m.findViewById(R.id.preset_list);
		list.performItemClick(null, 2, 2);
		tap(R.id.set_presetNum);
		int[] at = ptz.clone();
		waitFor(() -> recorder.presets.containsKey(2));
		tap(R.id.next_30);
		assertEquals(30, list.getFirstVisiblePosition());

		// a long press on the right of the video turns the camera right until the finger lifts
		hold(screen, screen.getWidth() * 5 / 6, screen.getHeight() / 2, 400);
		waitFor(() -> ptz[0] >= at[0] + 3);
		// one on the centre sends no move
		int[] right = ptz.clone();
		hold(screen, screen.getWidth() / 2, screen.getHeight() / 2, 400);
		Thread.sleep(300);
		assertArrayEquals(right, ptz);
		list.performItemClick(null, 2, 2);
		tap(R.id.preset_move);
		waitFor(() -> ptz[0] == at[0] && ptz[1] == at[1]);

		// The layout row opened in PTZ mode; the PTZ button closes it and brings the PTZ row back.
		tap(R.id.live_func_scrmode);
		tap(R.id.live_func_ptz);
		assertFalse(m.findViewById(R.id.scrmode_control).isShown());
		assertTrue(m.findViewById(R.id.live_ptzpreset).isShown());
	}

	@Test
	public void relaysShowTheRecordersStateAndSwitch() throws Exception {
		recorder.relays[1] = true;
		open(false);
		// the relay row takes the place of an open layout row
		tap(R.id.live_func_scrmode);
		tap(R.id.live_func_relay);
		assertFalse(m.findViewById(R.id.scrmode_control).isShown());
		waitFor(() -> m.findViewById(R.id.relay_2).isSelected());
		assertFalse(m.findViewById(R.id.relay_1).isSelected());
		tap(R.id.relay_1);
		waitFor(() -> recorder.relays[0] && !(Boolean) ReflectionHelpers.getField(m, "mbWaitRelaySet"));
		tap(R.id.relay_2);
		waitFor(() -> !recorder.relays[1]);
	}

	@Test
	public void guardButtonsSetTheRecorderAndShowItsAnswer() throws Exception {
		open(false);
		tap(R.id.btn_guard_on);
		waitFor(() -> m.findViewById(R.id.btn_guard_on).isSelected());
		assertEquals("ON", recorder.guard);
		assertEquals(m.getString(R.string.txt_success_guard_set_on), toast());
		tap(R.id.btn_guard_off);
		waitFor(() -> m.findViewById(R.id.btn_guard_off).isSelected());
		assertEquals("OFF", recorder.guard);
		assertEquals(m.getString(R.string.txt_success_guard_set_off), toast());
	}

	@Test
	public void pushRegistrationIsCheckedAtLoginAndToggled() throws Exception {
		((AppMain) RuntimeEnvironment.getApplication()).setDeviceID("phone-1", true);
		recorder.push.put("phone-1", new String[] { "127.0.0.1:" + port, "admin" });
		open(false);
		ToggleButton push = m.findViewById(R.id.togg_setpush);
		waitFor(() -> push.isChecked());
		tap(R.id.togg_setpush);
		waitFor(() -> recorder.push.isEmpty() && m.getString(R.string.alert_success_push_detach).equals(toast()));
		assertFalse(push.isChecked());
		waitFor(() -> push.isEnabled());
		tap(R.id.togg_setpush);
		waitFor(() -> push.isChecked() && m.getString(R.string.alert_success_push_attach).equals(toast()));
		// a direct site registers as address:port|user
		assertArrayEquals(new String[] { "127.0.0.1:" + port, "admin" }, recorder.push.get("phone-1"));
		tap(R.id.detach_all);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> recorder.push.isEmpty() && !push.isChecked());
		assertEquals(m.getString(R.string.alert_success_push_detach_all), toast());
	}

	@Test
	public void captureOutsideOneChannelViewAndARecorderWithoutRelaysAreRefused() throws Exception {
		recorder.relays = new boolean[0];
		open(false);
		assertFalse(m.findViewById(R.id.live_func_scr_capture).isEnabled());
		m.onClickScrCapture(m.findViewById(R.id.live_func_scr_capture));
		assertEquals(m.getString(R.string.txt_capture_err), toast());
		tap(R.id.live_func_relay);
		// the relay info's answer disables the buttons on the UI thread
		waitFor(() -> !m.findViewById(R.id.relay_1).isEnabled() && !m.findViewById(R.id.relay_4).isEnabled());
	}
}

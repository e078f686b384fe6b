package kr.co.telviren.lib.Act_View;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dorrira.th1000.MainActivity;
import com.dorrira.th1000.R;

import kr.co.telviren.lib.AppMain;
import recorder.Recorder;

/** A recorder stand-in on a free loopback port, and a site for it in the app's database. */
public abstract class RecorderTest {

	protected Recorder recorder;
	/** The monitor screen a test opens; closed after the test, before the recorder stops. */
	protected ActivityController<Act_Monitor> monitor;
	protected int port;

	@Before
	public void startRecorder() throws Exception {
		recorder = new Recorder(0, "admin", "1234", 4, false);
		port = recorder.start();
	}

	@After
	public void stopRecorder() {
		if (monitor != null)
			monitor.pause().stop().destroy();
		recorder.stop();
	}

	protected void addSite(String ip, int port, String password) {
		AppMain app = (AppMain) org.robolectric.RuntimeEnvironment.getApplication();
		app.openDB();
		app.db.add("Recorder", ip, port, "admin", password, 0, ip.contains(".") ? 0 : 1, 0);
	}

	/** The intent that the site list's button (list_live, list_vod, list_event) of the first site sends. */
	protected Intent fromSiteList(int button) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clearNextStartedActivities(); // the start's permission request, answered
		ListView list = main.findViewById(R.id.device_list);
		list.getAdapter().getView(0, null, list).findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * A finger on the centre of the view, once no dialog (such as the progress wheel) covers the screen: the
	 * touch goes through the window, so it reaches the view only when the view is shown, enabled and not
	 * covered there by another.
	 */
	protected static void touch(Activity a, int id) throws Exception {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		View v = a.findViewById(id), root = a.getWindow().getDecorView();
		assertTrue(v.isShown() && v.isEnabled());
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		boolean reached = v.isPressed();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertTrue("the touch on " + a.getResources().getResourceEntryName(id) + " reaches it", reached);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the latest toast (the app's toast_style), or null. */
	protected static String toast() {
		idle();
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString();
	}

	/** Idles the main looper until the condition holds, for at most 20 seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}
}

package kr.co.telviren.lib.Act_View;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import com.dorrira.th1000.R;

import kr.co.telviren.lib.lib_Scr_Mode;

/** Live view of the recorder stand-in, opened from the site list, and the user's presses on it. */
public abstract class LiveCase extends RecorderTest {
	protected Act_Monitor m;
	protected MultiScrView screen;

	/** Opens live view and waits for the first picture; then one-channel view if asked. */
	protected void open(boolean oneChannel) throws Exception {
		addSite("127.0.0.1", port, "1234");
		monitor = Robolectric.buildActivity(Act_Monitor.class, fromSiteList(R.id.list_live)).setup();
		m = monitor.get();
		screen = ReflectionHelpers.getField(m, "MultiScrView");
		waitFor(() -> m.mbDataRecved != null && m.mbDataRecved[0]);
		if (oneChannel) {
			tap(R.id.live_func_scrmode);
			tap(R.id.func_1screen);
			waitFor(() -> screen.mScrMode == lib_Scr_Mode.SCR1 && m.mbDataRecved[0]);
		}
	}

	/** A press by the user's finger. */
	protected void tap(int id) throws Exception {
		touch(m, id);
	}
}

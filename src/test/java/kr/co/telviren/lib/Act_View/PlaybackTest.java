package kr.co.telviren.lib.Act_View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.dorrira.th1000.R;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends PlaybackCase {

	@Test
	public void playbackShowsTheRequestedTimeAndSwitchesToLiveAndBack() throws Exception {
		playing();
		click(R.id.vod_func_gotolive);
		waitFor(() -> shown() > System.currentTimeMillis() - 10000);
		final long live = shown();
		click(R.id.live_func_gotovod);
		// PREROLL_TIME (5 minutes) before the last live frame
		waitFor(() -> shown() >= live - 300000 && shown() < live - 280000);
	}

	@Test
	public void fasterForwardReachesTheRecorderAndComesBack() throws Exception {
		playing();
		for (int i = 0; i < 3; i++)
			click(R.id.vod_pctrl_ff);
		// 2x and 4x are local; 8x is committed by the recorder's answer to the fast play
		waitFor(() -> speed().equals(speed(8)));
		assertTrue(monitor.get().findViewById(R.id.vod_pctrl_ff).isSelected());
		final long at = shown();
		waitFor(() -> shown() > at + 30000);
	}

	@Test
	public void pauseThenBackwardThenForward() throws Exception {
		playing();
		final long p = pausedAndHeld();
		click(R.id.vod_pctrl_fb);
		waitFor(() -> shown() < p - 3000);
		assertTrue(monitor.get().findViewById(R.id.vod_pctrl_fb).isSelected());
		click(R.id.vod_pctrl_ff);
		waitFor(() -> speed().equals(speed(1)));
		final long b = shown();
		waitFor(() -> shown() > b + 2000);
	}

	private int buffered() {
		int n = 0;
		for (Vector<?> v : ReflectionHelpers.<Vector<Vector<?>>>getField(monitor.get(), "vFrameBuffer"))
			n += v.size();
		return n;
	}

	/** Pauses; checks that the time label and the buffered frames stay put; returns the time. */
	private long pausedAndHeld() throws Exception {
		click(R.id.vod_pctrl_fp);
		assertEquals(monitor.get().getString(R.string.txt_speed_pause), speed());
		Thread.sleep(1000);
		idle();
		final long p = shown();
		int n = buffered();
		Thread.sleep(2000);
		idle();
		assertEquals(p, shown());
		assertEquals(n, buffered());
		return p;
	}

	@Test
	public void multiSyncPlaysBackwardAfterAPausePausesByBufferLevelAndPlaysOn() throws Exception {
		recorder.multiSync = true;
		playing();
		// the recorder sends nothing more while paused, though four screens buffer far below the
		// watchdog's 500 frames
		pausedAndHeld();
		click(R.id.vod_func_scrmode);
		click(R.id.func_1screen);
		// Closing the layout row brings the play controls back; the new layout plays on at 1x.
		click(R.id.vod_func_scrmode);
		click(R.id.vod_pctrl_fp);
		assertEquals(monitor.get().getString(R.string.txt_speed_pause), speed());
		final long q = shown();
		// the recorder starts again on the trans-control request of backward play
		click(R.id.vod_pctrl_fb);
		waitFor(() -> shown() < q - 2000);
		// The recorder sends backward frames faster than they are shown: the watchdog pauses it.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(monitor.get(), "mbPuaseContinue_Ex"));
		int n = buffered();
		Thread.sleep(1500);
		assertTrue(buffered() <= n);
		click(R.id.vod_pctrl_fp);
		waitFor(() -> speed().equals(speed(1)));
		final long b = shown();
		waitFor(() -> shown() > b + 2000);
	}
}

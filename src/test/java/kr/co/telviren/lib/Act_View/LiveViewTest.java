/*
 * Drives the live monitor screen against the test Recorder on a loopback port and checks what it
 * decodes, draws and asks the recorder to stream. openLive adds a site, opens Act_Monitor through
 * the site list's live button and waits, through streams, until the recorder streams channels 0 to
 * 3 and no open is pending. Each test then presses buttons with touch, or taps and swipes
 * MultiScrView directly. After each step it waits, again through streams, for the streamed channel
 * set and the layout to follow.
 */
package kr.co.telviren.lib.Act_View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.dorrira.th1000.R;

import kr.co.telviren.lib.lib_Cmd;
import kr.co.telviren.lib.lib_Result_Code;
import kr.co.telviren.lib.lib_Scr_Mode;
import recorder.Recorder;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends RecorderTest {

	private Act_Monitor openLive(int channels) throws Exception {
		if (channels != 4) {
			recorder.stop();
			recorder = new Recorder(0, "admin", "1234", channels, false);
			port = recorder.start();
		}
		addSite("127.0.0.1", port, "1234");
		monitor = Robolectric.buildActivity(Act_Monitor.class, fromSiteList(R.id.list_live)).setup();
		streams(0, 1, 2, 3);
		return monitor.get();
	}

	/**
	 * Waits until the recorder streams exactly these channels and the screen has taken the answers to its
	 * opens: their layout pass disables and enables the layout buttons, which drops a press made before it.
	 */
	private void streams(Integer... chs) throws Exception {
		// The sets must be equal, so an extra or missing channel keeps waiting; nReqCmd back at
		// NONE means no open still waits for its answer, and the idle after lets the layout pass
		// run.
		waitFor(() -> recorder.streaming().equals(new TreeSet<>(Arrays.asList(chs)))
				&& (int) ReflectionHelpers.getField(monitor.get(), "nReqCmd") == lib_Cmd.NONE);
		idle();
	}

	private MultiScrView view() {
		return ReflectionHelpers.getField(monitor.get(), "MultiScrView");
	}

	private String text(int id) {
		return ((TextView) monitor.get().findViewById(id)).getText().toString();
	}

	/** Android's part: the new layout's surface reports its size. */
	private void surfaceChanged() {
		MultiScrView v = view();
		// Reuses the view's current width and height as the new surface size, with format 0.
		v.surfaceChanged(v.getHolder(), 0, v.getWidth(), v.getHeight());
	}

	/**
	 * Sends down then up 30 ms later at one point straight to the view, not through the window as
	 * touch does; two such taps 100 ms apart make the double taps below.
	 */
	private void tap(long t, float x, float y) {
		view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view().dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void framesOfTheOpenedChannelsAreDecodedAndDrawnInTheirCells() throws Exception {
		Act_Monitor a = openLive(4);
		MultiScrView v = view();
		HashSet<Integer> colors = new HashSet<>();
		for (int ch = 0; ch < 4; ch++) {
			ScrView cell = v.mView[ch];
			String title = "CH" + (ch + 1);
			// The size is set on a decoded frame only; the title comes with the channel's frames.
			waitFor(() -> cell.getSrcWidth() == 176 && title.equals(cell.mScrCorner[0]));
			// Each cell is drawn alone into a view-sized bitmap, and one pixel 4 px above the
			// middle of its bottom edge is sampled; four distinct colours mean four different
			// pictures.
			Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			cell.SetDataReady(true);
			cell.doDraw(new Canvas(shot), null, 1f);
			colors.add(shot.getPixel(cell.mX + cell.mWidth / 2, cell.mY + cell.mHeight - 4));
		}
		assertEquals("each cell shows its own channel's picture", 4, colors.size());
		waitFor(() -> text(R.id.Txt_GlobalTime).trim().length() > 0);
		// The label's pattern has two spaces between date and time; a time within a minute of now
		// shows it is live.
		long shown = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss").parse(text(R.id.Txt_GlobalTime)).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - shown) < 60000);
		// The page label gives first and last shown channel over the total: "[1~4] /4".
		assertEquals(a.getString(R.string.txt_display_ch) + " [1~4] /4", text(R.id.page_display));

		touch(a, R.id.header_prev);
		assertTrue(a.isFinishing());
		assertEquals(lib_Result_Code.Act_User_Fin, shadowOf(a).getResultCode());
	}

	@Test
	public void layoutButtonsPagingFlingAndDoubleTapOpenTheChannelsInView() throws Exception {
		// Eight channels give the 4-screen layout a second page.
		Act_Monitor a = openLive(8);
		String ch = a.getString(R.string.txt_display_ch);
		touch(a, R.id.live_func_scrmode);
		assertTrue(a.findViewById(R.id.func_4screen).isShown());
		// The current layout's button again pages on.
		touch(a, R.id.func_4screen);
		streams(4, 5, 6, 7);
		assertEquals(ch + " [5~8] /8", text(R.id.page_display));
		long t = SystemClock.uptimeMillis();
		// A quick leftward swipe from x 310 to 2 within 40 ms brings the first four channels back.
		view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 310, 50, 0));
		view().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 50, 0));
		view().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 2, 50, 0));
		streams(0, 1, 2, 3);
		// From the first page, the 6-screen layout shows channels 0 to 5 of eight: "[1~6] /8".
		touch(a, R.id.func_6screen);
		streams(0, 1, 2, 3, 4, 5);
		assertEquals(ch + " [1~6] /8", text(R.id.page_display));
		// The big cell of the 6-screen layout is channel 1: a double tap shows it alone, another returns.
		t = SystemClock.uptimeMillis();
		tap(t, 20, 20);
		tap(t + 100, 20, 20);
		streams(0);
		assertEquals(lib_Scr_Mode.SCR1, view().mScrMode);
		tap(t + 1000, 20, 20);
		tap(t + 1100, 20, 20);
		streams(0, 1, 2, 3, 4, 5);
		assertEquals(lib_Scr_Mode.SCR6, view().mScrMode);
	}

	@Test
	public void togglesPortraitFullLayoutAndRotation() throws Exception {
		Act_Monitor a = openLive(4);
		touch(a, R.id.live_func_scrmode);
		touch(a, R.id.func_1screen);
		streams(0);
		// The cell's source width goes from 176 to 352 when the main stream arrives.
		touch(a, R.id.togg_hiresol);
		// HD in one screen reopens the channel on its main stream.
		waitFor(() -> view().mView[0].getSrcWidth() == 352);
		touch(a, R.id.togg_osd);
		waitFor(() -> a.findViewById(R.id.Txt_GlobalTime).getVisibility() == View.VISIBLE);
		touch(a, R.id.togg_widemode);
		// The HD and wide mode toggles are saved as USE_HIQ and USE_ORIGIN_RATIO.
		for (String key : new String[] { "USE_HIQ", "USE_ORIGIN_RATIO" })
			assertTrue(key, PreferenceManager.getDefaultSharedPreferences(a).getBoolean(key, false));

		// The qualifier change plus configurationChange rebuilds the screen in landscape, which
		// has its own footer layout.
		RuntimeEnvironment.setQualifiers("+land");
		monitor.configurationChange();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(a.findViewById(R.id.layout_land_footer_live));
		surfaceChanged();
		// A tap on the picture shows the function bar.
		tap(SystemClock.uptimeMillis(), 20, 20);
		touch(a, R.id.live_func_scrmode);
		touch(a, R.id.func_4screen);
		streams(0, 1, 2, 3);
		// Back in four screens, channel 4 decodes at 176 again, off the main stream.
		waitFor(() -> view().mView[3].getSrcWidth() == 176);
		assertEquals(a.getString(R.string.txt_display_ch) + " [1~4] /4", text(R.id.page_display));

		RuntimeEnvironment.setQualifiers("+port");
		monitor.configurationChange();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		surfaceChanged();
		// The portrait full layout is saved as PORT_FULL_MODE and offers a 2-screen button.
		touch(a, R.id.header_change_portlayout);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("PORT_FULL_MODE", false));
		assertNotNull(a.findViewById(R.id.func_2screen));
		surfaceChanged();
		// The list of the 2-screen layout opens the channels it shows.
		waitFor(() -> {
			TreeSet<Integer> shown = new TreeSet<>();
			for (int i = 0; i < 4; i++)
				if (!view().mView[i].mIsHidden)
					shown.add(i);
			// Cells not hidden are those the 2-screen list shows; it waits until fewer than four
			// show and the recorder streams exactly those.
			return view().mScrMode == lib_Scr_Mode.SCR2 && shown.size() < 4 && recorder.streaming().equals(shown);
		});
	}

	@Test
	@Config(qualifiers = "w320dp-h1100dp")
	public void onATallScreenTheShortPortraitFullListTakesTapsWhereItShowsThem() throws Exception {
		// commit writes synchronously, so the screen opens already in portrait full mode.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("PORT_FULL_MODE", true).commit();
		openLive(4);
		MultiScrView v = view();
		// four 16:9 cells, one under another, are shorter than the view: the list starts at its top
		ScrView third = v.mView[2];
		// Taps the centre of the third cell where it is drawn; mFocusScrNo 2 proves the tap maps
		// to that cell and not to a cell shifted by centring.
		tap(SystemClock.uptimeMillis(), v.getWidth() / 2, third.mY + third.mHeight / 2);
		idle();
		assertEquals(2, (int) ReflectionHelpers.getField(v, "mFocusScrNo"));
	}
}

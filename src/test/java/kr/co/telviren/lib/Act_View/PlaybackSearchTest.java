/*
 * Tests the two ways of moving playback in time: the quick search bar's hour buttons, and the time
 * search screen Act_SearchCalendar. Each starts from PlaybackCase.playing, which opens playback at
 * the time the site list asks for. The time search result opens a new monitor, which must land on
 * the picked time.
 */
package kr.co.telviren.lib.Act_View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dorrira.th1000.R;

import kr.co.telviren.lib.lib_Scr_Mode;

@RunWith(RobolectricTestRunner.class)
public class PlaybackSearchTest extends PlaybackCase {

	@Test
	public void quickSearchLandsAnHourEarlierAndRefusesTimesOutOfRange() throws Exception {
		playing();
		click(R.id.qs_btn);
		// The bar slides in from the right.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Playback starts near the latest recorded time, so an hour later is refused with a toast.
		click(R.id.next_hour);
		assertEquals(monitor.get().getString(R.string.fail_out_of_range), toast());
		final long at = shown();
		click(R.id.prev_hour);
		// The window reaches one second below an hour earlier, since the label drops the
		// milliseconds, and 20 s above it.
		waitFor(() -> shown() >= at - 3601000 && shown() < at - 3600000 + 20000);
	}

	private static int date(Calendar c) {
		// Packs a date as YEAR*10000 + month*100 + day; month needs +1 as Calendar months start at
		// 0.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE);
	}

	@Test
	public void timeSearchReopensPlaybackAtThePickedTimeInTheSameLayout() throws Exception {
		playing();
		click(R.id.vod_func_scrmode);
		click(R.id.func_1screen);
		// The search screen gets today as LATESTDAY and the day recorder.days back as FIRSTDAY.
		monitor.get().onClickGotoTime(null);
		Intent search = shadowOf(monitor.get()).getNextStartedActivity();
		Calendar c = Calendar.getInstance();
		assertEquals(date(c), search.getIntExtra("LATESTDAY", 0));
		c.add(Calendar.DATE, -recorder.days);
		assertEquals(date(c), search.getIntExtra("FIRSTDAY", 0));
		monitor.pause().stop().destroy();

		Act_SearchCalendar cal = Robolectric.buildActivity(Act_SearchCalendar.class, search).setup().get();
		// c stands recorder.days back; adding days - 1 moves it to yesterday.
		c.add(Calendar.DATE, recorder.days - 1);
		((DatePicker) cal.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE));
		((TimePicker) cal.findViewById(R.id.timePicker)).setHour(10);
		((TimePicker) cal.findViewById(R.id.timePicker)).setMinute(30);
		cal.findViewById(R.id.btn_start_search).performClick();
		// The picked moment is 10:30:00.000 local time on that day.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 10, 30, 0);
		c.set(Calendar.MILLISECOND, 0);
		final long picked = c.getTimeInMillis();
		monitor = Robolectric.buildActivity(Act_Monitor.class, shadowOf(cal).getNextStartedActivity()).setup();
		waitFor(() -> shown() >= picked && shown() < picked + 20000);
		// The new monitor keeps the 1-screen layout chosen before the search.
		assertEquals(lib_Scr_Mode.SCR1, ((MultiScrView) monitor.get().findViewById(R.id.MultiScrView)).mScrMode);
	}

	@Test
	public void timeSearchWaitsForTheRecordedRange() throws Exception {
		addSite("127.0.0.1", port, "1234");
		// Only created: the range comes after answers that the main looper must hand on.
		monitor = Robolectric.buildActivity(Act_Monitor.class, fromSiteList(R.id.list_vod)).create();
		monitor.get().onClickGotoTime(null);
		// Without the range a toast says so, and no search screen starts.
		assertEquals(monitor.get().getString(R.string.msg_search_notready), toast());
		assertNull(shadowOf(monitor.get()).getNextStartedActivity());
	}
}

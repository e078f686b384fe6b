/*
 * Drives the event list screen against a local recorder set up by RecorderTest. open() adds a site
 * and starts the screen from the site list's event intent. search() picks yesterday and a spinner
 * type, and press() clicks a button and blocks until the screen's bSearching flag drops. rows()
 * reads each adapter row's message text, and events() rebuilds the rows the recorder should return
 * for the same filter, so each test compares the two lists. The Calendar field day is shared by
 * search() and events() and only becomes yesterday once open() has run, so open() must come first.
 */
package kr.co.telviren.lib.Act_View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.dorrira.th1000.R;

import kr.co.telviren.lib.lib_EventList;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.nEventType;
import kr.co.telviren.lib.oEventType;
import recorder.Recorder;

@RunWith(RobolectricTestRunner.class)
public class EventListTest extends RecorderTest {

	/**
	 * Null until open() runs; leave() uses this to tell whether there is a screen to tear down.
	 */
	private ActivityController<Act_EventList> screen;
	private Act_EventList act;
	/**
	 * The site id the site list put in the DVRID extra; the playback test expects the same id back
	 * in the playback intent.
	 */
	private int dvrId;
	/**
	 * Set to now when the test instance is built; open() moves it back one day, and both search()
	 * and events() read its date.
	 */
	private final Calendar day = Calendar.getInstance();

	/** The event list of a site at ip:port, opened from the site list's event button. */
	private void open(String ip, int port, String password) {
		addSite(ip, port, password);
		Intent intent = fromSiteList(R.id.list_event);
		dvrId = intent.getIntExtra("DVRID", -1);
		screen = Robolectric.buildActivity(Act_EventList.class, intent).setup();
		act = screen.get();
		day.add(Calendar.DATE, -1);
	}

	@After
	public void leave() {
		// Only tests that reached open() have a screen. The header handler is called with no view,
		// then the controller takes the activity through pause, stop and destroy.
		if (screen != null) {
			act.onClickHeaderList(null);
			screen.pause().stop().destroy();
		}
	}

	/** Picks yesterday in the date dialog and the type in the spinner, then searches. */
	private void search(int type, String keyword) throws Exception {
		// The date field opens a dialog, which is the latest AlertDialog Robolectric has seen; its
		// positive button applies the DatePicker's date.
		act.findViewById(R.id.edit_search_date).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((Spinner) act.findViewById(R.id.sp_e_type)).setSelection(type);
		// Runs the main looper so the spinner's selection listener sees the new type before the
		// search starts.
		idle();
		if (keyword != null)
			((EditText) act.findViewById(R.id.editKeyword)).setText(keyword);
		press(R.id.search_start);
	}

	private void press(int button) throws Exception {
		act.findViewById(button).performClick();
		// The search runs off the UI thread. Polling the private bSearching flag waits for it,
		// then idle() lets the posted list updates reach the adapter.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(act, "bSearching"));
		idle();
	}

	private List<String> rows() {
		ListView list = act.findViewById(R.id.event_list);
		List<String> rows = new ArrayList<String>();
		// Each row is built through the adapter's getView, so the text is what the screen would
		// draw.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(row(list, i));
		idle();
		return rows;
	}

	private static String row(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtEventMsg)).getText().toString();
	}

	/**
	 * The stand-in's events of the searched day (one every 10 minutes from 00:00:30 of its oldest day:
	 * sensor, motion, video loss, disk full, LPR in turn, channel 1..4 in turn) of a spinner type, as rows.
	 */
	private List<String> events(int type, String keyword, boolean oldLog) {
		// Indexed by k % 5. A type's spinner position is this index plus one, and position 0 means
		// every type.
		int[] types = { nEventType.eMF_EVNT_SENSOR, nEventType.eMF_EVNT_MOTION, nEventType.eMF_EVNT_VLOSS,
				nEventType.eMF_EVNT_DISKFULL, oldLog ? oEventType.eOMF_EVNT_POS : nEventType.eMF_EVNT_LPR };
		Calendar e = Calendar.getInstance();
		// 00:00:30, recorder.days days before today: the time of the first event the recorder
		// holds.
		e.set(e.get(Calendar.YEAR), e.get(Calendar.MONTH), e.get(Calendar.DATE) - recorder.days, 0, 0, 30);
		e.set(Calendar.MILLISECOND, 0);
		List<String> rows = new ArrayList<String>();
		// One event every 600000 ms (10 minutes), so a day holds 144; the day check below drops
		// rows outside the searched day.
		for (long k = 0, t0 = e.getTimeInMillis(); k < 150 * recorder.days; k++) {
			e.setTimeInMillis(t0 + k * 600000);
			int t = (int) (k % 5), ch = (int) (k % 4) + 1;
			// For example, k = 164 gives "64GA6068" (164 % 100, and 164 * 37 % 10000).
			String plate = String.format("%02dGA%04d", k % 100, k * 37 % 10000);
			// An event is kept when it falls on day and its type matches, with type 0 matching all
			// and old-record POS events passing every type. When a keyword is given, it must also
			// be part of the plate.
			if (e.get(Calendar.DAY_OF_YEAR) != day.get(Calendar.DAY_OF_YEAR) || type != 0 && type != t + 1
					&& !(oldLog && t == 4) || keyword != null && !plate.contains(keyword))
				continue;
			// Same text as a screen row: the date and time in brackets, a line break before LPR
			// messages of the newer records, then the app's own message for the type, channel and
			// plate.
			rows.add(String.format("[%tF %tT] %s%s", e, e, t == 4 && !oldLog ? "\n" : "", act.FindLogString(types[t], ch, plate)));
		}
		return rows;
	}

	private int moreRow() {
		// VISIBLE while further pages remain, GONE once the list is complete.
		return act.findViewById(R.id.search_more).getVisibility();
	}

	@Test
	public void aSearchListsTheDaysEventsOfItsTypeAPageAtATime() throws Exception {
		open("127.0.0.1", port, "1234");
		search(2, null);
		// Spinner position 2 is motion. Only the first page of 20 rows is listed, and the header
		// counts it.
		assertEquals(events(2, null, false).subList(0, 20), rows());
		assertEquals(act.getString(R.string.act_eventlist_title) + "(20)",
				((TextView) act.findViewById(R.id.header_title_elist)).getText().toString());
		assertEquals(View.VISIBLE, moreRow());
	}

	@Test
	public void moreAppendsTheNextPagesOnTheSameConnectionOrAfterReconnecting() throws Exception {
		open("127.0.0.1", port, "1234");
		search(0, null);
		// The connection object the screen keeps between pages; compared by identity after the
		// next page.
		Object source = ReflectionHelpers.getField(act, "source");
		// Until the UI thread takes the next page, the list still shows the rows it counts.
		act.findViewById(R.id.btn_search_more).performClick();
		lib_EventList all = ReflectionHelpers.getField(act, "mLibEventList");
		// Polls up to 1000 times, 20 ms apart, for the second page of 20 to reach the event list.
		for (int i = 0; i < 1000 && all.getCount() < 40; i++)
			Thread.sleep(20);
		ListView shown = act.findViewById(R.id.event_list);
		assertEquals(events(0, null, false).get(19), row(shown, 19));
		press(R.id.btn_search_more);
		assertSame(source, ReflectionHelpers.getField(act, "source"));
		assertEquals(events(0, null, false).subList(0, 40), rows());
		// Leaving for playback closes the connection; more then reconnects and goes on.
		ListView list = act.findViewById(R.id.event_list);
		// Opening playback from a row makes the screen drop its connection.
		list.performItemClick(null, 1, 1);
		assertNull(ReflectionHelpers.getField(act, "source"));
		screen.pause().resume();
		// Eight presses bring in up to 160 more rows, enough for a day of 144 events. The loop
		// ends early once the more row hides.
		for (int i = 0; i < 8 && moreRow() == View.VISIBLE; i++)
			press(R.id.btn_search_more);
		assertEquals(events(0, null, false), rows());
		assertNull(ReflectionHelpers.getField(act, "source"));
	}

	@Test
	public void theKeywordFiltersPlatesAndAChangedOneStartsOver() throws Exception {
		open("127.0.0.1", port, "1234");
		// Position 5 is LPR. "GA" is in every plate, so only the type narrows this first page.
		search(5, "GA");
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_Keyword).getVisibility());
		assertEquals(events(5, "GA", false).subList(0, 20), rows());
		((EditText) act.findViewById(R.id.editKeyword)).setText("64GA");
		// Every plate containing "64GA" has k % 100 == 64, so k % 5 == 4 and it is an LPR event. A
		// day of 144 events holds at most two such events, so the whole filtered list shows and
		// the more row is gone.
		press(R.id.btn_search_more);
		assertEquals(events(5, "64GA", false), rows());
		assertEquals(View.GONE, moreRow());
	}

	@Test
	public void aRecorderWithTheOlderRecordsShowsTheSameList() throws Exception {
		recorder.stop();
		// The last argument gives a recorder with the older records, where POS takes LPR's place.
		recorder = new Recorder(0, "admin", "1234", 4, true);
		open("127.0.0.1", recorder.start(), "1234");
		search(0, null);
		// For the older records, the expected list is the whole day, not a first page.
		assertEquals(events(0, null, true), rows());
		// Position 3 is video loss; with the old records, the POS events are expected as well.
		search(3, null);
		assertEquals(events(3, null, true), rows());
	}

	@Test
	public void aTapOnASensorEventPlaysItBackFrom3SecondsBefore() throws Exception {
		open("127.0.0.1", port, "1234");
		search(0, null);
		ListView list = act.findViewById(R.id.event_list);
		list.performItemClick(null, 3, 3); // video loss: nothing
		assertNull(shadowOf(act).getNextStartedActivity());
		list.performItemClick(null, 1, 1); // the sensor event at 00:10:30
		Intent playback = shadowOf(act).getNextStartedActivity();
		assertEquals(Act_Monitor.class.getName(), playback.getComponent().getClassName());
		assertEquals(lib_Play_Mode.VODMODE, playback.getIntExtra("PLAYMODE", -1));
		assertEquals(dvrId, playback.getIntExtra("DVRID", -1));
		// PBDATE is yyyymmdd as one number; Calendar months start at 0, hence the + 1.
		assertEquals(day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DATE),
				playback.getIntExtra("PBDATE", 0));
		// The event at 00:10:30 less 3 seconds is 00:10:27, written as hhmmss without leading
		// zeros.
		assertEquals(1027, playback.getIntExtra("PBTIME", 0));
		assertEquals(1, playback.getIntExtra("EVENTCONNECT", 0));
		// The channel of the tapped item, read from the screen's own item list.
		assertEquals(act.m_eItem_List.get(1).m_ch, playback.getIntExtra("PREV_CH", -1));
	}

	@Test
	public void aWrongPasswordOrAnUnreachableRecorderShowsItsMessage() throws Exception {
		// The recorder refuses this password, so the login error appears once a search is tried.
		open("127.0.0.1", port, "wrong");
		search(0, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.error_login_user_pwd), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With the recorder stopped, the next search cannot connect at all.
		recorder.stop();
		search(0, null);
		assertEquals(act.getString(R.string.error_conn_fail),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aP2PSiteSearchesThroughTheRelay() throws Exception {
		// A system property maps the relay id to the local recorder's address, so the site is
		// reached by its id with port 0.
		System.setProperty("fnrelay.EVENTRELAY0123456789", "127.0.0.1:" + port);
		open("EVENTRELAY0123456789", 0, "1234");
		search(5, "64GA");
		assertEquals(events(5, "64GA", false), rows());
		// The static relay is released once the search ends.
		assertNull(Act_EventList.mRelay);
	}
}

/*
 * Takes the recorded range from its caller and lets the user pick a start point inside it.
 * Confirming a pick replaces this screen with Act_Monitor in playback. The caller's layout and
 * channel are passed through unchanged, while any pick outside the range is refused with a toast.
 */
package kr.co.telviren.lib.Act_View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_Play_Mode;

/**
 * Playback time search opened by Act_Monitor.onClickGotoTime. Dates are yyyymmdd and times hhmmss.
 * A pick inside the recorded range reopens Act_Monitor in playback there, in the same layout.
 */
public class Act_SearchCalendar extends ParentActivity {

	private int dvrid, firstDate, firstTime, latestDate, latestTime, prevScrMode, prevCh;

	private DatePicker dp;
	private TimePicker tp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actx_search_cal);

		Intent intent = getIntent();
		dvrid = intent.getIntExtra("DVRID", 0);
		firstDate = intent.getIntExtra("FIRSTDAY", 0);
		firstTime = intent.getIntExtra("FIRSTTIME", 0);
		latestDate = intent.getIntExtra("LATESTDAY", 0);
		latestTime = intent.getIntExtra("LATESTTIME", 0);
		// Layout 4 is used when the caller sends none.
		prevScrMode = intent.getIntExtra("PREV_SCR_MODE", 4);
		prevCh = intent.getIntExtra("PREV_CH", 0);

		((TextView) findViewById(R.id.first_rec_datetime)).setText(
				getString(R.string.txt_first_rec_data) + " : " + toText(firstDate, firstTime));
		((TextView) findViewById(R.id.last_rec_datetime)).setText(
				getString(R.string.txt_last_rec_data) + " : " + toText(latestDate, latestTime));

		// The pickers start at the last playback point, or at the latest recording when that
		// point is outside the range.
		int date = intent.getIntExtra("LATEST_P_DATE", 0);
		int time = intent.getIntExtra("LATEST_P_TIME", 0);
		if (!checkSearchDT(date, time)) {
			date = latestDate;
			time = latestTime;
		}
		dp = (DatePicker) findViewById(R.id.datePicker);
		dp.updateDate(date / 10000, date / 100 % 100 - 1, date % 100);
		tp = (TimePicker) findViewById(R.id.timePicker);
		tp.setIs24HourView(true);
		// The time is split from hhmmss; for example, 143015 gives hour 14 and minute 30. The
		// picker has no seconds, so those are dropped.
		tp.setCurrentHour(time / 10000);
		tp.setCurrentMinute(time / 100 % 100);
	}

	private String toText(int date, int time) {
		return String.format("%04d/%02d/%02d %02d:%02d:%02d", date / 10000, date / 100 % 100, date % 100,
				time / 10000, time / 100 % 100, time % 100);
	}

	private boolean checkSearchDT(int findDate, int findTime) {
		// Joins date and time into one yyyymmddhhmmss value so a single comparison orders them.
		// This needs long arithmetic, because a yyyymmdd times 1000000 is far beyond the int
		// range. Both ends of the range are inclusive.
		long t = findDate * 1000000L + findTime;
		return t >= firstDate * 1000000L + firstTime && t <= latestDate * 1000000L + latestTime;
	}

	public void onClickSearchOk(View v) {
		int date = dp.getYear() * 10000 + (dp.getMonth() + 1) * 100 + dp.getDayOfMonth();
		// Seconds are always 0 here. Example: if the first recording starts at 101530, picking
		// 10:15 gives 101500, which is before the first recording and is refused.
		int time = tp.getCurrentHour() * 10000 + tp.getCurrentMinute() * 100;
		if (!checkSearchDT(date, time)) {
			Toast.makeText(this, R.string.fail_out_of_range, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent playback = new Intent(getApplicationContext(), Act_Monitor.class);
		playback.putExtra("PLAYMODE", lib_Play_Mode.VODMODE);
		playback.putExtra("DVRID", dvrid);
		playback.putExtra("PBDATE", date);
		playback.putExtra("PBTIME", time);
		playback.putExtra("PREV_SCR_MODE", prevScrMode);
		playback.putExtra("PREV_CH", prevCh);
		startActivity(playback);
		// Finishing here means that going back from the monitor skips this picker.
		finish();
	}

	public void onClickSearchCancel(View v) {
		finish();
	}
}

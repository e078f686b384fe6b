package kr.co.telviren.lib.Act_View;

import android.content.Intent;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import com.dorrira.th1000.R;

import kr.co.telviren.lib.util.NetworkUtil;

/** A playback screen on the recorder stand-in, and what it shows. */
public abstract class PlaybackCase extends RecorderTest {

	/** The time (ms) of the frame that the time label shows, 0 before the first. */
	protected long shown() {
		String t = ((TextView) monitor.get().findViewById(R.id.Txt_GlobalTime)).getText().toString();
		try {
			return new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss").parse(t).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** The speed label's text, e.g. "8x". */
	protected String speed() {
		return ((TextView) monitor.get().findViewById(R.id.txt_CurPlaySpeed)).getText().toString();
	}

	protected String speed(int times) {
		return times + monitor.get().getString(R.string.txt_speed);
	}

	protected void click(int id) throws Exception {
		touch(monitor.get(), id);
	}

	/** Opens the first site from the site list's playback button; returns the time asked for. */
	protected long playing() throws Exception {
		addSite("127.0.0.1", port, "1234");
		Intent in = fromSiteList(R.id.list_vod);
		final long from = NetworkUtil.getTimeMilli(in.getIntExtra("PBDATE", 0), in.getIntExtra("PBTIME", 0));
		monitor = Robolectric.buildActivity(Act_Monitor.class, in).setup();
		waitFor(() -> shown() >= from && shown() < from + 20000
				&& (Boolean) ReflectionHelpers.getField(monitor.get(), "mReceivedRecinfo"));
		return from;
	}
}

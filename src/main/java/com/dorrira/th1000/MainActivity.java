/*
 * Lists the sites stored in the app database, lets the user add one through a dialog, and opens
 * the live, playback or event-list screen for a site. onCreate opens the database through AppMain
 * and binds an adapter whose rows carry their site as the button tag. onResume reloads the rows
 * from the database whenever the screen returns. A notification intent is routed straight to
 * Act_Monitor for the pushed site and channel, whether it arrives at creation or through
 * onNewIntent. Other screens receive a site only as its database id (DVRID).
 */
package com.dorrira.th1000;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.Act_View.Act_EventList;
import kr.co.telviren.lib.Act_View.Act_Monitor;
import kr.co.telviren.lib.Act_View.Act_Setting;

/** The start: the site list, the form that adds a site, and the way to each site's screens. */
public class MainActivity extends ParentActivity {

	private AppMain app;
	private ArrayAdapter<lib_DeviceInfo> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// openDB must run before any use of app.db below. It creates the helper only when none
		// exists, so a recreated activity reuses the same database object.
		app = (AppMain) getApplication();
		app.openDB();

		adapter = new ArrayAdapter<lib_DeviceInfo>(this, R.layout.devicelistitem) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused, so tags and listeners are set again on every bind;
				// without that, a recycled row's buttons would still open the site it showed
				// before.
				View row = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.devicelistitem, parent, false);
				((TextView) row.findViewById(R.id.tvName)).setText(getItem(position).siteName);
				// All three buttons share one listener and carry the row's site as tag;
				// siteButtons tells them apart by view id.
				for (int id : new int[] { R.id.list_live, R.id.list_vod, R.id.list_event }) {
					row.findViewById(id).setTag(getItem(position));
					row.findViewById(id).setOnClickListener(siteButtons);
				}
				return row;
			}
		};
		((ListView) findViewById(R.id.device_list)).setAdapter(adapter);

		findViewById(R.id.footer_add_device).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddSite();
			}
		});
		findViewById(R.id.footer_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, Act_Setting.class));
			}
		});
		// Runs only on a fresh start, so a recreated activity does not ask for permissions again
		// or open the pushed event a second time.
		if (savedInstanceState == null) {
			// talkback records the microphone; the capture and recordings are written to external storage
			if (Build.VERSION.SDK_INT >= 23)
				requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
			openEvent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A notification can also reach an instance that is already running, and it is handled the
		// same way.
		openEvent(intent);
	}

	/**
	 * The notification's intent (EVENTCONNECT 2) opens the pushed event's channel on the site whose address it came
	 * from; the push numbers channels from 1, PREV_CH from 0.
	 */
	private void openEvent(Intent intent) {
		if (intent.getIntExtra("EVENTCONNECT", 0) != 2)
			return;
		// Reloads first so that a site added since the list was last read can still be matched.
		app.db.readDB();
		int dvrid = -1; // no site has it: Act_Monitor tells the site is not found
		for (lib_DeviceInfo site : app.db.lib_DeviceList)
			if (site.siteIP.equals(app.notiAddr) || (site.siteIP + ":" + site.sitePort).equals(app.notiAddr))
				dvrid = site.dvrid;
		// A pushed channel 1 becomes PREV_CH 0.
		startActivity(new Intent(this, Act_Monitor.class).putExtra("DVRID", dvrid)
				.putExtra("PREV_CH", app.notiChannel - 1).putExtra("EVENTCONNECT", 2));
	}

	private final View.OnClickListener siteButtons = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			lib_DeviceInfo site = (lib_DeviceInfo) v.getTag();
			// The event button opens the event list; live and playback both open the monitor and
			// differ only in their extras.
			Intent intent = new Intent(MainActivity.this, v.getId() == R.id.list_event ? Act_EventList.class
					: Act_Monitor.class);
			intent.putExtra("DVRID", site.dvrid);
			if (v.getId() == R.id.list_live) {
				intent.putExtra("PLAYMODE", lib_Play_Mode.LIVEMODE);
			} else if (v.getId() == R.id.list_vod) {
				// Playback starts PREROLL_TIME minutes before now.
				Calendar from = Calendar.getInstance();
				from.add(Calendar.MINUTE, -PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
						.getInt("PREROLL_TIME", 5));
				intent.putExtra("PLAYMODE", lib_Play_Mode.VODMODE);
				// Packs the date as yyyymmdd; Calendar months count from 0, hence the +1. Example:
				// at 00:03:10 with the default 5-minute preroll, the start rolls back to 23:58:10
				// of the previous day, so PBTIME is 235810 and PBDATE is that previous day's
				// yyyymmdd.
				intent.putExtra("PBDATE", from.get(Calendar.YEAR) * 10000 + (from.get(Calendar.MONTH) + 1) * 100
						+ from.get(Calendar.DAY_OF_MONTH));
				intent.putExtra("PBTIME", from.get(Calendar.HOUR_OF_DAY) * 10000 + from.get(Calendar.MINUTE) * 100
						+ from.get(Calendar.SECOND));
			}
			startActivity(intent);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume so that changes made on other screens, such as an import, show
		// up in the list.
		refreshList();
	}

	/**
	 * readDB swaps in a new lib_DeviceList; the adapter then copies it row by row.
	 */
	private void refreshList() {
		app.db.readDB();
		adapter.clear();
		adapter.addAll(app.db.lib_DeviceList);
	}

	private void showAddSite() {
		final View form = getLayoutInflater().inflate(R.layout.actx_add_site, null);
		new AlertDialog.Builder(this).setTitle(R.string.act_addsite_title).setView(form)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = text(form, R.id.editSiteName), ip = text(form, R.id.editIP),
								port = text(form, R.id.editPort), user = text(form, R.id.editUserID),
								pw = text(form, R.id.editPW);
						// All five fields are required. Since text() trims, a field holding only
						// spaces counts as empty.
						if (name.isEmpty() || ip.isEmpty() || port.isEmpty() || user.isEmpty() || pw.isEmpty()) {
							Toast.makeText(MainActivity.this, R.string.msg_addsite_empty_prop, Toast.LENGTH_SHORT).show();
							return;
						}
						// p2pType 1 or 2 is how a P2P UID is reached; 0 marks a direct address.
						app.db.add(name, ip, Integer.parseInt(port), user, pw, 0, ip.contains(".") ? 0 : 1, 0);
						// db.add has already reloaded lib_DeviceList; refreshList reads it again
						// and refills the adapter so the new row appears.
						refreshList();
						Toast.makeText(MainActivity.this, R.string.msg_addsite_success_save, Toast.LENGTH_SHORT).show();
					}
				}).show();
	}

	/**
	 * Returns the trimmed text of one EditText inside the inflated form.
	 */
	private static String text(View form, int id) {
		return ((EditText) form.findViewById(id)).getText().toString().trim();
	}
}

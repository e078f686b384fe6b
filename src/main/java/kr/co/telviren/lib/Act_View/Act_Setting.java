/*
 * Shows a settings screen whose toggles and preroll spinner are filled from the default
 * SharedPreferences. The values are written back when the header save action runs and again in
 * onDestroy. The auto-sleep preference decides whether the window keeps the screen on. Device-list
 * export and import share one file from FileUtils.makeFile, and each outcome is posted as a
 * message code to a static Handler that shows a custom toast. That Handler is created in onCreate,
 * so export and import depend on onCreate having run.
 */
package kr.co.telviren.lib.Act_View;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.util.FileUtils;

public class Act_Setting extends ParentActivity {

	/**
	 * Static, so other classes can reach it through getHandler; each onCreate replaces it, and it
	 * is null until the first onCreate.
	 */
	private static Handler mHandler;
	private ArrayList<String> arraylist;

	/**
	 * Codes read by mHandler.handleMessage, each mapped to one toast string; any other code is
	 * ignored.
	 */
	public static final int MSG_SUCCESS_EXPORT = 10000;
	public static final int MSG_SUCCESS_IMPORT = 20000;
	public static final int MSG_NOT_VALID_INFO = 30000;
	public static final int MSG_EMPTY_INFO = 40000;
	public static final int MSG_FILE_NOT_FOUND = 50000;

	/**
	 * Set true in onPause and false in onResume.
	 */
	private boolean bPause = false;

	protected AppMain app;

	private ToggleButton btAudio;
	private ToggleButton btPOSDisplay;

	private ToggleButton btAutoSleep;

	private boolean useAudio = false;
	private boolean usePOSDisplay = false;
	private boolean usePush = false;
	private boolean useHiQ = false;
	private boolean useWideScr = false;
	private boolean useAutoSleep = false;

	private Spinner spinner;
	/**
	 * Defaults to 5, which matches the first spinner entry, so an unset preference selects index
	 * 0.
	 */
	private int prerollTime = 5;

	private boolean isStartOtherActivity = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (AppMain) this.getApplication();

		// Each entry is "<minutes> <unit>", and the minutes are parsed back by splitting on a
		// space, so the number must stay first and be followed by a single space.
		arraylist = new ArrayList<String>();
		arraylist.add(String.format("5 %s",
				getString(R.string.act_setup_preroll_min)));
		arraylist.add(String.format("10 %s",
				getString(R.string.act_setup_preroll_min)));
		arraylist.add(String.format("15 %s",
				getString(R.string.act_setup_preroll_min)));
		arraylist.add(String.format("30 %s",
				getString(R.string.act_setup_preroll_min)));
		arraylist.add(String.format("60 %s",
				getString(R.string.act_setup_preroll_min)));

		// Window features must be requested before setContentView, or Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.actx_settings);

		SharedPreferences cfg = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		String version = "";

		// If the package lookup fails, version stays empty and the label shows only "v.".
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch(Exception e) { /* Empty */ }

		((TextView) findViewById(R.id.Version)).setText("v." + version);

		useAudio = cfg.getBoolean("USE_AUDIO", false);
		usePOSDisplay = cfg.getBoolean("USE_POS_DISPLAY", false);
		prerollTime = cfg.getInt("PREROLL_TIME", 5);
		usePush = cfg.getBoolean("USE_PUSH", false);
		useHiQ = cfg.getBoolean("USE_HIQ", false);
		useWideScr = cfg.getBoolean("USE_WIDESCR", false);
		// Unchecked when the key has never been saved, as the screens keep the window awake then.
		useAutoSleep = cfg.getBoolean("USE_AUTO_SLEEP", false);

		btAutoSleep = ((ToggleButton) findViewById(R.id.toggleButton5));
		btPOSDisplay = ((ToggleButton) findViewById(R.id.toggleButton3));
		btAudio = ((ToggleButton) findViewById(R.id.toggleButton2));

		btAudio.setChecked(useAudio);
		btPOSDisplay.setChecked(usePOSDisplay);
		btAutoSleep.setChecked(useAutoSleep);

		// Applies the keep-screen-on flag from the stored preference, which was just read into
		// useAutoSleep.
		setAutoSleep();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arraylist);
		spinner = (Spinner) findViewById(R.id.spinner1);

		adapter.setDropDownViewResource(R.drawable.spin_dropdown_checked_style);
		spinner.setAdapter(adapter);

		// Finds the entry whose leading number equals prerollTime: a stored 15 matches "15 ..." at
		// index 2; a value not in the list, such as 20, leaves index 0 (5 minutes).
		int selectItemIndex = 0;
		for (int i = 0; i < arraylist.size(); i++) {
			String strItem = arraylist.get(i);
			String strVal = strItem.split(" ")[0];
			int val = Integer.valueOf(strVal).intValue();
			if (val == prerollTime)
				selectItemIndex = i;
		}
		spinner.setSelection(selectItemIndex);
		adapter.notifyDataSetChanged();

		// A Handler built without a Looper binds to the creating thread, here the UI thread, so
		// codes sent from any thread show their toast on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_SUCCESS_EXPORT) {
					String strMsg = getString(R.string.msg_setup_success_expt);
					showToastMsg(strMsg);
				} else if (msg.what == MSG_SUCCESS_IMPORT) {
					String strMsg = getString(R.string.msg_setup_success_impt);
					showToastMsg(strMsg);
				} else if (msg.what == MSG_NOT_VALID_INFO) {
					String strMsg = getString(R.string.msg_setup_fail_info_not_valid);
					showToastMsg(strMsg);
				} else if (msg.what == MSG_EMPTY_INFO) {
					String strMsg = getString(R.string.msg_setup_fail_info_empty);
					showToastMsg(strMsg);
				} else if (msg.what == MSG_FILE_NOT_FOUND) {
					String strMsg = getString(R.string.msg_setup_fail_file_not_found);
					showToastMsg(strMsg);
				}
			}
		};
	}

	public static Handler getHandler() {
		return mHandler;
	}

	public void onClickHeaderList(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		bPause = true;
		super.onPause();
	}

	/** DEVICE LIST EXPORT */
	public void onExportDevistList() throws Exception {

		File saveFile = FileUtils.makeFile();

		// An empty list string is reported as MSG_EMPTY_INFO, and no file is written.
		String resultStr = app.sumDVRListString();

		if(resultStr.length() <= 0) {
			Message msg = Message.obtain();
			msg.what = MSG_EMPTY_INFO;
			getHandler().sendMessage(msg);
			return;
		}

		// getBytes() encodes with the platform default charset.
		FileUtils.writeFile(saveFile, resultStr.getBytes());

		/** 성공 */
		Message msg = Message.obtain();
		msg.what = MSG_SUCCESS_EXPORT;
		getHandler().sendMessage(msg);

		return;
	}

	/** DEVICE LIST IMPORT */
	public void onImportDeviceList() throws Exception {

		// Reads the same file path that export writes; empty content is reported as
		// MSG_FILE_NOT_FOUND.
		File saveFile = FileUtils.makeFile();
		String resultStr = FileUtils.readFile(saveFile);

		if(resultStr.length() <= 0) {
			Message msg = Message.obtain();
			msg.what = MSG_FILE_NOT_FOUND;
			getHandler().sendMessage(msg);
			return;
		}

		app.importEncryptDVRList(resultStr);

		return;
	}

	/**
	 * Reads the committed preference rather than the toggle, so flipping the toggle without saving
	 * does not change the window flag.
	 */
	public void setAutoSleep() {
		SharedPreferences cfg = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean useAutoSleep = cfg.getBoolean("USE_AUTO_SLEEP", false);

		if (useAutoSleep) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		bPause = false;

		isStartOtherActivity = false;

		// Re-applied on every resume so the flag follows the saved preference after returning from
		// another screen.
		setAutoSleep();
	}

	/**
	 * Dispatches by view id; export and import exceptions propagate to the caller.
	 */
	public void onClick(View v) throws Exception {

		int id = v.getId();

		if (id == R.id.btn_export) {
			onExportDevistList();
		} else if(id == R.id.btn_import) {
			onImportDeviceList();
		}
	}

	public void onClickHeaderSaveSettings(View v) {

		SharedPreferences cfg = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		SharedPreferences.Editor editor = cfg.edit();
		editor.putBoolean("USE_AUDIO", btAudio.isChecked());
		editor.putBoolean("USE_POS_DISPLAY", btPOSDisplay.isChecked());
		// Written as true on every save, regardless of the useWideScr value loaded in onCreate.
		editor.putBoolean("USE_WIDESCR", true);
		editor.putBoolean("USE_AUTO_SLEEP", btAutoSleep.isChecked());
		// Sets the flag, then clears it when auto-sleep is checked, so the window matches the
		// toggle right away.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (btAutoSleep.isChecked())
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Maps the selection back to minutes: index 3 gives "30 ..." and then 30. With no
		// selection the position is -1, get throws, and the catch leaves PREROLL_TIME unchanged.
		try {
			int selIdx = spinner.getSelectedItemPosition();
			String strItemSel = arraylist.get(selIdx);

			String strVal = strItemSel.split(" ")[0];
			int val = Integer.valueOf(strVal).intValue();
			editor.putInt("PREROLL_TIME", val);
			prerollTime = val;
		} catch (Exception ex) {
		}
		// commit writes synchronously, so the values are on disk before the method returns.
		editor.commit();
	}

	/**
	 * Same steps as onClickHeaderSaveSettings; keep the two in step when adding a setting.
	 */
	private void onSave() {
		SharedPreferences cfg = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		SharedPreferences.Editor editor = cfg.edit();
		editor.putBoolean("USE_AUDIO", btAudio.isChecked());
		editor.putBoolean("USE_POS_DISPLAY", btPOSDisplay.isChecked());
		editor.putBoolean("USE_WIDESCR", true);
		editor.putBoolean("USE_AUTO_SLEEP", btAutoSleep.isChecked());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (btAutoSleep.isChecked())
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			int selIdx = spinner.getSelectedItemPosition();
			String strItemSel = arraylist.get(selIdx);

			String strVal = strItemSel.split(" ")[0];
			int val = Integer.valueOf(strVal).intValue();
			editor.putInt("PREROLL_TIME", val);
			prerollTime = val;
		} catch (Exception ex) {
		}
		editor.commit();
	}

	/**
	 * Saves before super.onDestroy, so leaving the screen without pressing save still stores the
	 * toggles and spinner.
	 */
	protected void onDestroy() {
		// 필요한 경우 파라메터 저장
		onSave();

		super.onDestroy();
	}

	protected void showToastMsg(String msg) {

		final Toast mToast;
		// Inflates a custom layout so the toast uses toast_style; it is centred vertically and
		// shifted 50 pixels down.
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.toast_style, null);
		final TextView text = (TextView) layout.findViewById(R.id.msg);
		mToast = new Toast(getApplicationContext());
		text.setText(msg);
		mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(layout);
		mToast.show();
		// A handler of its own cancels the toast after 1 second, which is earlier than LENGTH_SHORT
		// would.
		Handler handler = new Handler();
		// mToast is final so this runnable can capture it and cancel that same toast.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mToast.cancel();
			}
		}, 1 * 1000);
	}
}

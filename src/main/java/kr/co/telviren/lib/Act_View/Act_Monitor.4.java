package kr.co.telviren.lib.Act_View;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fnsys.mprms.lib.FNRelayServer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_Cmd;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Play_Direction;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.lib_Scr_Mode;
import kr.co.telviren.lib.lib_Stream_Pause_Flag;
import kr.co.telviren.lib.network.NetCore;
import kr.co.telviren.lib.source.PacketSource;

public class Act_Monitor extends ParentActivity implements View.OnTouchListener {
	private lib_DeviceInfo connInfo;
	private PacketSource paketSource = null;
	private Dialog progressDialog;
	private int mMonitorMode;
	private AppMain app;
	MultiScrView MultiScrView;

	private int connecttype;
	private String P2PUID;
	private int camCount = 16;
	private int[] mScrCHMask = null;
	public static FNRelayServer mRelay;

	private boolean bSkipAudio = false;

	private AlertDialog alertDialog = null;
	private AlertDialog.Builder alertDialogBuilder = null;

	private Vector<DecodeThread> decodingTask;
	private Handler mUIHandler = new Handler();
	private boolean bPTZMode = false;
	private boolean bDZoomMode = false;
	private lib_Stream_Pause_Flag StreamPauseFlag = new lib_Stream_Pause_Flag();
	private int mnCurPSpeed = 1;
	private boolean bSkipVideo = true;
	private int m_pbLastDate = 0;
	private int m_pbLastTime = 0;
	private int m_pbUnitTime = 0;
	private int vodDirection = lib_Play_Direction.FORWARD;
	private int nReqCnt = 0;
	private int nReqCmd = lib_Cmd.NONE;
	private long globalTime = 0L;
	private long prevGlobalTime = 0L;
	private boolean[] mbInternalPause = null;
	private boolean m_bFastPlay = false;
	private int m_nFirstDate;
	private int m_nFirstTime;
	private int m_nLatestDate;
	private int m_nLatestTime;
	private boolean mbHD_On;
	boolean[] mbDataRecved;
	private boolean mbTwowayAudio_On;
	private boolean m_bQSmode;
	private int mTryConnTime;
	private int m_nTimeout;
	boolean mbOldPushFW;
	private boolean mbPuaseContinue_Ex;
	private boolean mbRecording;

	/**
	 * The static relay is stopped and cleared before the packet source. Any exception from
	 * disconnecting the source or clearing the screens is swallowed.
	 */
	protected void disconnect()
	{
		if (mRelay != null)
		{
			mRelay.stopService(mRelay.mId);
			FNRelayServer.DeinitP2PAgent();
			mRelay = null;
		}

		try {
			if (paketSource != null) {
				paketSource.disconnect();
			}
			MultiScrView.clearScr();

		} catch (Throwable e) {
		}
	}

	/**
	 * Any previous source is disconnected first. If connect() fails, the progress dialog is hidden
	 * and paketSource stays null. The retry counters are reset in either case.
	 */
	protected void connect(boolean isShowProgress)
	{
		if (paketSource != null) {
			paketSource.disconnect();
			paketSource = null;
		}
		if (isShowProgress) {
			mUIHandler.post(new Runnable() {                // 스레드에게 큐(메시지 객체)를 전달
				@Override
				public void run() {
					showProgressiveMsg("Connecting...", true);
				}
			});
		}

		paketSource = new NetCore();
		paketSource.setListener(new SourceCallback());
		if (!paketSource.connect(connInfo)) {
			paketSource.disconnect();
			paketSource = null;
			mUIHandler.post(new Runnable() {                // 스레드에게 큐(메시지 객체)를 전달
				@Override
				public void run() {
					showProgressiveMsg("", false);
				}
			});
		}
		mTryConnTime = 0;
		m_nTimeout = -1;
	}

	/**
	 * The dialog is created once on first use and reused afterwards. Showing and hiding are
	 * skipped when already in that state.
	 */
	public void showProgressiveMsg(String msg, boolean visible) {
		try {
			if (progressDialog == null) {
				progressDialog = new Dialog(Act_Monitor.this, R.style.NewDialog);
				ProgressBar pb = new ProgressBar(Act_Monitor.this);
				progressDialog.addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (visible) {
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			progressDialog.dismiss();
		}
	}

	/**
	 * nCH must be a valid index into mbInternalPause.
	 */
	public void setInternalPauseContinue(int nCH, boolean bPause)
	{
		mbInternalPause[nCH] = bPause;
	}

	public void onClickChangePlayMode(View v) {
		if (MultiScrView == null || MultiScrView.mScrMode == null)
			return;

		// Switching between live and VOD is refused while recording.
		if(mbRecording)
		{
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}

		if (mMonitorMode == lib_Play_Mode.LIVEMODE) {
			sleep(300);
			mMonitorMode = lib_Play_Mode.VODMODE;//VOD모드로 바꾼다.
			initUI();

			getOpenCHMask();

			paketSource.requestCHClose(mScrCHMask);

			// m_pbLastDate is yyyyMMdd, m_pbLastTime is HHmmss
			Calendar cal = Calendar.getInstance();
			// clear() drops the current millisecond and other fields, so only the parsed values
			// remain.
			cal.clear();
			// Rebuilds the packed stamps: yyyyMMdd is split into year, month and day, and HHmmss
			// into hour, minute and second. Calendar months are zero-based, hence the minus one.
			// For example, 143005 gives 14, 30 and 5.
			cal.set(m_pbLastDate / 10000, (m_pbLastDate % 10000) / 100 - 1, ((m_pbLastDate % 10000) % 100), m_pbLastTime / 10000, (m_pbLastTime % 10000) / 100, (m_pbLastTime % 10000) % 100);

			// step back by the preroll time (minutes) before starting playback
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The preroll is in minutes, defaulting to 5, and is negated so add() moves backwards.
			// For example, 14:30:05 becomes 14:25:05. Calendar carries the change into the day,
			// month and year when needed.
			int min = prefs.getInt("PREROLL_TIME", 5) * -1;
			cal.add(Calendar.MINUTE, min);

			bSkipVideo = true;
			clearBufferAll();
			// Wakes every thread waiting on StreamPauseFlag with isContinue set, so none stays
			// blocked across the channel reopen.
			synchronized (StreamPauseFlag) {
				StreamPauseFlag.isContinue = true;
				StreamPauseFlag.notifyAll();
			}
			try {
				bSkipAudio = true;
				onStopAudio();
				
				if(mbTwowayAudio_On)
				{
			    	mbTwowayAudio_On = false;
			    	findViewById(R.id.live_func_talkback).setSelected(false);
			    	onTWOWAY_OnOff(false);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Packs the result back into the same formats, for example 14*10000 + 25*100 + 5 =
			// 142505.
			m_pbLastDate = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
			m_pbLastTime = cal.get(Calendar.HOUR_OF_DAY) * 10000 + cal.get(Calendar.MINUTE) * 100 + cal.get(Calendar.SECOND);
			globalTime = 0;
			prevGlobalTime = 0;

			// The expected reply count and command are recorded before the open request is sent.
			nReqCnt = openCHNum(mScrCHMask);
			nReqCmd = lib_Cmd.CHOPEN;

			int mMode = 11;
			// Starts at 11 and falls back to 1 when the source lacks VOD dual stream, or when
			// fewer than two screens are shown with HD on.
			if (!paketSource.CanVODDualStream() || (getScrModeNum(MultiScrView.mScrMode) < 2 && mbHD_On)) {
				mMode = 1;
			}
			 boolean isMultiSync = (paketSource.IsVODMultiSync() && mMonitorMode == lib_Play_Mode.VODMODE) ? true : false;

			if (isMultiSync) {

				// Counts channels whose mask entry is exactly 1. This count goes with the mask to
				// requestCHOpen_Ex.
				int totalCnt = 0;
				for (int i = 0; i < camCount; i++) {
					if (mScrCHMask[i] == 1)
						totalCnt++;
				}
				// The flag ensures requestPauseContinue_Ex(true) is sent only while it is false.
				// Nothing in this class resets it.
				if (mbPuaseContinue_Ex == false) {
					paketSource.requestPauseContinue_Ex(true);
					mbPuaseContinue_Ex = true;
				}
				paketSource.requestCHOpen_Ex(mScrCHMask, totalCnt, mMode, m_pbLastDate, m_pbLastTime, getScrModeNum(MultiScrView.mScrMode));
			} else {
				paketSource.requestCHOpen(mScrCHMask, mMode, m_pbLastDate, m_pbLastTime, getScrModeNum(MultiScrView.mScrMode));
			}

			// After a mode switch, every decoder is paused, whatever the mask holds.
			for (int i = 0; i < camCount; i++) {
				if (decodingTask != null) {
					DecodeThread task = decodingTask.get(i);
					task.mIsNodata = false;                    
					if (task.isPaused() == false) {
						task.onPause();
					}
				}
			}
			Arrays.fill(mbDataRecved, false);
			// Leaving PTZ here switches the view into digital zoom mode.
			if (bPTZMode) {
				findViewById(R.id.live_func_ptz).setSelected(false);
				bPTZMode = false;
				bDZoomMode = true;
			}

			mnCurPSpeed = 1;
			vodDirection = lib_Play_Direction.FORWARD;
			m_pbUnitTime = 0;
			m_bFastPlay = false;

			if (mMonitorMode == lib_Play_Mode.VODMODE)//VOD 모드일때
			{
				setPlayCtrlBtn();
			}
		} else {
			bSkipVideo = true;
			mMonitorMode = lib_Play_Mode.LIVEMODE;
			initUI();

			getOpenCHMask();
			paketSource.requestCHClose(mScrCHMask);
			clearBufferAll();
			synchronized (StreamPauseFlag) {
				StreamPauseFlag.isContinue = true;
				StreamPauseFlag.notifyAll();
			}
			try {
				bSkipAudio = true;
				onStopAudio();
			} catch (Exception e) {
				e.printStackTrace();
			}

			globalTime = 0;
			prevGlobalTime = 0;

			nReqCnt = openCHNum(mScrCHMask);
			nReqCmd = lib_Cmd.CHOPEN;

			int mMode = 0;
			if (paketSource.CanDualStream()) {
				if (getScrModeNum(MultiScrView.mScrMode) >= 2 || !mbHD_On) {
					mMode = 10;
				} else {
					mMode = 0;
				}
			}
			paketSource.requestCHOpen(mScrCHMask, mMode, m_pbLastDate, m_pbLastTime, getScrModeNum(MultiScrView.mScrMode));

			for (int i = 0; i < camCount; i++) {
				if (decodingTask != null) {
					DecodeThread task = decodingTask.get(i);
					task.mIsNodata = false;                    
					if (task.isPaused() == false) {
						task.onPause();
					}
				}
			}
			Arrays.fill(mbDataRecved, false);

			mnCurPSpeed = 1;
			vodDirection = lib_Play_Direction.FORWARD;
			m_pbUnitTime = 0;
		}
	}

	/**
	 * Bounds are inclusive. Packed yyyyMMdd and HHmmss values order like the times they encode, so
	 * plain int comparison works. Time is checked only on the first and latest dates.
	 */
	public boolean checkAvailableTime(int date, int time) {
		if (date < m_nFirstDate)
			return false;
		if (date > m_nLatestDate)
			return false;

		if (date == m_nFirstDate && time < m_nFirstTime)
			return false;

		if (date == m_nLatestDate && time > m_nLatestTime)
			return false;

		return true;
	}

	/**
	 * min may be negative to jump backwards. An out-of-range target only shows a toast and leaves
	 * playback untouched.
	 */
	public void onQuickSearch(int min) {

		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(m_pbLastDate / 10000, (m_pbLastDate % 10000) / 100 - 1, ((m_pbLastDate % 10000) % 100), m_pbLastTime / 10000, (m_pbLastTime % 10000) / 100, (m_pbLastTime % 10000) % 100);
		cal.add(Calendar.MINUTE, min);

		int tmpdate = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
		int timePer10min = cal.get(Calendar.HOUR_OF_DAY) * 10000 + cal.get(Calendar.MINUTE) * 100 + cal.get(Calendar.SECOND);

		// The range check comes before requestCHClose, so a rejected jump never closes the open
		// channels.
		if (checkAvailableTime(tmpdate, timePer10min) == false) {
			showToastMsg(this.getString(R.string.fail_out_of_range));
			return;
		}
		getOpenCHMask();

		paketSource.requestCHClose(mScrCHMask);

		bSkipVideo = true;
		clearBufferAll();
		synchronized (StreamPauseFlag) {
			StreamPauseFlag.isContinue = true;
			StreamPauseFlag.notifyAll();
		}
		try {
			bSkipAudio = true;
			onStopAudio();
		} catch (Exception e) {
			e.printStackTrace();
		}

		m_pbLastDate = tmpdate;
		m_pbLastTime = timePer10min;

		globalTime = 0;
		prevGlobalTime = 0;
		nReqCnt = openCHNum(mScrCHMask);
		nReqCmd = lib_Cmd.CHOPEN;

		int mMode = 11;
		if (mMonitorMode == lib_Play_Mode.LIVEMODE)
			mMode = 10;
		// Live starts at 10 and VOD at 11. Subtracting 10 gives 0 or 1 when the matching
		// dual-stream capability is missing, or when a single screen is shown with HD on.
		if (!(mMonitorMode == lib_Play_Mode.LIVEMODE ? paketSource.CanDualStream() : paketSource.CanVODDualStream()) || (getScrModeNum(MultiScrView.mScrMode) < 2 && mbHD_On)) {
			mMode -= 10;
		}

		 boolean isMultiSync = (paketSource.IsVODMultiSync() && mMonitorMode == lib_Play_Mode.VODMODE) ? true : false;

		 if (isMultiSync) {

			 int totalCnt = 0;
			 for (int i = 0; i < camCount; i++) {
				 if (mScrCHMask[i] == 1)
					totalCnt++;
			 }
			
			 if (mbPuaseContinue_Ex == false) {
				 paketSource.requestPauseContinue_Ex(true);
				 mbPuaseContinue_Ex = true;
			 }
			
			 paketSource.requestCHOpen_Ex(mScrCHMask, totalCnt, mMode, this.m_pbLastDate, this.m_pbLastTime, getScrModeNum(MultiScrView.mScrMode));
		 } else {
			 paketSource.requestCHOpen(mScrCHMask, mMode, m_pbLastDate, m_pbLastTime, getScrModeNum(MultiScrView.mScrMode));
		 }


		// Decoders for channels in the mask are resumed and all others paused.
		for (int i = 0; i < camCount; i++) {
			if (mScrCHMask[i] == 1) {
				if (decodingTask != null) {
					DecodeThread task = decodingTask.get(i);
					task.mIsNodata = false;                    
					if (task.isPaused()) {
						task.onResume();
					}
				}
			} else {
				if (decodingTask != null) {
					DecodeThread task = decodingTask.get(i);
					task.mIsNodata = false;                    
					if (task.isPaused() == false) {
						task.onPause();
					}
				}
			}
		}
		Arrays.fill(mbDataRecved, false);

		mnCurPSpeed = 1;
		vodDirection = lib_Play_Direction.FORWARD;
		m_pbUnitTime = 0;

		m_bFastPlay = false;
		m_bQSmode = true;
		setPlayCtrlBtn();
	}

	public void onSetAttachDetach(final ToggleButton v) {

		if (paketSource != null) {
			
			boolean bAttached = v.isChecked();
			String p2pString;
			// P2P connections identify the site by UID. Other connections use "ip:port|userID".
			if (connInfo.p2pType == 1 || connecttype == 2)

				p2pString = P2PUID;
			else
				p2pString = connInfo.siteIP + ":" + connInfo.sitePort + "|" + connInfo.userID;
			

			if (bAttached) {
				paketSource.Attach_MyPhone(p2pString, app.getDeviceID());
			} else {
				paketSource.Detach_MyPhone(app.getDeviceID());
			}
		}
		
		// The toggle is disabled for 2.5 s after each press. Timer runs on its own thread, so
		// re-enabling is posted back to the UI thread.
		v.setEnabled(false);
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
						
					}
				});
			}
		};
		timer.schedule(task, 2500);

	}

	public void onDeviceDetach_All(final View v) {
		if (paketSource != null) {
			try {
				if (alertDialog != null)
					alertDialog = null;
				if (alertDialogBuilder != null)
					alertDialogBuilder = null;

				alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDlgStyle);

				alertDialogBuilder.setCancelable(true);
				alertDialog = alertDialogBuilder.setMessage(getString(R.string.msg_detach_all)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						paketSource.requestDevice_Detach_All();

						
						alertDialog.dismiss();
						alertDialog = null;
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						alertDialog.dismiss();
						alertDialog = null;
					}
				}).show();
			} catch (Exception e) {

			}
		}
		// The button is disabled for 2 s even when no dialog was shown.
		v.setEnabled(false);
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
						
					}
				});
			}
		};
		timer.schedule(task, 2000);
	}

	protected void setUI_PushNoti(boolean show) {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mMonitorMode == lib_Play_Mode.LIVEMODE) {
				if (show) {
					findViewById(R.id.layout_push).setVisibility(View.VISIBLE);
					if (connInfo != null) {
						// Detach-all is offered only when mbOldPushFW is false and the user ID is
						// "admin" or "ADMIN".
						if (!mbOldPushFW && (connInfo.userID.equals("admin") || connInfo.userID.equals("ADMIN")))
							findViewById(R.id.detach_all).setVisibility(View.VISIBLE);
						else
							findViewById(R.id.detach_all).setVisibility(View.GONE);
					}
				} else {
					findViewById(R.id.layout_push).setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.layout_push).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.layout_push).setVisibility(View.GONE);
		}
	}

	protected void showToastMsg(String msg) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_style, null);
		TextView tv = (TextView) layout.findViewById(R.id.msg);

		Toast toast = new Toast(getApplicationContext());
		tv.setText(msg);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 80);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * A null mode, or one not listed below, counts as 4 screens.
	 */
	protected int getScrModeNum(lib_Scr_Mode mode) {
		int modeNum = 4;
		if (mode == null)
			return modeNum;
		switch (mode) {
			case SCR1:
				modeNum = 1;
				break;
			case SCR2:
				modeNum = 2;
				break;
			case SCR6:
				modeNum = 6;
				break;
			case SCR8:
				modeNum = 8;
				break;
			case SCR9:
				modeNum = 9;
				break;
			case SCR10:
				modeNum = 10;
				break;
			case SCR13:
				modeNum = 13;
				break;
			case SCR16:
				modeNum = 16;
				break;
		}
		return modeNum;
	}

	/**
	 * Page number = ceil((mFirstScrNo + 1) / scrmode), so scrmode must be above zero. For example,
	 * mFirstScrNo 4 with scrmode 4 gives 5/4 = 1, plus 1 for the remainder, which is 2.
	 */
	protected int getscrpage(int scrmode) {
		int off = 0;
		off = (MultiScrView.mFirstScrNo + 1) / scrmode;
		if ((MultiScrView.mFirstScrNo + 1) % scrmode != 0)
			off++;
		return off;
	}

	/**
	 * mode 1 registers an MP4 video, mode 0 a PNG image, and any other mode returns null without
	 * inserting. DATE_ADDED is in seconds.
	 */
	public static Uri addVideoToGallery(Context context, String filepath, String width, String height, int mode) {
		if (mode == 1) {
			ContentValues values = new ContentValues(8);
			values.put(Video.Media.TITLE, "MV3000");
			values.put(Video.Media.DESCRIPTION, "MV3000_mp4");
			values.put(Video.Media.ARTIST, "MV3000");
			values.put(Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
			values.put(Video.Media.MIME_TYPE, "video/mp4");
			values.put(Video.Media.DATA, filepath);
			values.put(Video.Media.RESOLUTION, width + "x" + height);
			values.put(Video.Media.DURATION, retriveVideoDurationMs(filepath));
			return context.getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, values);
		} else if (mode == 0) {
			ContentValues values = new ContentValues();
			values.put(Images.Media.TITLE, "MV3000");
			values.put(Images.Media.DESCRIPTION, "MV3000_png");
			values.put(Images.ImageColumns.MIME_TYPE, "image/png");
			values.put(Images.ImageColumns.DATA, filepath);
			values.put(Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
			return context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);

		}

		return null;
	}

}

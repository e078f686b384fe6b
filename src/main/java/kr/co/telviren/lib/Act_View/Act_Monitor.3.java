package kr.co.telviren.lib.Act_View;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.lib_Result_Code;
import kr.co.telviren.lib.lib_Scr_Mode;
import kr.co.telviren.lib.source.PacketSource;

public class Act_Monitor extends ParentActivity implements View.OnTouchListener {


	MultiScrView MultiScrView;

	Handler fadeOut_txtRecHandler;

	private int mMonitorMode;

	private PacketSource paketSource = null;

	private int prev_W = 0;
	private int prev_H = 0;

	private boolean bSkipAudio = false;

	private int camCount = 16;

	private Handler mUIHandler = new Handler();

	private int mnCurPSpeed = 1;

	TextView TimeTable;
	TextView page_display;

	private boolean mbOSD_On;
	private boolean mbHD_On;

	private boolean mbCaptureSaving;

	private boolean bFullMode = false;
	private int m_pbLastDate = 0;
	private int m_pbLastTime = 0;
	lib_Scr_Mode prevScrMode = lib_Scr_Mode.SCR4;
	lib_Scr_Mode curScrMode = lib_Scr_Mode.SCR4;
	int prevFirstScrNo = -1;
	int prevFocusScrNo = -1;

	private boolean bUserDisconn = false;

	private AlertDialog dlgDateTimePicker = null;

	private Bitmap bmpCHLogo = null;
	private boolean bUseOriginalRatio = true;
	private int mnEventConn = 0;

	boolean bRunFade_txtRecCtrl;

	public void onBackPressed() {
		bUserDisconn = true;
		bSkipAudio = true;
		if(MultiScrView != null)
			MultiScrView.terminate = true;
		this.onStopAudio();
		Intent intent = new Intent();
		if (bUserDisconn){
			intent.putExtra("value", lib_Result_Code.Act_User_Fin);
			setResult(lib_Result_Code.Act_User_Fin, intent);
		}else{
			intent.putExtra("value", lib_Result_Code.Act_Fin);
			setResult(lib_Result_Code.Act_Fin, intent);
		}
		finish();
		super.onBackPressed();
	}
	public void setFullScrMode(boolean bOnlyVideo){
		ViewGroup.LayoutParams params  = MultiScrView.getLayoutParams();
		if(bFullMode){
			hideStatusBar(true);
			if(prev_W == 0){
				prev_W = MultiScrView.getWidth();
				prev_H = MultiScrView.getHeight();
			}

			WindowManager wm = getWindowManager();
	        Display disp = wm.getDefaultDisplay();
	        int w = disp.getWidth();
	        int h = disp.getHeight();
	        
			params.width  = w;
			params.height = h;
			MultiScrView.setLayoutParams(params);
			if(mMonitorMode == lib_Play_Mode.LIVEMODE){
				if(!findViewById(R.id.layout_land_footer_live).isShown())
					findViewById(R.id.layout_land_footer_live).setVisibility(View.VISIBLE);
				Layout_Land_Sliding(findViewById(R.id.layout_land_footer_live), false);
			} else {
				if(!findViewById(R.id.layout_land_footer_vod).isShown())
					findViewById(R.id.layout_land_footer_vod).setVisibility(View.VISIBLE);
				Layout_Land_Sliding(findViewById(R.id.layout_land_footer_vod), false);
			}
		} else {
			hideStatusBar(false);
			initUI();
			if(prev_W > 0) {
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					
					params.width  = 0;
					params.height = prev_H;
				}
			}
			MultiScrView.setLayoutParams(params);
			
		}
	}

	@SuppressWarnings("deprecation")
	public void onClickHeaderList(View v) {
		if (mnEventConn != 1){
			bUserDisconn = true;
			bSkipAudio = true;
			if(MultiScrView != null)
				MultiScrView.terminate = true;
			sleep(30);

			this.onStopAudio();
			Intent intent = new Intent();
			if (bUserDisconn){
				intent.putExtra("value", lib_Result_Code.Act_User_Fin);
				setResult(lib_Result_Code.Act_User_Fin, intent);
			}else{
				intent.putExtra("value", lib_Result_Code.Act_Fin);
				setResult(lib_Result_Code.Act_Fin, intent);
			}
		}
		finish();
	}

	boolean mbPortFull;
	boolean mbChangeLayout;
	// Switches between the normal and the full portrait layout and rebuilds the video view.
	public void onClickHeaderChangeLayout(View v) {
		
		if (null == mUIHandler) return;
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) return;
		
		mbPortFull = !(mbPortFull);
		clearBufferAll();

		for (int idx = 0; idx < camCount; idx++) {
			if (decodingTask != null) {
				Act_Monitor.DecodeThread threadNw = decodingTask.get(idx);
				threadNw.mIsNodata = false;
				if (!threadNw.isPaused()) {
					threadNw.onPause();
				}
			}
		}

		// setContentView and the view rebuild run through the UI handler so they happen on the UI
		// thread, after the decoders have been paused.
		mUIHandler.post(new Runnable() {
				public void run() {
					// The old surface is released before setContentView replaces the layout that
					// holds it.
					MultiScrView.surfaceDestroyed(MultiScrView.getHolder());
					if(mbPortFull) {
						setContentView(R.layout.actx_monitor_port_full);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						setContentView(R.layout.actx_monitor_port);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						
						page_display = (TextView) findViewById(R.id.page_display);

						if(dlgDateTimePicker != null) {
							try{
								if(dlgDateTimePicker.isShowing())		dlgDateTimePicker.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							dlgDateTimePicker = null;
						}

						if(mMonitorMode == lib_Play_Mode.VODMODE) 
							setPlayCtrlBtn();
					}
					TimeTable = (TextView) findViewById(R.id.Txt_GlobalTime);
					TimeTable.setVisibility(View.VISIBLE);
					TimeTable.setTextColor(Color.rgb(230, 230, 230));

					TimeTable.postInvalidate();


					mbChangeLayout = true;
					MultiScrView = null;
					// From here on the field points at the view in the newly inflated layout, not
					// the one that was destroyed.
					MultiScrView = (MultiScrView)findViewById(R.id.MultiScrView);

					synchronized (MultiScrView) {
						MultiScrView.setPortFull(mbPortFull);
						MultiScrView.setMaxCh(camCount);
						MultiScrView.setLogoImage(bmpCHLogo);
					}

					// Full portrait always uses the two-screen mode. Normal portrait keeps
					// single-screen mode only if it was already active; otherwise it resets to
					// four screens starting at screen 0.
					if (mbPortFull) {
						MultiScrView.mScrMode = lib_Scr_Mode.SCR2;
						MultiScrView.mPrevScrMode = lib_Scr_Mode.SCR2;
						MultiScrView.mFirstScrNo = prevFirstScrNo;
						MultiScrView.mFocusScrNo = prevFocusScrNo;
						prevScrMode = lib_Scr_Mode.SCR2;
						MultiScrView.InitMultiView(prevScrMode, prevScrMode,
								prevFirstScrNo, prevFocusScrNo);
					} else {
						if (curScrMode != lib_Scr_Mode.SCR1){
							MultiScrView.mScrMode = lib_Scr_Mode.SCR4;
							MultiScrView.mPrevScrMode = lib_Scr_Mode.SCR4;
							MultiScrView.mFirstScrNo = 0;
							MultiScrView.mFocusScrNo = 0;
							prevFirstScrNo = 0;
							prevFocusScrNo = 0;
							prevScrMode = lib_Scr_Mode.SCR4;
						}else {
							MultiScrView.mScrMode = curScrMode;
							MultiScrView.mPrevScrMode = prevScrMode;
							MultiScrView.mFirstScrNo = prevFirstScrNo;
							MultiScrView.mFocusScrNo = prevFocusScrNo;
							prevScrMode = lib_Scr_Mode.SCR1;
						}
						MultiScrView.InitMultiView(prevScrMode, prevScrMode,
								prevFirstScrNo, prevFocusScrNo);
					}

					// The original aspect ratio applies only to one screen in normal portrait;
					// every other case stretches.
					if (prevScrMode == lib_Scr_Mode.SCR1) {
						if(!mbPortFull)
							MultiScrView.setOrg_ratio(bUseOriginalRatio);
						else
							MultiScrView.setOrg_ratio(false);
					} else {
						MultiScrView.setOrg_ratio(false);
					}
					if (null == MultiScrView) return;
					initUI();
					setFullScrMode(false);
					checkUI();

					SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor ed = sPref.edit();
					ed.putBoolean("PORT_FULL_MODE", mbPortFull);
					// commit() writes synchronously, so the layout choice is stored before the
					// runnable ends.
					ed.commit();
				}
		});
	}

	public void onHD_OnOff(View v){
		// While recording, the toggle is set back to the stored HD state so the button does not
		// show a change that was refused.
		if(mbRecording) {
			this.showToastMsg(getString(R.string.msg_inuse_rec));
			((ToggleButton)findViewById(R.id.togg_hiresol)).setChecked(mbHD_On);
			return;
		}
		
		setHDDisplay(((ToggleButton)findViewById(R.id.togg_hiresol)).isChecked());
		// Reopens the channels at the last playback date and time so the new resolution takes
		// effect.
		openCH(m_pbLastDate, m_pbLastTime);
	}
	private void setHDDisplay(boolean bOnoff){
		mbHD_On	= bOnoff;
		
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor ed = sPref.edit();
		ed.putBoolean("USE_HIQ", bOnoff);
		ed.commit();
	}
	
	private void onTWOWAY_OnOff(boolean bOnOff){
		
			if(this.paketSource != null){
				paketSource.requestTalkbackOnOff(bOnOff);
				
			}
	}

	public void onScreenCapture(){

		// Capture only works with a single screen. The clock text is passed along as the label for
		// the image.
		if (MultiScrView.mScrMode == lib_Scr_Mode.SCR1) {
			mbCaptureSaving = true;
			MultiScrView.screenCapture(TimeTable.getText().toString());
		}
	}

	public void onOSD_OnOff(View v) {
		mbOSD_On = ((ToggleButton)findViewById(R.id.togg_osd)).isChecked();
	}

	public void onClickSetPush(View v) {
		onSetAttachDetach((ToggleButton) findViewById(R.id.togg_setpush));
		
	}

	
	// Quick search: shifts the playback position by the minutes of the pressed button.
	public void onClickQS(View v) {
		if(mbRecording) {
			this.showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}
		int minute = 0;

		int id = v.getId();
		// Offsets are in minutes, so a day is 24 * 60 = 1440. Any other id gives 0.
		if (id == R.id.prev_day) {
			minute = -1440;
		} else if (id == R.id.prev_hour) {
			minute = -60;
		} else if (id == R.id.prev_min) {
			minute = -1;
		} else if (id == R.id.next_day) {
			minute = 1440;
		} else if (id == R.id.next_hour) {
			minute = 60;
		} else if (id == R.id.next_min) {
			minute = 1;
		}

		onQuickSearch(minute);
	}

	private Vector<DecodeThread> decodingTask;
	
	
	private boolean mbRecording;
	private boolean mb_user_RecStop;

	private TimerTask mBlinkTimerTask;
	private Timer blinkTimer;
	
	public void onClickRec(View v) {
			// Recording during VOD is refused unless playback runs at normal speed (1).
			if(mMonitorMode == lib_Play_Mode.VODMODE && mnCurPSpeed != 1) {
				this.showToastMsg(getString(R.string.msg_cannot_rec));
				mbRecording = false;
				return;
			}
		try {
			// Only the decoder of the focused screen records. An index error or missing thread
			// falls into the catch below and clears mbRecording.
			int focusCH = MultiScrView.mFocusScrNo;
			DecodeThread thread = decodingTask.get(focusCH);
			if(!thread.IsRec()) {
				this.findViewById(R.id.btn_rec).setSelected(true);
				thread.StartRec();
				TextView tv = (TextView) findViewById(R.id.txt_Status);
				tv.setVisibility(View.VISIBLE);
				tv.setText(getString(R.string.txt_start_rec));
				view_hide_TxtRec(findViewById(R.id.txt_Status),1000);
				mbRecording = true;
				RecTextBlinkTimer();
			} else {
				this.findViewById(R.id.btn_rec).setSelected(false);
				thread.StopRec();
				TextView tv = (TextView) findViewById(R.id.txt_Status);
				tv.setVisibility(View.VISIBLE);
				tv.setText(getString(R.string.txt_end_rec));
				view_hide_TxtRec(findViewById(R.id.txt_Status),1000);
				mbRecording = false;
				mb_user_RecStop = true;
				stopRecTimer();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mbRecording = false;
		}

	}

	TextView tRecOSD;
	// Blinks the recording indicator every 500 ms.
	private void RecTextBlinkTimer() {
		tRecOSD = (TextView) findViewById(R.id.osd_rec);
		tRecOSD.setVisibility(View.VISIBLE);

		// An existing Timer is reused, so each call adds another task to it.
		if (null == blinkTimer) {
			blinkTimer = new Timer();
		}

		mBlinkTimerTask = new TimerTask() {
			@Override
			public void run() {

				// TimerTask runs on the Timer's own thread, so the view update is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
						public void run() {
							if (tRecOSD.length() == 0) {
								tRecOSD.setText("[\u25cf REC]");
							} else {
								tRecOSD.setText("");
							}
							tRecOSD.postInvalidate();
						}
				});
			}
		};
		blinkTimer.schedule(mBlinkTimerTask, 500, 500);
	}

	/**
	 * The Timer itself is cancelled and set to null because a cancelled Timer cannot schedule
	 * again; RecTextBlinkTimer then builds a new one.
	 */
	private void stopRecTimer() {
		if (mBlinkTimerTask != null)
			mBlinkTimerTask.cancel();
		if (blinkTimer != null)
			blinkTimer.cancel();
		blinkTimer = null;
		mBlinkTimerTask = null;
		tRecOSD.setVisibility(View.INVISIBLE);

	}
	
	/**
	 * Stops recording on the focused channel without a button press, so mb_user_RecStop is cleared
	 * rather than set.
	 */
	public void onRecordingStop() {
		int focusCH = MultiScrView.mFocusScrNo;
		DecodeThread thread = decodingTask.get(focusCH);
		findViewById(R.id.btn_rec).setSelected(false);
		thread.StopRec();
		// Removes the pending fade-out of the status text so a scheduled hide does not run after
		// the stop.
		if(bRunFade_txtRecCtrl){ 
			fadeOut_txtRecHandler.removeCallbacksAndMessages(null);
			bRunFade_txtRecCtrl = false;
		}
		mbRecording = false;
		mb_user_RecStop = false;
		stopRecTimer();
	}
}

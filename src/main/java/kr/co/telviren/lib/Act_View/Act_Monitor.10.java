package kr.co.telviren.lib.Act_View;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.lib_Scr_Mode;

public class Act_Monitor extends ParentActivity implements  View.OnTouchListener 
{
	/**
	 * Shared by all instances; Layout_Land_Sliding overwrites it with the measured footer height
	 * whenever that height is above 0.
	 */
	static int MOVE_TIMETABLE = 160;
	MultiScrView MultiScrView;
	private lib_DeviceInfo connInfo;
	private int mMonitorMode;
	private boolean bPTZMode = false;
	private boolean bDZoomMode = false;
	private boolean bScrMode = false;
	private int mnCurPSpeed = 1;
	private boolean bFullMode = false;

	private boolean mbShowFunctBar = true;
	private boolean mbShowQSBar = false;
	private boolean m_bUIDrawing = false;

	private int curPushStatus = 0;
	TextView TimeTable;
	private boolean mbOSD_On;
	private boolean mbHD_On;
	private boolean mbUseIFrameView;
	private boolean mbTwowayAudio_On;
	private boolean m_bQSmode;
	boolean mbPortFull;

	/**
	 * Fades a view out and sets it GONE only when the animation ends; a view not on screen is not
	 * animated but is still brought to front.
	 */
	public void fadeoutRec(final View vData, int interval)
	{
		Animation anim_fadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.fade_out);
		anim_fadeout.setDuration(interval);
		try {
			if(vData.isShown())
			{
				anim_fadeout.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						vData.setVisibility(View.GONE);
					}
				});
				vData.startAnimation(anim_fadeout);
			}
			vData.bringToFront();
			vData.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Each animate() call returns the same ViewPropertyAnimator for the view, so the duration and
	 * delay set after the translation apply to it; interval 0 with delay 0 makes the move instant.
	 */
	public void move_Y(View Data, boolean show, int distance, int interval , int delay)
	{
		try {
			if(show)
			{
				Data.animate().translationY(0).withLayer(); 
				Data.animate().setDuration(interval);
				Data.animate().setStartDelay(delay);
			}else
			{
				Data.animate().translationY(distance).withLayer();
				Data.animate().setDuration(interval);
				Data.animate().setStartDelay(delay);
			}
			Data.bringToFront();
			Data.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}


	}	

	/**
	 * Same as move_Y on both axes, without bringing the view to front.
	 */
	public void move_View(final View vData, boolean show, int distacne_X, int distance_Y, int interval, int delay)
	{
		try {
			if(show)
			{
				vData.animate().translationX(0).withLayer();
				vData.animate().translationY(0).withLayer();	
				vData.animate().setDuration(interval);
				vData.animate().setStartDelay(delay);
			}else
			{	
				vData.animate().translationX(distacne_X).withLayer();
				vData.animate().translationY(distance_Y).withLayer();
				vData.animate().setDuration(interval);
				vData.animate().setStartDelay(delay);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Layout_Port_Sliding(View data, boolean show)
	{
		try {
			Animation slide_down = null;
			slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.slide_down);
			Animation slide_up = null;
			slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.slide_up);

			if(show)
			{
				// isShown also checks ancestors, so a view that is VISIBLE under a hidden parent
				// is animated in again.
				if(!data.isShown())
				{
					data.startAnimation(slide_up);
					data.setVisibility(View.VISIBLE);
				}
			}else
			{		
				if(data.isShown())
				{
					// INVISIBLE is set before the slide-down starts; the parent still draws a
					// child while an animation is attached, so the slide plays and the footer
					// keeps its layout space afterwards.
					data.setVisibility(View.INVISIBLE);
					data.startAnimation(slide_down);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void Layout_Land_Sliding(View data, boolean show) 
	{
		try {

			Animation slide_down = null;
			slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.slide_land_down);
			Animation slide_up = null;
			slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.slide_land_up);


			if (show) {
				// This method checks the view's own visibility rather than isShown, and it keeps
				// mbShowFunctBar in step with the footer.
				if (data.getVisibility() == View.INVISIBLE || data.getVisibility() == View.GONE) {
					data.startAnimation(slide_up);
					data.setVisibility(View.VISIBLE);
					mbShowFunctBar = true;

					// Height is 0 before the first layout pass, so MOVE_TIMETABLE keeps its last
					// measured value or the default of 160.
					float f = data.getHeight();
					if(f > 0){
						MOVE_TIMETABLE = (int)f;
					}

					int nMoveY = MOVE_TIMETABLE;
					// In VOD without the quick-search bar the time table rises two thirds of the
					// footer height, e.g. a 150 px footer moves it up 100 px.
					if(mMonitorMode == lib_Play_Mode.VODMODE && !mbShowQSBar)
						nMoveY = MOVE_TIMETABLE*2/3;

					// A negative distance lifts the time table above the landscape footer; hiding
					// the footer moves it back to 0.
					move_Y(TimeTable, false, - nMoveY, 0, 0);
				}
			} else {
				if (data.getVisibility() == View.VISIBLE) {
					data.getHeight();
					mbShowFunctBar = false;
					data.startAnimation(slide_down);
					data.setVisibility(View.INVISIBLE);

					move_Y(TimeTable, false, 0, 0, 0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the controls for the current mode, orientation and screen layout. Returns early
	 * until a first screen number is set.
	 */
	public void checkUI() {

			if(MultiScrView == null)
				return;

			if(MultiScrView.mFirstScrNo < 0)
				return;

			// mFirstScrNo is only checked to be non-negative before indexing mView.
			MultiScrView.mView[MultiScrView.mFirstScrNo].SetDataReady(true);
			clearPos();

			if(!bFullMode){

				TextView tvTitle = (TextView) findViewById(R.id.header_title);
				tvTitle.setEllipsize(TextUtils.TruncateAt.END); 

				if(connInfo!=null)
					tvTitle.setText(connInfo.siteName);
			} 

			// The portrait full-screen path only swaps the footers and the speed label, then
			// always returns.
			if (mbPortFull == true) {
				if (mMonitorMode == lib_Play_Mode.LIVEMODE) {
					LinearLayout footer_vod = (LinearLayout) findViewById(R.id.layout_port_footer_sub);
					if(footer_vod != null)
						footer_vod.setVisibility(View.GONE);

					TextView tvPSpeed = (TextView) findViewById(R.id.txt_CurPlaySpeed);
					if(tvPSpeed != null)
						tvPSpeed.setVisibility(View.GONE);

					LinearLayout footer_live = (LinearLayout) findViewById(R.id.livefunction);
					if(footer_live != null)
						footer_live.setVisibility(View.VISIBLE);
					Button btn2Scr = (Button) findViewById(R.id.func_2screen);
					Button btn8Scr = (Button) findViewById(R.id.func_8screen);

					if(btn2Scr == null || btn8Scr == null)
						return;

					btn2Scr.setEnabled(false);
					btn8Scr.setEnabled(false);
					// Below 12 channels only the 2-screen button comes back; from 12 up the
					// 8-screen button is enabled too.
					if (connInfo.chMax < 12) {	
						findViewById(R.id.func_2screen).setEnabled(true);

					}else {		
						findViewById(R.id.func_2screen).setEnabled(true);
						findViewById(R.id.func_8screen).setEnabled(true);
					}
					((Button)findViewById(R.id.live_func_gotovod)).setText(getString(R.string.bt_live_gotovod));
					move_Y(TimeTable, false,  0, 0, 0);

				} else {
					LinearLayout footer_vod = (LinearLayout) findViewById(R.id.layout_port_footer_sub);
					if(footer_vod != null)
						footer_vod.setVisibility(View.VISIBLE);

					Button btnV2Scr = (Button) findViewById(R.id.vod_func_2screen);
					Button btnV8Scr = (Button) findViewById(R.id.vod_func_8screen);

					if(btnV2Scr == null || btnV8Scr == null)
						return;

					btnV2Scr.setEnabled(false);
					btnV8Scr.setEnabled(false);
					if (connInfo.chMax < 12) {	
						findViewById(R.id.vod_func_2screen).setEnabled(true);

					}else {		
						findViewById(R.id.vod_func_2screen).setEnabled(true);
						findViewById(R.id.vod_func_8screen).setEnabled(true);
					}

					findViewById(R.id.livefunction).setVisibility(View.GONE);
					((Button)findViewById(R.id.vod_func_gotolive)).setText(getString(R.string.bt_vod_gotolive));
					TextView tvPSpeed = (TextView) findViewById(R.id.txt_CurPlaySpeed);

					tvPSpeed.setVisibility(View.VISIBLE);
					String temp = "";

					// Speed step n maps to 2^(n-1) and -n to -(2^(n-1)): 1 shows 1, 3 shows 4, -3
					// shows -4; 0 shows the pause text.
					if(mnCurPSpeed >= 1){
						temp = String.format("%d%s", (int)Math.pow(2.0, mnCurPSpeed-1), getString(R.string.txt_speed));
					}else if(mnCurPSpeed <= -1){
						temp = String.format("%d%s", (int)Math.pow(2.0, ((mnCurPSpeed*-1)-1))*-1, getString(R.string.txt_speed));		
					}else if(mnCurPSpeed == 0 ){
						temp = String.format("%s", getString(R.string.txt_speed_pause));		
					}
					tvPSpeed.setText(temp);

					int nMoveY = 0;
					// The TimeTable is moved only once the VOD footer has a measured height, since
					// 0 would leave it where it is.
					if (findViewById(R.id.layout_port_footer_sub)!=null) {
						nMoveY = findViewById(R.id.layout_port_footer_sub).getHeight();

					}
					if(nMoveY != 0){
						move_Y(TimeTable, false, -nMoveY, 0, 0);
					}

				}
				return;
			} else {
				// m_bQSmode is a one-shot flag: when set, the quick-search layout is left as it is
				// and the flag is cleared; otherwise the layout is hidden.
				if(!m_bQSmode)
				{
					Layout_Show_QS_BTN(findViewById(R.id.layout_quick_search), false, 5,  0);
				}else
					m_bQSmode = false;

				try {
					// All split buttons are disabled first and re-enabled by channel count: 4
					// gives 1 and 4, 8 or 9 add 6 and 9, 12 adds 10, and any other count enables
					// all. With no connInfo all stay disabled.
					if (mMonitorMode == lib_Play_Mode.LIVEMODE) {

						findViewById(R.id.func_1screen).	setEnabled(false);
						findViewById(R.id.func_4screen).	setEnabled(false);
						findViewById(R.id.func_6screen).	setEnabled(false);
						findViewById(R.id.func_9screen).	setEnabled(false);
						findViewById(R.id.func_10screen).	setEnabled(false);
						findViewById(R.id.func_13screen).	setEnabled(false);
						findViewById(R.id.func_16screen).	setEnabled(false);

						if (connInfo != null) {
							if (connInfo.chMax == 4 ) {										

								findViewById(R.id.func_1screen).setEnabled(true);

								findViewById(R.id.func_4screen).setEnabled(true);										

							}else if (connInfo.chMax == 8 || connInfo.chMax == 9) {	

								findViewById(R.id.func_1screen).setEnabled(true);

								findViewById(R.id.func_4screen).setEnabled(true);
								findViewById(R.id.func_6screen).setEnabled(true);
								findViewById(R.id.func_9screen).setEnabled(true);
							} 

							else if (connInfo.chMax == 12) {
								findViewById(R.id.func_1screen).setEnabled(true);
								findViewById(R.id.func_4screen).setEnabled(true);
								findViewById(R.id.func_6screen).setEnabled(true);
								findViewById(R.id.func_9screen).setEnabled(true);
								findViewById(R.id.func_10screen).setEnabled(true);
							}
							else {
								findViewById(R.id.func_1screen).setEnabled(true);
								findViewById(R.id.func_4screen).setEnabled(true);
								findViewById(R.id.func_6screen).setEnabled(true);
								findViewById(R.id.func_9screen).setEnabled(true);
								findViewById(R.id.func_10screen).setEnabled(true);

								findViewById(R.id.func_13screen).setEnabled(true);
								findViewById(R.id.func_16screen).setEnabled(true);
							}
						}

						{

							TextView tvPSpeed = (TextView) findViewById(R.id.txt_CurPlaySpeed);
							if(tvPSpeed != null)
								tvPSpeed.setVisibility(View.GONE);

							// In portrait live view the I-frame option is hidden and the push
							// settings are shown, with the toggle checked when curPushStatus is
							// above 0.
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {

								if (findViewById(R.id.layout_iframeView).isShown()) {
									findViewById(R.id.layout_iframeView).setVisibility(View.GONE);
								}	

								if (!findViewById(R.id.lay_set_push).isShown()) {	

									findViewById(R.id.lay_set_push).setVisibility(View.VISIBLE);									

									((ToggleButton) findViewById(R.id.togg_setpush)).setChecked( (curPushStatus > 0));	
								}

							}
						}

						if (MultiScrView.mScrMode == lib_Scr_Mode.SCR1) {

							// Digital zoom is forced when the focused channel has no PTZ or PTZ is
							// off for the device; otherwise it is the opposite of PTZ mode.
							if(connInfo.ptzExist[MultiScrView.mView[MultiScrView.mFocusScrNo].getID()] && connInfo.PTZ){
								bDZoomMode = !bPTZMode;
							}else{
								bDZoomMode = true;
							}

							SetDZoom(bDZoomMode);

							findViewById(R.id.btn_rec).setVisibility(View.VISIBLE);								
							{								
								if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {

									if (!bScrMode) {

										// The portrait footer slides up only in PTZ mode and is
										// skipped while bScrMode is set.
										Layout_Port_Sliding(findViewById(R.id.layout_port_footer_sub), bPTZMode);

									}

									((ToggleButton) findViewById(R.id.togg_osd)).setChecked(mbOSD_On);

									if(!findViewById(R.id.layout_hi_q).isShown()){
										findViewById(R.id.layout_hi_q).setVisibility(View.VISIBLE);

										((ToggleButton) findViewById(R.id.togg_hiresol)).setChecked(mbHD_On);
									}

									if (bPTZMode) {
										findViewById(R.id.default_control).setVisibility(View.GONE);		
										findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
										findViewById(R.id.ptz_arrow).setVisibility(View.VISIBLE);
										findViewById(R.id.live_func_ptz).setSelected(true);		
										findViewById(R.id.ptz_arrow).bringToFront();				
										// The panel follows whichever selector is selected; with
										// neither selected no panel is opened.
										if(findViewById(R.id.sel_ptz).isSelected())
										{
											findViewById(R.id.ptz_panel).setVisibility(View.VISIBLE);							
										}else if(findViewById(R.id.sel_preset).isSelected())
										{
											findViewById(R.id.preset_panel).setVisibility(View.VISIBLE);
										}
									}
									else {
										findViewById(R.id.default_control).setVisibility(View.VISIBLE);								
										findViewById(R.id.ptz_arrow).setVisibility(View.GONE);
										findViewById(R.id.live_func_ptz).setSelected(false);

									}

								}else
								{
									findViewById(R.id.layout_land_footer_main).setVisibility(View.VISIBLE);

									if (bPTZMode) {
										{
											findViewById(R.id.live_func_ptz).setSelected(true);
											findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
											findViewById(R.id.ptz_arrow).setVisibility(View.VISIBLE);
											findViewById(R.id.ptz_arrow).bringToFront();
										}
									}else{
										findViewById(R.id.ptz_arrow).setVisibility(View.GONE);
										findViewById(R.id.live_func_ptz).setSelected(false);
									}
								}


								findViewById(R.id.live_func_scr_capture).	setEnabled(true);

							}						
						} else {						
							findViewById(R.id.btn_rec).setVisibility(View.GONE);

							// Multi-screen layouts clear both zoom and PTZ, so the footer slide
							// below always hides it.
							bDZoomMode=bPTZMode=false;

							{					
								if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
									findViewById(R.id.default_control).setVisibility(View.VISIBLE);

									if (!bScrMode) {									

										Layout_Port_Sliding(findViewById(R.id.layout_port_footer_sub), bPTZMode);								
									}

									((ToggleButton) findViewById(R.id.togg_osd)).setChecked(mbOSD_On);
									if(findViewById(R.id.layout_hi_q).isShown())
									{
										findViewById(R.id.layout_hi_q).setVisibility(View.GONE);
									}

									if (findViewById(R.id.ptz_panel).isShown() ) {
										findViewById(R.id.ptz_panel).setVisibility(View.GONE);

									}

									if (findViewById(R.id.preset_panel).isShown() ) {
										findViewById(R.id.preset_panel).setVisibility(View.GONE);

									}
								}

								findViewById(R.id.live_func_ptz).setSelected(false);
								findViewById(R.id.ptz_arrow).setVisibility(View.GONE);

								findViewById(R.id.live_func_scr_capture).	setEnabled(false);
							}					
						}
						{
							// Talkback state is restored in every live layout.
							findViewById(R.id.live_func_talkback).setSelected(mbTwowayAudio_On);
						}

					} else {
						findViewById(R.id.func_1screen).	setEnabled(false);
						findViewById(R.id.func_4screen).	setEnabled(false);
						findViewById(R.id.func_6screen).	setEnabled(false);
						findViewById(R.id.func_9screen).	setEnabled(false);
						findViewById(R.id.func_10screen).	setEnabled(false);
						findViewById(R.id.func_13screen).	setEnabled(false);
						findViewById(R.id.func_16screen).	setEnabled(false);

						if (connInfo != null) {
							if (connInfo.chMax == 4 ) {										

								findViewById(R.id.func_1screen).setEnabled(true);

								findViewById(R.id.func_4screen).setEnabled(true);									

							}
							else if (connInfo.chMax == 8 || connInfo.chMax == 9) {
								findViewById(R.id.func_1screen).setEnabled(true);

								findViewById(R.id.func_4screen).setEnabled(true);
								findViewById(R.id.func_6screen).setEnabled(true);
								findViewById(R.id.func_9screen).setEnabled(true);
							}else if (connInfo.chMax == 12) {
								findViewById(R.id.func_1screen).setEnabled(true);
								findViewById(R.id.func_4screen).setEnabled(true);
								findViewById(R.id.func_6screen).setEnabled(true);
								findViewById(R.id.func_9screen).setEnabled(true);
								findViewById(R.id.func_10screen).setEnabled(true);
							}
							else {
								findViewById(R.id.func_1screen).setEnabled(true);
								findViewById(R.id.func_4screen).setEnabled(true);
								findViewById(R.id.func_6screen).setEnabled(true);
								findViewById(R.id.func_9screen).setEnabled(true);
								findViewById(R.id.func_10screen).setEnabled(true);
								findViewById(R.id.func_13screen).setEnabled(true);
								findViewById(R.id.func_16screen).setEnabled(true);
							}
						}

						if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							((ToggleButton) findViewById(R.id.togg_osd)).setChecked(mbOSD_On);

							{
								// Playback shows the I-frame option and hides the push settings,
								// the reverse of live view.
								if (!findViewById(R.id.layout_iframeView).isShown()) {
									findViewById(R.id.layout_iframeView).setVisibility(View.VISIBLE);
									((ToggleButton) findViewById(R.id.togg_iframeview)).setChecked(mbUseIFrameView);
								}

								if (findViewById(R.id.lay_set_push).isShown()) {
									findViewById(R.id.lay_set_push).setVisibility(View.GONE);
								}
							}
						}
						// VOD single screen always uses digital zoom and never PTZ.
						if (MultiScrView.mScrMode == lib_Scr_Mode.SCR1) {

							bDZoomMode = true;
							SetDZoom(true);

							if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
								if (!findViewById(R.id.layout_hi_q).isShown()) {
									findViewById(R.id.layout_hi_q).setVisibility(View.VISIBLE);
									((ToggleButton) findViewById(R.id.togg_hiresol)).setChecked(mbHD_On);

								}

								if (!findViewById(R.id.default_control).isShown()) {
									findViewById(R.id.default_control).setVisibility(View.VISIBLE);
								}

								if (findViewById(R.id.ptz_panel).isShown() ) {
									findViewById(R.id.ptz_panel).setVisibility(View.GONE);

								}

								if (findViewById(R.id.preset_panel).isShown() ) {
									findViewById(R.id.preset_panel).setVisibility(View.GONE);
								}
							}
							findViewById(R.id.vod_func_scr_capture).	setEnabled(true);
							findViewById(R.id.btn_rec).setVisibility(View.VISIBLE);
						} else {
							bDZoomMode = false;

							if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
								findViewById(R.id.default_control).setVisibility(View.VISIBLE);

								if (findViewById(R.id.layout_hi_q).isShown()) {
									findViewById(R.id.layout_hi_q).setVisibility(View.GONE);
								}											
							}	
							findViewById(R.id.vod_func_scr_capture).setEnabled(false);
							findViewById(R.id.btn_rec).setVisibility(View.GONE);
						}
						// The PTZ arrow is always hidden during playback.
						findViewById(R.id.ptz_arrow).setVisibility(View.GONE);
						findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);

						TextView tvPSpeed = (TextView) findViewById(R.id.txt_CurPlaySpeed);
						tvPSpeed.setVisibility(View.VISIBLE);
						String temp = "";
						if(mnCurPSpeed >= 1){
							temp = String.format("%d%s", (int)Math.pow(2.0, mnCurPSpeed-1), getString(R.string.txt_speed));
						}else if(mnCurPSpeed <= -1){
							temp = String.format("%d%s", (int)Math.pow(2.0, ((mnCurPSpeed*-1)-1))*-1,getString(R.string.txt_speed));		
						}else if(mnCurPSpeed == 0){
							temp = String.format("%s", getString(R.string.txt_speed_pause));		
						}

						tvPSpeed.setText(temp);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}			    
			}
			// Only the path that is not portrait-full reaches this reset; the early returns above
			// leave m_bUIDrawing unchanged. An exception caught below still lets this reset run.
			m_bUIDrawing = false;
	}
}

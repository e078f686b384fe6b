package kr.co.telviren.lib.Act_View;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_Cmd;
import kr.co.telviren.lib.lib_Play_Direction;
import kr.co.telviren.lib.lib_Stream_Pause_Flag;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.VideoPacket;

/**
 * Playback screen that drives the packet source through normal, paused and fast play. mnCurPSpeed
 * is the applied speed step and mnTmpPSpeed is the requested one. A step's magnitude n means
 * 2^(n-1)x, its sign gives the direction, and 0 means paused.
 */
public class Act_Monitor extends ParentActivity implements View.OnTouchListener{
	
	private PacketSource 				paketSource	  = null;
	private Vector<Vector<VideoPacket>>	vFrameBuffer;
	
	private int[] mScrCHMask 	= null;

	private boolean				bSkipAudio = false;

	private Handler 			mUIHandler = new Handler();

	private lib_Stream_Pause_Flag StreamPauseFlag = new lib_Stream_Pause_Flag();

	private int mnCurPSpeed = 1;
	private int mnTmpPSpeed = 1;
	private boolean bSkipVideo = true;
	private int m_pbLastDate = 0;
	private int m_pbLastTime = 0;
	private int m_pbUnitTime = 0;
	private int vodDirection = lib_Play_Direction.FORWARD;
	private int tmpvodDirection = lib_Play_Direction.FORWARD;
	private int vodPlayMode = lib_Cmd.NORMALPLAY;
	private int nReqCnt = 0;
	private int nReqCmd = lib_Cmd.NONE;
	
	private boolean mbShowFunctBar = true;
	private boolean mbShowQSBar = false;
	
	private boolean m_bCheckDirection = false;
	public boolean mbExternalPause = false;
	private boolean m_bCheckMsg = true;
	
	private boolean m_bFastPlay = false;
	
	TextView TimeTable;
	

	private Timer LPTimer;
	private TimerTask LPTimerTask;
	
	private boolean bIntFrmRecvCheck;
	
	int qs_W;
	
	boolean mbPortFull;
	

	private boolean mbPuaseContinue_Ex;
	private boolean mbRecording;
	
	
	public void onClickPCtrl_FP(View view)	
	{
		if(mbRecording){
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}
		tmpvodDirection = lib_Play_Direction.FORWARD;
		
		
		// In normal play, the first press pauses (step 0). Any other state resumes normal play at
		// 1x.
		if(mbExternalPause == false && vodPlayMode == lib_Cmd.NORMALPLAY)
		{
			mnCurPSpeed = 0;			
			mbExternalPause = true;
			onReqPause();
			setPlayCtrlBtn();
		}
		else
		{
			mnTmpPSpeed = 1;
			onReqNorPlay();

			m_bFastPlay = false;
			m_pbUnitTime = 0;
			
			
		}
		
	}
	
	public void onReqNorPlay()
	{
		// notifyAll must be called while holding the flag's monitor. It wakes every thread waiting
		// on the pause flag.
		synchronized(StreamPauseFlag)
		{
			StreamPauseFlag.isContinue = true;
			StreamPauseFlag.notifyAll();
		}
		
		{
			nReqCnt = openCHNum(mScrCHMask);
			nReqCmd = lib_Cmd.NORMALPLAY;

			bSkipVideo = true;
			bSkipAudio = true;


			bIntFrmRecvCheck = false;

			boolean bMultiSync = paketSource.IsVODMultiSync();
			
			// Multi-sync playback restarts all channels together from the last played date and
			// time. Otherwise each channel mask is restarted and then seeked to that position.
			if(bMultiSync == true)
			{
	
				paketSource.requestPauseContinue_Ex(true);
				mbPuaseContinue_Ex = true;
				
				paketSource.requestPlayNormal_Ex(m_pbLastDate, m_pbLastTime, 1);
				
				// Drops frames buffered for the previous mode so they are not shown after the
				// switch.
				clearBufferAll();
				
				// Posted because this method is also reached from the long-press timer thread.
				mUIHandler.post(new Runnable() 
				{
					@Override
					public void run() 
					{						
						showProgressiveMsg("Wait a moment!", true);
						m_bCheckMsg = true;
					}
				});
			}
			else
			{
				paketSource.requestPauseContinue(mScrCHMask, true);
				paketSource.requestPlayNormal(mScrCHMask, true, m_pbUnitTime);
	
				paketSource.requestRandomSeek(mScrCHMask, m_pbLastDate, m_pbLastTime);
				
				clearBufferAll();
				
				// Clears the internal pause of every buffered channel so the new stream is
				// consumed.
				for(int i=0; i< vFrameBuffer.size(); i++)
				{
					
					setInternalPauseContinue( i, false);
				}
			}

			tmpvodDirection = lib_Play_Direction.FORWARD;
			m_bCheckDirection = true;
		}
	
	}
	
	
	public void Show_Hide_PlayStatus(final View v, final boolean show)
	{
		try 
		{
			Animation showAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.drawable.alpha_show_anim);
			Animation hideAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.drawable.alpha_hide_anim);
			
			if(show)	
			{    			
				if(!v.isShown())
				{
					// Showing chains into hiding when the show animation ends, so the status view
					// only flashes.
					showAnim.setAnimationListener( new Animation.AnimationListener() 
					{
						public void onAnimationStart(Animation arg0){
							v.setVisibility(View.VISIBLE);
						}
		
						public void onAnimationRepeat(Animation arg0) {
						}
		
						public void onAnimationEnd(Animation arg0) {
							Show_Hide_PlayStatus( v, false);
						}
					});

					v.startAnimation(showAnim);
				}
			}
			else
			{				
				if(v.isShown())
				{
					hideAnim.setAnimationListener(new Animation.AnimationListener()  
					{
						public void onAnimationStart(Animation animation) {
						}
	
						public void onAnimationRepeat(Animation animation) {
						}
	
						public void onAnimationEnd(Animation animation) {
							v.setVisibility(View.GONE);
						}
					});
						
					v.startAnimation(hideAnim);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void setPlayCtrlBtn()
	{
		// All buttons are deselected first, so only the one matching the current direction and
		// speed stays highlighted.
		findViewById(R.id.vod_pctrl_fb).setSelected(false);
		findViewById(R.id.vod_pctrl_fp).setSelected(false);
		findViewById(R.id.vod_pctrl_ff).setSelected(false);

		if(mbPortFull){
			findViewById(R.id.v_vod_pctrl_fb).setSelected(false);
			findViewById(R.id.v_vod_pctrl_fp).setSelected(false);
			findViewById(R.id.v_vod_pctrl_ff).setSelected(false);
		}


		if(vodDirection == lib_Play_Direction.FORWARD)
		{
			if(mnCurPSpeed > 1)
			{
				if(!findViewById(R.id.vod_pctrl_ff).isSelected()){
					findViewById(R.id.vod_pctrl_ff).setSelected(true);
					if(mbPortFull){
						findViewById(R.id.v_vod_pctrl_ff).setSelected(true);
					}
				}

				findViewById(R.id.vod_pctrl_fp).setBackgroundResource(R.drawable.pctrl_bt_fp);
			}
			else if(mnCurPSpeed == 1)
			{
				findViewById(R.id.vod_pctrl_fp).setBackgroundResource(R.drawable.pctrl_bt_pause);

				if(mbPortFull){
					findViewById(R.id.v_vod_pctrl_fp).setBackgroundResource(R.drawable.v_pctrl_bt_pause);
				}

			}
			else if(mnCurPSpeed == 0)
			{
				findViewById(R.id.vod_pctrl_fp).setBackgroundResource(R.drawable.pctrl_bt_pause_sel);

				if(mbPortFull){
					findViewById(R.id.v_vod_pctrl_fp).setBackgroundResource(R.drawable.v_pctrl_bt_pb);
				}
			}
		}
		else if(vodDirection == lib_Play_Direction.BACKWARD)
		{
			if(mnCurPSpeed < 0)
			{
				if(!findViewById(R.id.vod_pctrl_fb).isSelected()){
					findViewById(R.id.vod_pctrl_fb).setSelected(true);

					if(mbPortFull){
						findViewById(R.id.v_vod_pctrl_fb).setSelected(true);
					}
				}

				findViewById(R.id.vod_pctrl_fp).setBackgroundResource(R.drawable.pctrl_bt_fp);

			}
		}
		final TextView view = (TextView)findViewById(R.id.txt_CurPlaySpeed);
		
		view.setVisibility(View.VISIBLE);
			
		// Speed steps map to powers of two; negative steps play backward
		if(mnCurPSpeed >= 1)			
		{
			// For example, step 3 shows 4 and step -3 shows -4.
			view.setText(String.format("%d%s", (int)Math.pow(2, mnCurPSpeed-1), getString(R.string.txt_speed)));
		}
		else if(mnCurPSpeed <= -1)	
		{
			view.setText(String.format("%d%s", ((int)Math.pow(2, (mnCurPSpeed*-1)-1))*-1, getString(R.string.txt_speed)));
		}
		else if(mnCurPSpeed == 0)
		{
			view.setText(String.format("%s", getString(R.string.txt_speed_pause)));
		}

		// The portrait full-screen control bar hides after 5000 ms, and the speed label hides
		// after 1000 ms.
		if(mbPortFull){
			view_hide_PlayCtrl(findViewById(R.id.v_vod_playcontrol), 5000);
		}

		view_hide_TxtSpd(findViewById(R.id.txt_CurPlaySpeed), 1000);

	}
	
	public void onReqFastPlay(boolean bForward)
	{
		synchronized(StreamPauseFlag)
		{
			StreamPauseFlag.isContinue = true;
			StreamPauseFlag.notifyAll();
		}
		
		
		try
		{
			bSkipVideo = true;
			bSkipAudio = true;
			
			onStopAudio();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// Refreshes mScrCHMask before the channel count and requests use it.
		getOpenCHMask();
		
		nReqCnt = openCHNum(mScrCHMask);
		
		nReqCmd = lib_Cmd.FASTPLAY;
		
		boolean bMultiSync = paketSource.IsVODMultiSync();

		if(bMultiSync == true)
		{

			int direction = bForward ? 1 : 0;

			// The multi-sync continue request is sent only once and is then remembered in
			// mbPuaseContinue_Ex.
			if(mbPuaseContinue_Ex == false)
			{
				paketSource.requestPauseContinue_Ex(true);
				mbPuaseContinue_Ex = true;
			}

			// The interval comes from mnTmpPSpeed, so callers must set the target step before
			// calling.
			int interval = getInterval(mnTmpPSpeed);

			paketSource.requestVODTransControl_Ex(m_pbLastDate, m_pbLastTime, direction, 1, interval);

			clearBufferAll();

			mUIHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					showProgressiveMsg("Wait a moment!", true);
					m_bCheckMsg = true;
				}
			});
		}
		else
		{
			paketSource.requestPauseContinue(mScrCHMask, true);
			paketSource.requestPlayFast(mScrCHMask, bForward, m_pbUnitTime);

			paketSource.requestRandomSeek(mScrCHMask, m_pbLastDate, m_pbLastTime);

			clearBufferAll();

			for(int i=0; i< vFrameBuffer.size(); i++)
			{
				setInternalPauseContinue(i, false);
			}
		}

		m_bCheckDirection = true;
	}
	
	/**
	 * Maps a speed step to the frame interval sent with a multi-sync fast-play request. The sign
	 * is ignored, and steps 1 to 4 give 1. For example, 5 and 6 give 2, 7 and 8 give 4, and 9
	 * gives 6.
	 */
	private int getInterval(int speed)
	{
		int speedCnt = java.lang.Math.abs(speed);

		int interval = 1;

		if(speedCnt > 4)
		{
			speedCnt -= 4;
			int t = ( speedCnt + 1 ) / 2;

			interval = t*2;
		}

		return interval;
	}
	
 	public void onClickPCtrl_FB(View view)
 	{
 		if(mbRecording){
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}
		
		
		
		mnTmpPSpeed = mnCurPSpeed;
		
		int maxMIN = 0;
		
		boolean bMultiSync = paketSource.IsVODMultiSync();

		if(bMultiSync == true)
		{
			maxMIN = -9;
		}
		else
		{
			maxMIN = -4;
		}
		
		// The lower bound is -9 with multi-sync and -4 otherwise. Step 0 is skipped, so going down
		// from 1 lands on -1.
		if(mnTmpPSpeed > maxMIN )
		{
			mnTmpPSpeed = mnTmpPSpeed-1;
			
			if(mnTmpPSpeed < maxMIN)
				mnTmpPSpeed = maxMIN;
			
			if(mnTmpPSpeed == 0)
				mnTmpPSpeed = -1;
			
			// Crossing from 1 or paused to -1 reverses the direction, which needs a backward
			// fast-play request.
			if((mnCurPSpeed == 1 && mnTmpPSpeed == -1) || (mnCurPSpeed == 0 && mnTmpPSpeed == -1))
			{
				onReqFastPlay(false);
				
				tmpvodDirection = lib_Play_Direction.BACKWARD;
				m_bFastPlay = true;
				
				m_pbUnitTime = 0;
			}
			else if((mnCurPSpeed != mnTmpPSpeed) && ((4 <= mnTmpPSpeed && 5 != mnTmpPSpeed) && 7 != mnTmpPSpeed))
			{
				onReqFastPlay(true);
				
				tmpvodDirection = lib_Play_Direction.FORWARD;
				m_bFastPlay = true;
				
				m_pbUnitTime = 0;
			}
			else if(mnCurPSpeed == 4 && mnTmpPSpeed == 3)
			{
				onReqNorPlay(); 
			
				m_bFastPlay = false;
				m_pbUnitTime = 0;
			}
			else
			{
				if( mnTmpPSpeed < -4 )
				{
					// Steps -6 and -8 share the interval of -5 and -7, so no new request is sent
					// for them. -5, -7 and -9 change the interval and need one.
					if( mnTmpPSpeed == -8 || mnTmpPSpeed == -6 )
					{
						mnCurPSpeed = mnTmpPSpeed;
						
						SetPlayInterval(mnCurPSpeed);
						
						setPlayCtrlBtn();
					}
					else
						onReqFastPlay(false);
				}
				else
				{
					mnCurPSpeed = mnTmpPSpeed;
					
					SetPlayInterval(mnCurPSpeed);
					
					setPlayCtrlBtn();
				}
			}

		}
	}
 	
 	public void onClickPCtrl_FF(View view)
 	{
 		if(mbRecording){
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}
		
		
		
		
		mnTmpPSpeed = mnCurPSpeed;
		
		int maxMAX = 0;
		
		boolean bMultiSync = paketSource.IsVODMultiSync();

		if(bMultiSync == true)
		{
			maxMAX = 9;
		}
		else
		{
			maxMAX = 4;
		}
		
		// The upper bound is 9 with multi-sync and 4 otherwise. Step 0 is skipped, so going up
		// from -1 lands on 1.
		if(mnTmpPSpeed < maxMAX)
		{
			mnTmpPSpeed = mnTmpPSpeed+1;
			
			if(mnTmpPSpeed > maxMAX)
				mnTmpPSpeed = maxMAX;
			
			if(mnTmpPSpeed == 0)
				mnTmpPSpeed = 1;
			
			// Steps 2 and 3 are applied locally. Step 4 is where server-side fast play starts.
			if(mnCurPSpeed == 3 && mnTmpPSpeed == 4 && !m_bFastPlay)
			{
				onReqFastPlay(true);
				
				tmpvodDirection = lib_Play_Direction.FORWARD;
				m_bFastPlay = true;
				
				m_pbUnitTime = 0;
			}
			else if((mnCurPSpeed == -1 && mnTmpPSpeed == 1) || (mnCurPSpeed == 0 && mnTmpPSpeed == 1))
			{
				onReqNorPlay();
						
				m_bFastPlay = false;
				m_pbUnitTime = 0;
			}
			else
			{
				if( mnTmpPSpeed > 4 )
				{
					// Steps 6 and 8 reuse the interval already requested for 5 and 7, so only the
					// local interval changes.
					if( 6 == mnTmpPSpeed || 8 == mnTmpPSpeed )
					{
						mnCurPSpeed = mnTmpPSpeed;

						SetPlayInterval(mnCurPSpeed);

						setPlayCtrlBtn();
					}
					else
						onReqFastPlay(true);
				}
				else if( mnTmpPSpeed < -3 )
				{
					// Stepping up from -8 or -6 keeps the interval of the odd step, so no request
					// is sent. Reaching -4 sends a backward request with interval 1.
					if( -5 == mnTmpPSpeed || -7 == mnTmpPSpeed )
					{
						mnCurPSpeed = mnTmpPSpeed;

						SetPlayInterval(mnCurPSpeed);
						
						setPlayCtrlBtn();
					}
					else
						onReqFastPlay(false);
				}		
				else
				{
					mnCurPSpeed = mnTmpPSpeed;
					
					SetPlayInterval(mnCurPSpeed);
					
					setPlayCtrlBtn();
				}
			}

		}
 	}
	
	public void LongPressPlayCtrl(final boolean bPressed, final boolean bforward)
	{
		if(mbRecording){
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}

		// The task runs at once and then every 2000 ms on the timer thread. While pressed it
		// targets step 3 or -3. Release cancels the timer and returns to 1x.
		LPTimerTask = new TimerTask() 
		{
			@Override
			public void run() 
			{
				mnTmpPSpeed = mnCurPSpeed;

				if(bPressed == true)
				{
					if(bforward == true)
						mnTmpPSpeed = 3;
					else
						mnTmpPSpeed = -3;

					LPControl(bforward, bPressed);
				}
				else
				{
					LPTimer.cancel();
					LPTimerTask.cancel();
					LPTimer = null;
					LPTimerTask = null;

					mnTmpPSpeed = 1;

					LPControl(true, bPressed);
				}
			}
		};

		// The existing timer is reused when one is still scheduled.
		if(LPTimer == null)
			LPTimer = new Timer();

		LPTimer.schedule(LPTimerTask, 0, 2000);
	}
	
	public void LPControl(boolean forward, boolean pressed)
	{	
		try 
		{
			// Repeated timer ticks with the same target do nothing.
			if(mnCurPSpeed == mnTmpPSpeed)
				return;

			boolean bIsSetBtn = false;

			if(mnTmpPSpeed < 0)
			{				
				onReqFastPlay(forward);
				
				tmpvodDirection = lib_Play_Direction.BACKWARD;
				m_bFastPlay = true;
				
				m_pbUnitTime = 0;
			}
			else if(mnTmpPSpeed > 1)
			{
				
				onReqFastPlay(forward);
				
				tmpvodDirection = lib_Play_Direction.FORWARD;
				m_bFastPlay = true;
				
				m_pbUnitTime = 0;
			}
			
			else if(mnTmpPSpeed == 1)
			{						 
				tmpvodDirection = lib_Play_Direction.FORWARD;
				
				onReqNorPlay();
										
				m_bFastPlay = false;
				m_pbUnitTime = 0;
			}
			else
			{
				SetPlayInterval(mnCurPSpeed = mnTmpPSpeed);
				bIsSetBtn = true;
			}
			
			if(bIsSetBtn == true)
				setPlayCtrlBtn();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	public void onClickQS_onoff(View view)
	{

		boolean bState = true;

		// A selected button means the bar is shown, so clicking it hides the bar.
		if(view.isSelected())
		{
			bState = false;
			view.setBackgroundResource(R.drawable.qs_on);
			view.setSelected(false);


		}
		else
		{
			view.setBackgroundResource(R.drawable.qs_off);
			view.setSelected(true);
		}

		Layout_Show_QS_BTN(findViewById(R.id.layout_quick_search), bState, 300, 0);
	}
	
	public void Layout_Show_QS_BTN(View v, boolean show ,int duration,int delay)
	{				
		try {
			DisplayMetrics dm = this.getApplicationContext().getResources().getDisplayMetrics();
			final int nScreen_W = dm.widthPixels;
			final int nScreen_H =  dm.heightPixels;

			int qs_btn_w = findViewById(R.id.qs_btn).getWidth();
			
			// Fall back to the last known width when the button is not laid out yet
			if(qs_btn_w == 0)
				qs_btn_w = qs_W;
			else
				qs_W = qs_btn_w;

			// Hiding slides the bar right by the screen width minus the button width, which leaves
			// the button visible.
			int limitWidth = nScreen_W - qs_btn_w;

			if(show)			
			{    							
				v.animate().translationX(0).withLayer();
				v.animate().setDuration(duration);
				v.animate().setStartDelay(delay);					
				mbShowQSBar = true;				
			} 		
			else
			{				
				v.animate().translationX(limitWidth).withLayer();
				v.animate().setDuration(duration);
				v.animate().setStartDelay(delay);					
				mbShowQSBar = false;
			}
			
			if(mbShowFunctBar == true)				
			{			
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					int nFooterVOD_H = findViewById(R.id.layout_land_footer_vod).getHeight();
					int nAddMovePx =   nFooterVOD_H;
					
					if(!show)
					{
						nFooterVOD_H =  findViewById(R.id.layout_land_footer_vod).getHeight();
						
						// In landscape, the time table moves up by the full footer height while
						// the bar is shown and by two thirds of it when hidden. A 120 px footer
						// gives 120 or 80.
						nAddMovePx =   (nFooterVOD_H*2)/3;									
					}

					move_Y(TimeTable, false,-nAddMovePx, 0, 0);				
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}
	
	public void fadeout(final View v, int duration)
	{
		Animation fadeOut = AnimationUtils.loadAnimation( this.getApplicationContext(), R.drawable.fade_out);
		fadeOut.setDuration(duration);
		
		try
		{
			if(v.isShown())
			{
				fadeOut.setAnimationListener(new Animation.AnimationListener()  
				{
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation a){
						v.setVisibility(View.GONE);
					}});
				
				v.startAnimation(fadeOut);			    		 
			}
    	 
			// Runs even when the view is not shown, so it is raised and redrawn regardless of the
			// fade.
			v.bringToFront();
			v.postInvalidate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
}

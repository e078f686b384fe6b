package kr.co.telviren.lib.Act_View;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.lib_Scr_Mode;
import kr.co.telviren.lib.lib_Stream_Pause_Flag;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.VideoPacket;

public class Act_Monitor extends ParentActivity implements View.OnTouchListener{

	private PacketSource paketSource = null;
	
	MultiScrView MultiScrView;
	private Vector<Vector<VideoPacket>> vFrameBuffer;
	private Vector<DecodeThread> decodingTask;

	private lib_DeviceInfo connInfo;
	
	private int[] mScrCHMask = null;
	
	private boolean bSkipAudio = false;

	private Handler mUIHandler = new Handler();

	private String strErrmsg = ""; 
	
	private boolean bPTZMode = false; // PTZ 버튼이 눌린상태
	private int reqPTZCmd = -1; // PTZ 요청담당

	private lib_Stream_Pause_Flag StreamPauseFlag = new lib_Stream_Pause_Flag();
	
	// monitor mode flag(vod or live)
	private int mMonitorMode;
	private boolean bSkipVideo = true;

	private TimerTask mTTaskCheck;

	File mFile;
	private boolean mbShowFunctBar = true;

	//스크린 버퍼링상태를 확인하기 위한 카운트.
	private int[] mnbufChkCnt = null;

	private Timer timerCheck = new Timer();
	private boolean m_bCheckMsg = true;

	private boolean mbPlayLongPress;
	private float arrowX;
	private float arrowY;
	private int m_nTimeout;
	boolean mbPortFull;
	private boolean mbPuaseContinue_Ex;
	private boolean mbRecording;
	

	public void hideAll()
	{
	}


	private void TimerCheck_Method() {

		mTTaskCheck = new TimerTask() {
			int nTry = 0;
			int nbufChkCnt = 0;

			@Override
			public void run() {

				// Exceptions are swallowed because one escaping run() would end the Timer's thread
				// and stop all later ticks.
				try
				{
					if (decodingTask != null) {
						for (int i = 0; i < decodingTask.size(); i++) {

							DecodeThread thread;
							thread = decodingTask.get(i);
							if (thread != null) {
								if(mMonitorMode == lib_Play_Mode.VODMODE) {
									if ((!mbPortFull&&MultiScrView.mView[i].IsShowView()) ||(mbPortFull&& MultiScrView.mView[i].IsVerticalShowView())) {
										if (vFrameBuffer.get(i).size() <= 0) {
											mnbufChkCnt[i]++;
											// A visible view with an empty buffer for more than
											// 300 ticks (about 10 s) is marked no-data and the
											// counter restarts. Any frame in the buffer, or a
											// hidden view, resets it.
											if (300 < mnbufChkCnt[i]) {
												if (MultiScrView != null) {
													MultiScrView.putNoData(i, true);
	
												}
												mnbufChkCnt[i] = 0;
												if (thread.mIsNodata == true && !thread.isPaused()) {
													thread.onPause();
												}
											}
										} else {
											if (MultiScrView != null) {
												MultiScrView.putNoData(i, false);
											}
											mnbufChkCnt[i] = 0;
										}
									} else {
										mnbufChkCnt[i] = 0;
									}
								} else {
									if (MultiScrView != null) {
										MultiScrView.putNoData(i, false);
									}
									mnbufChkCnt[i] = 0;
								}
							}
						}
					}

					if(connInfo != null && paketSource != null)
					{
						if(connInfo.mbVODMultiSync && mMonitorMode==lib_Play_Mode.VODMODE) {
							int fc = 0;
							int startCount = 0;
							int stopCount = 0;
							// Indexes vFrameBuffer by decode task index, so both vectors must stay
							// the same length.
							for(int i = 0; i < decodingTask.size(); i++) {
								fc += vFrameBuffer.get(i).size();
							}
							
							if(getScrModeNum(MultiScrView.mScrMode)>1) {
								startCount = 500;
								stopCount = 2400;
							} else {
								startCount = 33;
								stopCount = 66;
							}
							
							// Hysteresis on the total number of buffered frames across all
							// channels. With a single screen it asks to stop above 66 and to
							// continue below 33. The gap keeps it from toggling every tick.
							// mbPuaseContinue_Ex records the last request, so each request is sent
							// only once per crossing.
							if(fc > stopCount && mbPuaseContinue_Ex) {
								paketSource.requestPauseContinue_Ex(false);
								mbPuaseContinue_Ex = false;
							} else if(fc < startCount && !mbPuaseContinue_Ex) {
								paketSource.requestPauseContinue_Ex(true);
								mbPuaseContinue_Ex = true;
							}
						}
					}

					OnCheckAlive();
				}
				catch(Exception e)
				{}
			}
		};

		// Runs every 33 ms from the start, so every counter below is in 33 ms ticks: 34 ticks is
		// about 1.1 s, and 300 ticks is about 9.9 s.
		timerCheck.schedule(mTTaskCheck, 0, 33);
	}

	private int mTryConnTime;
	private void OnCheckAlive()
	{
		if(paketSource == null)
			return;
		if(!paketSource.IsAlive())
		{
			// 접속 시도 시간이 현재 서버의 설정된 타임아웃 시간을 넘으면 연결실패 표시
			++mTryConnTime;
			int timeTime = m_nTimeout;
			if(m_nTimeout == -1)
				timeTime = 60;

			// m_nTimeout counts roughly in seconds, at 34 ticks each. -1 means the default of 60,
			// so 60 * 34 = 2040 ticks, about 67 s, before the failure message.
			if((timeTime * 34) < mTryConnTime)
			{	
				Log.i("[ACT_MONITOR]", "[Wait Connect Count Time] >>>>>>>>>>>>>> NET_CONNECT_FAIL(7008)");
				strErrmsg = getString( R.string.error_network_error);
				
				executeReminder(strErrmsg, true);
				
				// This runs on the timer thread; the 50 ms pause comes before the timer is
				// stopped.
				try {
					Thread.sleep(50);
					stopTimer();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mTryConnTime = 0;
			}
			return;
		}

		// State 0 sends a check request and restarts the wait count. After 34 ticks only state 2
		// re-arms a new request; any other state keeps counting.
		if(m_nCheckAliveStatus == 0)
		{
			paketSource.requestCheckAlive();
			m_nCheckAliveStatus = 1;
			m_nWaitAliveCnt = 0;
		}

		++m_nWaitAliveCnt;
		if(m_nWaitAliveCnt > 34) 
		{
			if(m_nCheckAliveStatus == 2)
				m_nCheckAliveStatus = 0;
		}

		// More than 3060 ticks (about 101 s) without re-arming is reported as a network error.
		if((m_nWaitAliveCnt > 3060))
		{
			Log.i("[ACT_MONITOR]", "[OnCheckAlive] >>>>>>>>>>>>>>NET_PEER_CLOSED(7010)");
			strErrmsg = getString( R.string.error_network_error);
			executeReminder(strErrmsg, true);
			
			try {
				Thread.sleep(50);
				stopTimer();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private int m_nWaitAliveCnt;
	private int m_nCheckAliveStatus;

	private boolean isOpen;
	
	private void mkfile()
	{
		if(isOpen)
			return;
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "audioPCM.test");
		try {
			if(!file.exists())
				file.createNewFile();
		} catch(Exception e) {
			Log.e("[ACT_MONITOR]", e.getMessage());
		}
		mFile = file;
		isOpen = true;
	}

	/**
	 * Reads the int's bits as unsigned, e.g. -1 becomes 4294967295.
	 */
	public static long unsigned32(int i)
	{
		return i & 0xffffffffL;
	}

	public void LPChangeSpeed(boolean z)
	{
	}

	public void onClickPCtrl_BP(View view)
	{
	}

	public void onClickPCtrl_Pause(View view)
	{
	}
	
	
	final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

		int MOVE_X = 180;
		int MOVE_Y = 60;
		@Override
		public boolean onDoubleTap(MotionEvent arg0) {
			if(MultiScrView == null)
				return false;
			
			if(mbRecording)
			{
				showToastMsg(getString(R.string.msg_inuse_rec));
				return false;
			}

			if (!bPTZMode && !MultiScrView.isZooming()){
				int hitViewNo = -1;
				try{
					if(MultiScrView.mScrMode != lib_Scr_Mode.SCR1) {
						float x = arg0.getX();
						float y = arg0.getY();
						hitViewNo = MultiScrView.hitTestView((int)x, (int)y);
	
						// A tap outside every view, or on a view at or past chMax, is ignored.
						if(hitViewNo >= connInfo.chMax)
							return false;
						if(hitViewNo < 0)
							return false;
					}
					
					// 스크린모드를 변경하면서 Decode Thread를 Pause하거나,	decoding을 중지시킨다. 
					// 이때 버퍼에서 가져오는 동작을 하지않도록 해야한다. 
					bSkipVideo = true;
					
					// Buffers are cleared before waiters on StreamPauseFlag are woken, so resumed
					// decoders do not pick up frames from the old layout.
					clearBufferAll();
	
					synchronized(StreamPauseFlag) {
						StreamPauseFlag.isContinue = true;
						StreamPauseFlag.notifyAll();
					}
	
					if(mbPortFull) {
						getOpenCHMask_Vert();
					} else {
						getOpenCHMask();
					}
					
						
					paketSource.requestPauseContinue(mScrCHMask, true);			
					// 서버가 요구한 패킷이 들어올때 까지 아이콘처리

					if(MultiScrView.mScrMode != lib_Scr_Mode.SCR1){
						MultiScrView.mFocusScrNo = hitViewNo;
					
						
						mUIHandler.post(
								new Runnable() {
									public void run() {
										showProgressiveMsg("Wait a moment!", true);
										m_bCheckMsg = true;
									}
								}
						);
						setScrMode(lib_Scr_Mode.SCR1, true, false, true );
					}else{
						mUIHandler.post(
								new Runnable() {
									public void run() {
										showProgressiveMsg("Wait a moment!", true);
										m_bCheckMsg = true;
									}
								}
						);
						setScrMode(MultiScrView.mPrevScrMode, true, false, true );
					}
				}catch (Exception e) {
					e.printStackTrace();
				}

			}
			
			return true;
		}
		@Override
		public boolean onDown(MotionEvent arg0) {return true;}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if(mbPortFull || bPTZMode || MultiScrView.isZooming())
					return false;
				
				if(mbRecording)
				{
					showToastMsg(getString(R.string.msg_inuse_rec));
					return false;
				}
				//좌우이동값
				int move_value = (int)(e1.getX() - e2.getX());

				//화면이동보정
				if(move_value > 300)
				{
					bSkipAudio = true;
					setScrMode(MultiScrView.mScrMode, true, false, true );
				}
				else if(-300 > move_value)
				{
					bSkipAudio = true;
					setScrMode(MultiScrView.mScrMode, false, false, true );
				}
			} catch (Exception e) {

			}
				return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
			
			// 라이브 모드 이며 롱프레스 이면 PTZ가 동작
			if(mMonitorMode == lib_Play_Mode.LIVEMODE )
			{
				if(bPTZMode && !MultiScrView.isZooming())
				{
					try
					{
						float x,y;// x / 3, y/3 값
						// getWidth() and getHeight() are ints, so the division truncates before
						// the result becomes a float, e.g. a width of 1000 gives 333.
						x=MultiScrView.getWidth()/3;
						y=MultiScrView.getHeight()/3;
						// PTZ 방향결정
						float tmpX,tmpY;
						tmpX=e.getX();
						tmpY=e.getY();

						// 방향지시기의 현재 위치
						float AX,AY;
						AX = findViewById(R.id.ptz_arrow).getX();
						AY = findViewById(R.id.ptz_arrow).getY();
						
						
						// 3x3 grid of the view. A touch in the centre cell, or exactly on a cell
						// border, moves the arrow back to its base position. Diagonals shift
						// MOVE_Y on both axes.
						if( tmpX>0 && tmpX<x)
						{// left
							if (tmpY>0 &&tmpY<y)
							{// up-left
								reqPTZCmd = 104;
								findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_ul);
								AX = arrowX - MOVE_Y;
								AY = arrowY - MOVE_Y;
							}
							else if(tmpY>y &&tmpY<y*2)
							{// left-only
								reqPTZCmd = 101;
								findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_l);
								AX = arrowX - MOVE_X;
								AY = arrowY;
							}
							else if(tmpY>y*2 &&tmpY<y*3)
							{// down-left
								reqPTZCmd = 107;
								findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_dl);
								AX = arrowX - MOVE_Y;
								AY = arrowY + MOVE_Y;
							}
							else
							{
								AX = arrowX;
								AY = arrowY;
							}
						}	
						else if( tmpX>x && tmpX<x*2 )
						{// Middle 
							if (tmpY>0 &&tmpY<y)
							{// up-only
								reqPTZCmd = 103;
								findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_u);
								AX = arrowX;
								AY = arrowY - MOVE_Y;
							}else if(tmpY>y*2 &&tmpY<y*3)
							{// down-only
								reqPTZCmd = 106;
								findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_d);
								AX = arrowX;
								AY = arrowY + MOVE_Y;
							}else
							{
								AX = arrowX;
								AY = arrowY;
							}
						}
						else if( tmpX>x*2 && tmpX<x*3 )
						{
							if (tmpY>0 &&tmpY<y)
							{// up-right
								reqPTZCmd = 105;
								findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_ur);
								AX = arrowX + MOVE_Y;
								AY = arrowY - MOVE_Y;
							}else if(tmpY>y &&tmpY<y*2)
							{// right-only
								reqPTZCmd = 102;
								findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_r);
								AX = arrowX + MOVE_X;
								AY = arrowY;
								
							}else if(tmpY>y*2 &&tmpY<y*3)
							{// down-right
								reqPTZCmd = 108;
								findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_dr);
								AX = arrowX + MOVE_Y;
								AY = arrowY + MOVE_Y;
							}else {
								AX = arrowX;
								AY = arrowY;
							}
						}
						move_View( findViewById(R.id.ptz_arrow),false,(int)AX,(int)AY,300,150);
						mUIHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// reqPTZCmd is read when the posted task runs, not when it was
								// posted.
								if ( reqPTZCmd != -1 )
								{
									int nRequestCh = MultiScrView.mView[MultiScrView.mFocusScrNo].getID();
									paketSource.requestPTZ(reqPTZCmd,nRequestCh);
								}
							}
						});
					}catch(Resources.NotFoundException e)
					{
						e.printStackTrace();
					}
					
				}

			}
			else
			{
				if(MultiScrView.mScrMode == lib_Scr_Mode.SCR1){
					mbPlayLongPress = true;
					
					float tmpX=e.getX();
					float x=MultiScrView.getWidth()/2;
					boolean bForward=false;
												
					// A long press on the right half plays forward, e.g. at width 1080 any x at or
					// past 540; the left half plays backward.
					if ( tmpX >= x)
					{
						bForward = true;
					}
					
					LongPressPlayCtrl(true,bForward);
				}
			}


		}
		@Override
		public void onShowPress(MotionEvent arg0) {}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent arg0) {return true;}
		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			//landscape 기능바 visible control
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
				if(mMonitorMode == lib_Play_Mode.LIVEMODE) {
					if(!mbShowFunctBar) {
						Layout_Land_Sliding(findViewById(R.id.layout_land_footer_live), true);
					} else {
						Layout_Land_Sliding(findViewById(R.id.layout_land_footer_live), false);
					}
				} else {
					if(!mbShowFunctBar) {
						Layout_Land_Sliding(findViewById(R.id.layout_land_footer_vod), true);
					} else {
						Layout_Land_Sliding(findViewById(R.id.layout_land_footer_vod), false);
					}
				}
			}
			
			return true;
		}
		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
			return true;
		}
	}
	

	
/**
 * The unchecked cast lets any Throwable, checked or not, be thrown without a throws clause; it
 * never returns normally.
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}

package kr.co.telviren.lib.Act_View;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import com.lib.core.video.decoder.VideoDecoder;
import com.lib.core.video.decoder.VideoDecoderItem;
import java.util.Vector;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Frame_Type;
import kr.co.telviren.lib.lib_Play_Direction;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.lib_Scr_Mode;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.VideoPacket;

public class Act_Monitor extends ParentActivity implements View.OnTouchListener
{
	MultiScrView MultiScrView;

	private int mMonitorMode;
	private Dialog progressDialog;

	private PacketSource paketSource = null;
	private boolean mbOSD_On;
	private boolean mbHD_On;
	private boolean mbUseIFrameView;

	private int mnCurPSpeed = 1;
	private boolean bSkipVideo = true;
	private boolean bFullMode = false;
	private int m_pbLastDate = 0;
	private int m_pbLastTime = 0;
	private int m_pbUnitTime = 0;
	private int vodDirection = lib_Play_Direction.FORWARD;

	public String[] mStrPosText = null;

	private long globalTime = 0;
	private long prevGlobalTime = 0;

	private boolean[] mbInternalPause=null;
	public boolean mbExternalPause = false;

	private boolean m_bUIDrawing = false;

	private int connecttype;

	private lib_DeviceInfo connInfo;

	private boolean m_bCheckMsg = true;

	/**
	 * Per-channel decoder thread. It takes packets from vFrameBuffer[m_nCh], paces or skips them,
	 * decodes them and updates the overlay text.
	 */
	class DecodeThread extends Thread
	{
		int m_nCh = 0;
		boolean m_bReadyData 	= false;
		boolean DThread_run = true;
		boolean mbRec = false;
		boolean mbRecoding = false;

		private VideoDecoder videoCodec;
		private Vector<VideoDecoderItem> vCodecList;
		String[] mScrCorner;
		private int decoderFlag;
		private Object mPauseLock;
		boolean mPaused;
		long m_nCurrentTime;
		long prevCurTimestamp;

		DecodeThread(){
			videoCodec = null;
			vCodecList = new Vector<VideoDecoderItem>();
			mScrCorner = new String[7];
			mPauseLock = new Object();
			mPaused=false;
		}

		String language;
	   int nskipskip =0;
		public void run()
		{
			language = getResources().getConfiguration().locale.getLanguage();
			int MAX_BUF_CNT = 30;

			if(connecttype > 0){
				// This overwrites outer fields that every channel thread shares.
				MAX_TOTAL_BUF_CNT = (int)(MAX_BUF_CNT * 2);
				MIN_TOTAL_BUF_CNT = (int)(MAX_BUF_CNT * 1);
			}

			VideoPacket packet = null;
			long decoderID = 0;
			while (DThread_run) {
				synchronized (mPauseLock) {
					// The loop makes a wakeup that arrives while still paused wait again.
					// Interrupts are ignored.
					while (mPaused) {
						try {
							mPauseLock.wait();
						} catch (InterruptedException e) {
						}
					}
				}
				if(m_bUIDrawing == true){ // UI 작업중에는 영상 디코딩 하지 말것
					_sleep_(100);
					m_bReadyData = false;
					continue;
				}

				if (mbExternalPause == true || bSkipVideo == true)
				{
					_sleep_(100);
					m_bReadyData = false;
					continue;
				}

				if(mScrCHMask[m_nCh] != 1) {
					m_bReadyData = false;
					_sleep_(100);
					continue;
				}
				Vector<VideoPacket> vector = vFrameBuffer.get(m_nCh);

				if(vector.size() > 0)
				{
					if(mMonitorMode == lib_Play_Mode.VODMODE && connInfo.mbVODMultiSync == false)
					{
						int nMaxBufferSize = MAX_TOTAL_BUF_CNT;
						int nMinBufferSize = MIN_TOTAL_BUF_CNT;
						// The buffer uses hysteresis. The source is paused at MAX_TOTAL_BUF_CNT
						// and resumed only once the buffer drops below MIN_TOTAL_BUF_CNT (60/30
						// when connecttype > 0, otherwise 66/33), so it does not toggle on every
						// frame.
						if (mbInternalPause[m_nCh] == false && vector.size() >= nMaxBufferSize) {
							paketSource.requestInternalPauseContinue(m_nCh, false);
							setInternalPauseContinue(m_nCh, true);
						}
						if (mbInternalPause[m_nCh] == true && vector.size() < nMinBufferSize) {
							paketSource.requestInternalPauseContinue(m_nCh, true);
							setInternalPauseContinue(m_nCh, false);
						}
					}

					if (vector.size() == 0) {
						m_bReadyData = false;
						_sleep_(30);
						continue;
					}

					if (MultiScrView == null || MultiScrView.mSurfaceHolder==null) {
						m_bReadyData = false;
						_sleep_(30);
						continue;
					}


					// The buffer is filled from another thread, so its size and head are re-read
					// under its lock.
					synchronized (vector) {
						if (vector.size() > 0) {
							try {
								packet = (VideoPacket) vector.get(0);
							} catch (Exception e) {
								e.printStackTrace();
								m_bReadyData = false;
								continue;
							}
						}
						else {
							m_bReadyData = false;
							_sleep_(30);
							continue;
						}

						if (packet.ch != m_nCh) {
							m_bReadyData = false;
							_sleep_(30);
							continue;
						}

						if(mMonitorMode == lib_Play_Mode.VODMODE)
						{
							//VOD 배속시 I frame만 보여주도록.
							if(mbUseIFrameView == true && packet.packetType != lib_Frame_Type.IFRAME) {
								// Non-I frames are dropped undecoded while I-frame view is on.
								vector.removeElementAt(0);
								m_bReadyData = false;
								continue;
							}
						}
						m_nCurrentTime = packet.getTimeMilli();
						prevCurTimestamp = m_nCurrentTime;

						m_bReadyData = true;
						// Frame-skip pacing applies to modes other than VOD, and to LIVE with
						// connecttype below 0. All other cases pace by globalTime.
						if (mMonitorMode != lib_Play_Mode.VODMODE && (mMonitorMode != lib_Play_Mode.LIVEMODE
								|| connecttype < 0))
						{
							if(MultiScrView == null) continue;

							// Frame skip threshold depends on the buffered frame count and the screen layout
							int max_frame_thresh = MAX_BUF_CNT;
							int frame_thresh = 0;
							// Dense layouts skip frames based on buffer depth. With MAX_BUF_CNT
							// 30: over 35 frames gives 5, 21 to 35 gives 3, 11 to 20 gives 2, 6 to
							// 10 gives 1, and anything else gives 0.
							if(	MultiScrView.mScrMode == lib_Scr_Mode.SCR8 ||
								MultiScrView.mScrMode == lib_Scr_Mode.SCR9 ||
								MultiScrView.mScrMode == lib_Scr_Mode.SCR10 ||
								MultiScrView.mScrMode == lib_Scr_Mode.SCR13 ||
								MultiScrView.mScrMode == lib_Scr_Mode.SCR16)
							{
									if(vector.size () > max_frame_thresh + 5) {
										frame_thresh = 5;
									} else if(vector.size () <= max_frame_thresh + 5 && vector.size () > (max_frame_thresh /2)+5) {
										frame_thresh = 3;
									} else if(vector.size () <= (max_frame_thresh / 2)+5 && vector.size () > 10) {
										frame_thresh = 2;
									} else if(vector.size () <= 10 && vector.size () > 5) {
										frame_thresh = 1;
									} else {
										frame_thresh = 0;
									}

							} else {

								// Other layouts skip only on a deep backlog. Over 60 frames gives
								// 10, and 31 to 60 gives 2 only when the frame is wider than 1280.
								if(vector.size () > max_frame_thresh + 30) {
									frame_thresh = 10;
								} else if(vector.size () <= max_frame_thresh + 30 && vector.size () > (max_frame_thresh)
										&& packet.width > 1280) {
									frame_thresh = 2;
								} else {
									frame_thresh = 0;
								}
							}


							// Shows one frame out of every frame_thresh + 1. With a threshold of 2
							// the counter runs 1 and 2 (skipped), then 3 (shown, reset). A
							// threshold of 0 shows every frame after the first. Skipped frames are
							// still decoded.
							if (nskipskip > frame_thresh) {
								// Returning here ends run(), so this channel's decode thread stops
								// for good.
								if(MultiScrView.mView[packet.ch] == null) return;
								MultiScrView.mView[packet.ch].mbSkipImage = false; // Skip Off
								nskipskip = 0;
							}  else {
								if(MultiScrView.mView[packet.ch] == null) return;
								MultiScrView.mView[packet.ch].mbSkipImage = true; // Skip On
							}
							++nskipskip;

						}
						else if(vodDirection == lib_Play_Direction.FORWARD)
						{
							//Play 속도 조절
							long dT = (globalTime - m_nCurrentTime);

							if(connecttype > 0) {
								if(MultiScrView == null) continue;
								if(connecttype > 0 && MultiScrView.mScrMode == lib_Scr_Mode.SCR1) {
									if(mbHD_On == false && vector.size () < 75) _sleep_(20);
								} else if(connecttype > 0 && vector.size () < 75) {
									if( MultiScrView.mScrMode == lib_Scr_Mode.SCR8 ||
											MultiScrView.mScrMode == lib_Scr_Mode.SCR9 ||
											MultiScrView.mScrMode == lib_Scr_Mode.SCR10 ||
											MultiScrView.mScrMode == lib_Scr_Mode.SCR13 ||
											MultiScrView.mScrMode == lib_Scr_Mode.SCR16) {
										_sleep_(10);
									} else {
										_sleep_(20);
									}
								}
							}

							if( dT > 0)
							{
								MultiScrView.mView[packet.ch].mbSkipImage = false;

							} else {
								continue;
							}


						} else {
							// In reverse play the packet waits until globalTime has fallen to or
							// below its time.
							if(globalTime <= m_nCurrentTime)
							{
								MultiScrView.mView[packet.ch].mbSkipImage = false;
							} else {
								continue;
							}
						}
					}

					synchronized (vector) {
						try {
							vector.removeElementAt(0);
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
					}

				} else {
					// An empty buffer left paused would never refill, so the source is resumed
					// here.
					if(mMonitorMode == lib_Play_Mode.VODMODE && connInfo.mbVODMultiSync == false && mbInternalPause[m_nCh] == true)
					{
						//현재 채널의 데이터를 계속 받도록 지시한다.
						paketSource.requestInternalPauseContinue(m_nCh, true);
						setInternalPauseContinue(m_nCh, false);

						_sleep_(30);

					}

					m_bReadyData = false;
					continue;
				}

				if(packet != null )
				{
					if (packet.width * packet.height == 0)
					{
						_sleep_(30);
						continue;
					}

					try {
						if(videoCodec == null)
							videoCodec = new VideoDecoder();

						decoderID = getDecoderID(packet.ch, packet.width, packet.height, packet.decoderType);
						// A result of 0 is treated as no decoder for this channel, size and type,
						// so a new one is created and cached in vCodecList.
						if(decoderID == 0){
							VideoDecoderItem codecItem = new VideoDecoderItem();
							codecItem.mID = videoCodec.createVideoDecoder(packet.decoderType, decoderFlag);
							codecItem.mWidth = packet.width;
							codecItem.mHeight = packet.height;
							codecItem.mCh = packet.ch;
							codecItem.mDecoderType = packet.decoderType;
							vCodecList.add(codecItem);

							decoderID = codecItem.mID;
							MultiScrView.mView[packet.ch].SetVideoCodec(videoCodec, decoderID);
						} else {
							MultiScrView.mView[packet.ch].SetVideoCodec(videoCodec, decoderID);
						}

						try {
							long user_ptr = videoCodec.decodeVideo(decoderID, packet.data, packet.len, packet.width, packet.height);

							// Any result above -1 counts as a decoded frame.
							if(user_ptr > -1) {
								MultiScrView.mView[packet.ch].setSrcRatio(packet.width, packet.height);
								MultiScrView.mView[packet.ch].SetDataReady(true);
							}
						}
						catch(Exception e){
							e.printStackTrace();
							System.gc();
							// The packet was already removed from the buffer, so a frame that
							// fails to decode is dropped.
							continue;
						}

						// View changes are posted through the handler so they run on its thread.
						// Invalidate is called only if the visibility changed.
						mUIHandler.post(new Runnable() {
							boolean bchanged = false;
							public void run()
							{
								{
									if(mbOSD_On)
									{
										if(!TimeTable.isShown())
										{
											TimeTable.setVisibility(View.VISIBLE);
											TimeTable.bringToFront();
											bchanged = true;
										}
									}
									else{
										if(TimeTable.isShown()){
											TimeTable.setVisibility(View.INVISIBLE);
											bchanged = true;
										}
									}

									if(bchanged)
									{
										TimeTable.postInvalidate();
										bchanged = false;
									}
								}
							}
						});

						String strDateFormat = "yyyy.MM.dd  " + "HH:mm:ss";

						if(language.equalsIgnoreCase("en")){
							strDateFormat = "dd/MM/yyyy  " + "HH:mm:ss";
						}

						if(mbRecoding) {
							String filetime = "yyyyMMdd_HHmmss";
							if(language.equalsIgnoreCase("en")){
								filetime = "ddMMyyyy_HHmmss";
							}
							String sFilePath = getDate(packet.getTimeMilli(), filetime);
							Encoding_mp4(decoderID, packet.width, packet.height, sFilePath, m_nCurrentTime, (packet.ch+1) );
						}

						if(MultiScrView.mView[m_nCh] == null) continue;
						MultiScrView.mView[m_nCh].enableOSD(mbOSD_On);


						mScrCorner[0] = String.format("%s", packet.ch_title);
						int width = packet.width;
						// Only the label changes; decoding still uses packet.width.
						if(packet.width == 704) width = 720;
						else if (packet.width == 944) width = 960;
						else if (packet.width == 464) width = 480;
						mScrCorner[5] = String.format("%dX%d", width, packet.height);
						int mode = 0;

						// These sizes are labelled at double width and get stretch flags (1, 2)
						// instead of (0, 0).
						if(packet.height == 1440 && packet.width == 1280){
							mScrCorner[5] = String.format("%dX%d(L)", 2560, packet.height);
							mode = 1;
						}

						if(packet.height == 1080 && packet.width == 960){
							mScrCorner[5] = String.format("%dX%d(L)", 1920, packet.height);
							mode = 1;
						}

						/**
						 * 영상 스트래치 값 설정.
						 **/
						MultiScrView.setStretchImageFlag(packet.ch, mode, mode*2);

						// The resolution label is kept only when getScrModeNum returns 1.
						if(getScrModeNum(MultiScrView.mScrMode) != 1)
							mScrCorner[5] = "";

						String strStatus = "";
						String strPtz = "";
						m_pbLastDate	= packet.date;
						m_pbLastTime 	= packet.getTimeInt();
						m_pbUnitTime 	= packet.packetTime;
						if(mMonitorMode == lib_Play_Mode.VODMODE)	{
							strStatus = "VOD";
							if(mScrCorner[5].length() == 0)
								mScrCorner[5] = "";
						}
						else{
							if(connInfo.ptzExist[packet.ch])
								strPtz = "PTZ";
							else
								strPtz = "";

							strStatus = "LIVE";
						}
						boolean bPTS = false;
						if(vodDirection == lib_Play_Direction.FORWARD) {
							bPTS = (packet.getTimeMilli() > prevGlobalTime);
							if(mMonitorMode == lib_Play_Mode.VODMODE && mnCurPSpeed == 1) { //data 역주행 감지
								// At 1X, a packet more than 5000 ms behind the last shown time
								// resets the reference to the packet time + 500. For example, last
								// 100000 and packet 94000 gives 94500, so this frame's label is
								// not updated but one at 94600 is.
								if (prevGlobalTime - packet.getTimeMilli() > 5000){
									prevGlobalTime = packet.getTimeMilli() + 500;
								}
							}
						}else {
							// Zero means unset. The large start value lets the first reverse frame
							// pass the check below.
							if(prevGlobalTime == 0)
								prevGlobalTime = 60000000000000L;
							bPTS = (packet.getTimeMilli() < prevGlobalTime);
						}
						String strPlay = "";
						if(mMonitorMode == lib_Play_Mode.VODMODE) {
							// The label is 2^(|speed|-1) with the sign kept: speed 4 gives 8X and
							// -3 gives -4X. Padding shrinks as the digits grow. Speed 0 or beyond
							// ±9 leaves the label empty.
							if (mnCurPSpeed >= 1 && mnCurPSpeed < 5)
								strPlay = String.format("       %dX", (int) (Math.pow(2, mnCurPSpeed - 1) ));
							else if (mnCurPSpeed >= 5 && mnCurPSpeed < 8)
								strPlay = String.format("     %dX", (int) (Math.pow(2, mnCurPSpeed - 1)));
							else if ( mnCurPSpeed>= 8 && mnCurPSpeed < 10)
								strPlay = String.format("   %dX", (int) (Math.pow(2, mnCurPSpeed - 1)));
							else if (mnCurPSpeed <= -1 && mnCurPSpeed > -5)
								strPlay = String.format("      %dX", (int) (Math.pow(2, mnCurPSpeed * -1 - 1) * -1));
							else if ( mnCurPSpeed <= -5 && mnCurPSpeed > -8)
								strPlay = String.format("     %dX", (int) (Math.pow(2, mnCurPSpeed * -1 - 1) * -1));
							else if ( mnCurPSpeed <= -8 && mnCurPSpeed > -10)
								strPlay = String.format("  %dX", (int) (Math.pow(2, mnCurPSpeed * -1 - 1) * -1));
						}

						final String v_dt = String.format("%s", getDate(packet.getTimeMilli(), strDateFormat)) + strPlay;
						if(packet.getTimeMilli() > getMinGT())
						{
							if (bPTS) {
								mUIHandler.post(new Runnable() {
									public void run() {
										{
											// The first time label shown dismisses the progress
											// dialog, and only once.
											if(m_bCheckMsg == true && progressDialog != null && progressDialog.isShowing()){
												showProgressiveMsg("", false);
												m_bCheckMsg = false;
											}
											TimeTable.setText(v_dt.toString());
											TimeTable.postInvalidate();
										}
									}
								});
								prevGlobalTime = packet.getTimeMilli();
							}

						}

						// Full mode shows LIVE or VOD, otherwise PTZ. Recording overrides both
						// with REC.
						String mode_str = Act_Monitor.this.bFullMode == true ? strStatus:strPtz;
						if(mbRecoding) {
							mode_str = "REC";
							MultiScrView.mView[packet.ch].setRecFlag(true);
						}else {
							if(MultiScrView.mView[packet.ch].mbRec == true){
								MultiScrView.mView[packet.ch].setRecFlag(false);
							}
						}

						mScrCorner[0] = String.format("%s", packet.ch_title);
						mScrCorner[1] = String.format("%s", mode_str);
						mScrCorner[2] = "";
						mScrCorner[3] = "";
						mScrCorner[4] = "";


						mScrCorner[5] = String.format("%s", mScrCorner[5]);

						synchronized(MultiScrView) {
							MultiScrView.putImageTimestamp(packet.ch, decoderID, mScrCorner, mStrPosText);
						}

						checkdecodefps(packet.ch);

						// Releases the frame bytes once decoded.
						packet.data = null;
					} //try
					catch(Exception e) {
						System.gc();
					}
				}//if
			} //while
		}

	}

	//===========================================================
	private Vector<Vector<VideoPacket>> vFrameBuffer;

	private int[] mScrCHMask = null;
	private int MAX_TOTAL_BUF_CNT = 66;
	private int MIN_TOTAL_BUF_CNT = 33;

	//===========================================================
	TextView TimeTable;
	private Handler mUIHandler = new Handler();

}

package kr.co.telviren.lib.Act_View;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import java.util.Arrays;
import java.util.Vector;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Frame_Type;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.lib_Scr_Mode;
import kr.co.telviren.lib.nLoginStatus;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.POSPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.ThermalPacket;
import kr.co.telviren.lib.source.VideoPacket;

public class Act_Monitor  extends ParentActivity implements View.OnTouchListener {

	 private lib_DeviceInfo connInfo;
	 MultiScrView MultiScrView;
	 private Vector<Vector<VideoPacket>> vFrameBuffer;
	 private Vector<AudioPacket> aFrameBuffer;
	 private Vector<AudioPacket> twowayABuffer;
	 private Vector<DecodeThread> decodingTask;
	 private AudioDecodeThread audioDecodeThread;
	 private TwoWayAudioThread TwoWayAudioThread;
	 private AppMain app;
	 private int mMonitorMode;
	 private PacketSource paketSource = null;
	 
	 AudioTrack mAudioTrack = null;
	 int mSizeminAudioBuf = 0;
	 private boolean mbAudioTrackInit = true;
	 
	 private boolean bSkipAudio = false;
	 private boolean bUseAudio = false;
	 private boolean bPlayAudio = false;
	 private int nPlayAudioType = 4;
	 private int camCount = 16;

	 private Handler mErrorHandler = new Handler(); /* for error message */
	 private Handler mUIHandler = new Handler(); /* for UI updates */

	 private String strErrmsg = "";
	 private boolean bConnected = false;
	 private boolean bSkipVideo = true;
	 private boolean bFullMode = false;
	 private int m_pbUnitTime = 0;

	 private int dvrid = -1;
	 lib_Scr_Mode prevScrMode = lib_Scr_Mode.SCR4;
	 lib_Scr_Mode curScrMode = prevScrMode;
	 int prevFirstScrNo = -1;
	 int prevFocusScrNo = -1;
	 private boolean bInstStatusSaved = false;

	 public String[] mStrPosText = null;
	 private int nPosDataCnt = 0;
	 private boolean bPosChanged = false;
	 private boolean bSkipPos = true;
	 private boolean bUsePosDisp = false;
	 private int mnEventConn = 0;
	 private boolean m_bCheckMsg = true;

	 private int connecttype;
	 private boolean bTrytoP2P;
	 private String P2PUID;

	 private boolean mReceivedRecinfo;
	 private boolean bIntFrmRecvCheck;
	 boolean[] mbDataRecved;


	 public class SourceCallback implements PacketSource_Listener {
		 long fpsStartTime = 0;
		 int frameCnt = 0;
		 double timeElapsed = 0;
		 int checkcount = 0;
		 int TotFPS = 0;
		 int frameSumCnt = 0;
		 int DataSum = 0;
		 int M_BYTE = 1024*1024;
		 int K_BYTE = 1024;

		 int delCount = 0;

		 // check network status.
		 private void checkRecvfps(int ch, int len, int packetType) {
			 long nowTime = System.currentTimeMillis();
			 float fpsTime = (float)(nowTime - fpsStartTime)/1000;

			 frameCnt++;
			 DataSum += len;
			 // Adds the gap since the previous packet. fpsStartTime starts at 0, so the very first
			 // packet closes a window at once.
			 timeElapsed += fpsTime;
			 if(timeElapsed >= 1) {
				 // Frames per second per screen. For example, 45 packets over 1.5 s in a 4-screen
				 // mode gives 45/1.5/4 = 7.5.
				 float fps = (float)(frameCnt/timeElapsed/getScrModeNum(MultiScrView.mScrMode));
				 frameCnt = 0;
				 timeElapsed = 0;
				 DataSum = 0;
				 frameSumCnt++;

				 if(fps < 1)
					 checkcount++;

				 // Ten windows under 1 fps raise the poor-network toast. After 60 windows without
				 // that, the low count starts over.
				 if(checkcount >= 10) {
					 if(mUIHandler != null)
					 {
						 mUIHandler.post(new Runnable() {
							 @Override
							 public void run() {
								 showToastMsg(getString(R.string.msg_poor_live_network));
							 }
						 });
					 }
					 checkcount = 0;
					 frameSumCnt = 0;
				 }

				 if(frameSumCnt > 60) {
					 checkcount = 0;
					 frameSumCnt = 0;
				 }
			 }
			 fpsStartTime =  System.currentTimeMillis();
		 }

		 public void recvConnect(boolean bConnected) {
			 if(bConnected) {
				 paketSource.requestBypass();
				 mReceivedRecinfo = false;
			 }
		 }

		 public void recvError(mFocusError err) {
			// After a login failure, the generic connect, network and permission messages are not
			// set. The login-specific messages for codes 3 to 5 are still set.
			boolean bLoginFail = paketSource.getloginstatus() == nLoginStatus.LOGIN_FAIL? true:false;

			 switch(err.code) {
			 	case 0:
					if(!bLoginFail)
			 			strErrmsg = getString(R.string.error_conn_fail);
			 		break;
			 	case 1:
					if(!bLoginFail)
			 			strErrmsg = getString(R.string.error_conn_fail);
			 		break;
			 	case 2:
					if(!bLoginFail)
			 			strErrmsg = getString(R.string.error_network_error);
			 		break;
			 	case 3:
			 		strErrmsg = getString(R.string.error_conn_refuse);
			 		break;
			 	case 4:
			 		strErrmsg = getString(R.string.error_login_user_id);		
					break;
				case 5:
					strErrmsg = getString(R.string.error_login_user_pwd);
					break;
			 	case 6:
					if(!bLoginFail)
			 			strErrmsg = getString(R.string.error_no_permission);
			 		break;
			 	default:
			 		break;
			 }

			 mErrorHandler.post(new Runnable() {
				 @Override
				 public void run() {
					 Log.d("[ACT_MON]", "### connecttype = " + connecttype + "  ### bTrytoP2P = " + bTrytoP2P);
					 // A failed P2P attempt switches p2pType between 1 and 2, saves that to the
					 // database and reconnects. Only non-P2P failures reach the error dialog.
					 if(bTrytoP2P) {
						 // retry with the other P2P type
						 if(connInfo.p2pType == 1)
							 connInfo.p2pType = 2;
						 else if(connInfo.p2pType == 2)
							 connInfo.p2pType = 1;
						 
						 connInfo.siteIP = P2PUID;
						 app.db.modify(  dvrid,
								 	connInfo.siteName,
								 	connInfo.siteIP,
								 	connInfo.sitePort,
								 	connInfo.userID,
								 	connInfo.userPW,
								 	connInfo.webPort,
								 	connInfo.p2pType,
								 	connInfo.favorite);

						 checkP2P(connInfo.siteIP);
						 connect(true);
					 }
					 else {
						 if(mUIHandler != null)
						 {
							 mUIHandler.post(new Runnable() {
								 @Override
								 public void run() {
									 showProgressiveMsg("", false);
								 }
							 });
						 }

						 m_bCheckMsg = false;
						 executeReminder(strErrmsg, true);
					 }
				 }
			 });			 
		 }
		 
		 public void recvCHError(mFocusError err, int ch) {

			 // Code 100 reports the channel through message 30000. The progress message is
			 // dismissed only once, guarded by m_bCheckMsg.
			 if(err.code == 100) {
			 	Message msg = Message.obtain();
			 	msg.what = 30000;
			 	msg.arg1 = ch;
			 	getHandler().sendMessage(msg);
			 	if(m_bCheckMsg) {
			 		mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							showProgressiveMsg("", false);
						}
					});

			 		m_bCheckMsg = false;
			 	}

			 }


			 mErrorHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d("[ACT_MON]", "### connecttype = " + connecttype + "  ### bTrytoP2P = " + bTrytoP2P);
				}
			});
		 }

		 public void recvDeviceInfo(lib_DeviceInfo conn_Info) {

			connInfo = conn_Info;

			// Bit i of ptzMask marks PTZ on channel i; for example, 0x05 marks channels 0 and 2.
			// The loop is bounded by both chMax and the array length.
			for(int i=0; i<connInfo.chMax && i<connInfo.ptzExist.length; i++) {
				if((conn_Info.ptzMask & (0x01 << i)) == (0x01 << i))
			    	connInfo.ptzExist[i] = true;
				else
					connInfo.ptzExist[i] =  false;
			}

			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					if(paketSource != null) {
						paketSource.CheckReg_MyPhone(AppMain.getInstance().getDeviceID());
					}
				}
			});

		 }

		 public void recvVPacket(VideoPacket videoPacket) {

			if(bSkipVideo) 	{
				 videoPacket.data = null;
				 return;
			}
			 checkRecvfps(videoPacket.ch, videoPacket.len, videoPacket.packetType);

			 // Until the first I-frame arrives, every other frame is dropped, because the decoder
			 // cannot start from a P-frame.
			 if(bIntFrmRecvCheck == false)
			 {
			 	if(videoPacket.packetType == lib_Frame_Type.IFRAME)
					bIntFrmRecvCheck = true;
			 	else {
			 		videoPacket.data = null;
			 		return;
				}
			 }
			 int nChin = videoPacket.ch;
			 // Drop packets whose channel has no buffer or flag slot, which can happen before
			 // recvLogin has sized them.
			 if(vFrameBuffer == null || mbDataRecved == null ||
					 nChin < 0 || nChin >= vFrameBuffer.size() || nChin >= mbDataRecved.length) {
				 videoPacket.data = null;
				 return;
			 }
			 Vector<VideoPacket> vBuf = vFrameBuffer.get(nChin);
			 try {
				 if(mMonitorMode == lib_Play_Mode.LIVEMODE) {
					 // drop buffered frames when the buffer grows too large
					 if(videoPacket.packetType == lib_Frame_Type.IFRAME) {
						 // On an arriving I-frame, trim this channel's backlog once it reaches 30
						 // frames (connecttype 0) or 150 (other types). The new I-frame then
						 // starts a fresh group, so the dropped frames are not needed for
						 // decoding.
						 if(connecttype == 0 && vBuf.size() >= 30 ||
								 connecttype > 0 && vBuf.size() >= 150) {
							 synchronized (vBuf) {
								 int nRemoveframe = 0;
								 // Walks from newest to oldest and removes frames of this channel.
								 // It stops at the first I-frame for connecttype 0, or at the
								 // fourth for other types, so the frames that stop the walk are
								 // kept. Index 0 is never removed.
								 for (int i = vBuf.size() - 1; i > 0; i--) {
									 VideoPacket item;

									 item = vBuf.get(i);

									 if (item.ch == videoPacket.ch) {
										 if (item.packetType == lib_Frame_Type.IFRAME) {
											 if (connecttype > 0) {
												 nRemoveframe++;
												 if (nRemoveframe > 3)
													 break;
											 } else
												 break;
										 }

										 try {
											 vBuf.removeElementAt(i);
										 } catch (Exception e) {
											 e.printStackTrace();
										 }
									 }
								 }
							 }
						 }
					 }

					 synchronized (vBuf) {
						 vBuf.add(videoPacket);
					 }

					 // Message 20000 is sent only for the first frame of each channel after login.
					 // mbDataRecved is reset only by recvLogin.
					 if (mbDataRecved[nChin] == false) {
						 Message msg = Message.obtain();
						 msg.what = 20000;
						 msg.arg1 = nChin;

						 getHandler().sendMessage(msg);
						 mbDataRecved[nChin] = true;
					 }

				 }
				 else {

					 synchronized (vBuf) {
						 vBuf.add(videoPacket);
						 // The first playback frame's time becomes the base unit time. It stays
						 // until something resets m_pbUnitTime to 0.
						 if(m_pbUnitTime == 0)
							 m_pbUnitTime = videoPacket.packetTime;
					 }

					 if (mbDataRecved[nChin] == false) {
						 Message msg = Message.obtain();
						 msg.what = 20000;
						 msg.arg1 = nChin;
						 getHandler().sendMessage(msg);
						 mbDataRecved[nChin] = true;
					 }

					 int t = videoPacket.packetTime;
					 int tt = videoPacket.getTimeInt();
					 int tm = t/1000/60;
					 int ts = t/1000%60;
				 }
			 }
			 catch (Exception e) {}
			 
		 }
		 
		 public void recvAPacket(AudioPacket audioPacket) {
	
			 if(bSkipVideo) {
				 audioPacket.data = null;
				 return;
			 }
			 try
			 {
				if(!bUseAudio || bSkipAudio) 
					return;
					
				if( mbAudioTrackInit ) {
					// The packet rate is scaled by 10 to get Hz; for example, 800 gives 8000 Hz.
					// The track is built only from the first packet, so later rate changes are not
					// applied.
					int nSamplingrate = audioPacket.samplingrate * 10;

					mSizeminAudioBuf = AudioTrack.getMinBufferSize(nSamplingrate, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT);

					if(mAudioTrack == null)
						mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nSamplingrate, AudioFormat.CHANNEL_OUT_MONO,
											AudioFormat.ENCODING_PCM_16BIT, mSizeminAudioBuf, AudioTrack.MODE_STREAM);

					mbAudioTrackInit = false;
					bPlayAudio = true;
				}
				nPlayAudioType = audioPacket.codecType;
				synchronized(aFrameBuffer) {
					try {
						aFrameBuffer.add(audioPacket);
					} catch (Exception e) {}
				}					
			 }
			 catch(Exception e) {}
		 }
		 
		 public void recvPOSPacket(POSPacket posPacket) {
			 if(bSkipVideo) return;

			 try {
				 if(!bUsePosDisp || bSkipPos)
					 return;

				 // Holds at most five POS lines. Empty slots are filled first; once all five are
				 // used, lines shift down and the newest goes to index 4.
				 if(nPosDataCnt<5) {
					for(int i=0; i<5; i++)
					{
						if(mStrPosText[i] == "")
						{
							mStrPosText[i] = posPacket.m_POS_data;
							nPosDataCnt++;
							break;
						}
					}
				 }
				 else
				 {
					for(int i=1; i<5; i++)
					{
						if(mStrPosText[i] == "")
							break;
						mStrPosText[i-1] = mStrPosText[i];
					}

					mStrPosText[4] = posPacket.m_POS_data;

					 if(nPosDataCnt >= 10)
						 nPosDataCnt = 5;
				 }

				 bPosChanged = true;
			 } catch (Exception ignored) {}

		 }

		 public void recvThermalPacket(ThermalPacket thermalPacket)	{
			 if(bSkipVideo) return;
		 }
		 

		 public boolean recvLogin(lib_DeviceInfo conn_Info) {

			connInfo = conn_Info;

			camCount = connInfo.chMax;

			// At least four buffers and decoders exist, so a 4-screen layout always has a slot for
			// each screen.
			if(connInfo.chMax < 4)
			    camCount = 4;

			/* check playback permission */
			if(mMonitorMode == lib_Play_Mode.VODMODE && !connInfo.playback)
			{
				mErrorHandler.post(new Runnable() {
					@Override
					public void run() {
						executeReminder(getString(R.string.error_no_permission), true);
					}
				});
				return false;
			}

			/* Init buffers*/
			vFrameBuffer = new Vector<>();
			for(int i = 0; i< camCount; i++){
				Vector<VideoPacket> vBuf = new Vector<>();
				vFrameBuffer.add(vBuf);
			}
			
			aFrameBuffer = new Vector<>();

			 if(conn_Info.supportTwoWayAudio)
			 	twowayABuffer = new Vector<>();

			initArray(camCount);

			decodingTask = new Vector<>();
			// One decoder thread per channel, started and then paused until that channel's data
			// arrives.
			for(int i = 0; i< camCount; i++){
				DecodeThread dt = new DecodeThread(i);
				dt.start();
				dt.onPause();
				dt.mIsNodata = false;
				decodingTask.add(dt);
			}

			mbDataRecved = new boolean[camCount];
			Arrays.fill(mbDataRecved, false);
			
			if(audioDecodeThread == null)
				audioDecodeThread = new AudioDecodeThread();
			audioDecodeThread.start();

			 if(TwoWayAudioThread == null)
			 	TwoWayAudioThread = new TwoWayAudioThread();
			 TwoWayAudioThread.start();

			 boolean supportTWAudio = conn_Info.supportTwoWayAudio;

			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					int nChCount = connInfo.chMax;
						
					// This applies only when no saved instance state or earlier page position
					// exists.
					if(bInstStatusSaved == false && prevFirstScrNo == -1) {
						// start at the page holding the first existing camera
						int nMenuNum = 0;
						for(int i=0; i<connInfo.cameraExist.length; i++) {
							if(connInfo.cameraExist[i]) {
								nMenuNum = i;
								break;
							}
						}
						
						// Rounds the first existing camera down to the start of its page. For
						// example, camera 5 in a 4-screen mode gives page start 4.
						int nScale = getScrModeNum(prevScrMode);
						nMenuNum = nMenuNum/nScale;
						nMenuNum = nMenuNum*nScale;
						prevFirstScrNo = nMenuNum;
						prevFocusScrNo = prevFirstScrNo;
					}

					try {
						// The saved page and focus are not applied when mnEventConn is 1 or 2.
						if(mnEventConn != 1 && mnEventConn != 2) {
							if(MultiScrView != null) {
								MultiScrView.mFirstScrNo = prevFirstScrNo;
								MultiScrView.mFocusScrNo = prevFocusScrNo;
							}
						}

						setScrMode(curScrMode, true,true, true);

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					bConnected = true;
					// Talkback is disabled when the device lacks two-way audio, except in full
					// mode.
					if(!supportTWAudio && !bFullMode) {
						View v = findViewById(R.id.live_func_talkback);
						if(v != null)
							v.setEnabled(false);
					}

					checkUI();
				}
			});

			return true;
		}
	 }
 }

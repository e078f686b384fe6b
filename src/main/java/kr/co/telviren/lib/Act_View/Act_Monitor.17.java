package kr.co.telviren.lib.Act_View;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import java.util.ArrayList;
import java.util.Calendar;
import kr.co.telviren.lib.Encoder_Listener;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_AudioEncoder;
import kr.co.telviren.lib.lib_EventItem_Ex;
import kr.co.telviren.lib.lib_remote_set;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;

public class Act_Monitor extends ParentActivity implements android.view.View.OnTouchListener {

    private boolean mbTwowayAudio_On = false;

	private int 	m_nFirstDate;
	private int 	m_nFirstTime;
	private int 	m_nLatestDate;
	private int 	m_nLatestTime;
	
	private int 	m_nCheckAliveStatus = 0;
	
	private boolean mReceivedRecinfo = false;
	
	private boolean remoteSet_response_wait = false;
	
	lib_AudioEncoder mAudioCapture;

	private PacketSource paketSource = null;
	private Handler mUIHandler = new Handler();

	private final Encoder_Listener mEncoderListener;

    /**
     * PacketSource Callback (Listener)
     */
    public class SourceCallback implements PacketSource_Listener
	{
		@Override
		public void recvPortableChMsk(int num, int[] ch_mask, int mask_version, String proID)
		{ }
		
		@Override
		public void recvRespCloseCH(int num)
		{							

			   return;
		}
		
		@Override
		public void recvCheckAlive()
		{
			m_nCheckAliveStatus = 2;
		}
		
		@Override
		public void recvRecTime(int nTime, int nType)
		{
	        // A type of 1 is treated as the first recorded time; any other type is stored as the
	        // latest time without scaling.
	        if(nType ==1) {
				m_nFirstTime = nTime*100;

            	m_nFirstDate = paketSource.requestOldestRecDate();
            	
            	Calendar calen = Calendar.getInstance();
            	// MONTH is zero-based, hence the +1; the zero-padded digits pack the date as
            	// YYYYMMDD.
            	String strDate = String.format("%04d%02d%02d",
            			calen.get(Calendar.YEAR), calen.get(Calendar.MONTH)+1, calen.get(Calendar.DAY_OF_MONTH));
				// Today's date is only a placeholder here; recvLastRecDateTime overwrites it when
				// the device replies.
				m_nLatestDate = Integer.valueOf(strDate);

    			if(paketSource != null) {
    				paketSource.requestLastRecDateTime();
    			}
	        } else {
				m_nLatestTime = nTime;

				mReceivedRecinfo = true;
	        }
		}
		
		@Override
		public void recvLastRecDateTime(int nDate, int nTime)
		{
			m_nLatestDate = nDate;
			m_nLatestTime = nTime;

			// When both values are zero, the current local time is used instead, packed as
			// YYYYMMDD and HHMMSS like the device values.
			if(m_nLatestDate == 0 && m_nLatestTime == 0) {
            	Calendar calen = Calendar.getInstance();
            	int nYear = calen.get(Calendar.YEAR);
            	int nMon  = calen.get(Calendar.MONTH) + 1;
            	int nDay  = calen.get(Calendar.DAY_OF_MONTH);
            	
            	int nHour  = calen.get(Calendar.HOUR_OF_DAY);
            	int nMin   = calen.get(Calendar.MINUTE);
            	int nSec   = calen.get(Calendar.SECOND);
            	
            	int nDateTime = nYear * 10000 + nMon * 100 + nDay;
            	int nTimeTime = nHour * 10000 + nMin * 100 + nSec;
            	
            	m_nLatestDate = nDateTime;
            	m_nLatestTime = nTimeTime;            	
            }
			
			mReceivedRecinfo = true;

			Log.i("[ACT_MONITOR]", "### recvRespLastRecDateTime #### ST[" + m_nFirstDate + "/" + m_nFirstTime + "] / ET[" + m_nLatestDate + "/" + m_nLatestTime + "]");
		}

		@Override
		public void recvTalkback_OnOff(boolean bOn, int device) {
			// Views and the audio encoder are touched only on the thread that owns mUIHandler.
			mUIHandler.post(new Runnable() {

				@Override
				public void run() {
					// Capture runs only when the device accepts talkback and the user has two-way
					// audio enabled; any other reply turns the feature off and clears the button.
					if(device == 4 && bOn == true) {
						if(mbTwowayAudio_On) {
							if(mAudioCapture == null)
								mAudioCapture = new lib_AudioEncoder(mEncoderListener);
							
							mAudioCapture.startCapture();
						} else {
							if(mAudioCapture != null) {
								mAudioCapture.stopCapture();
							}	
							
							mAudioCapture = null;
						}
					} else {
						mbTwowayAudio_On = false;

						if(mAudioCapture != null) {
							mAudioCapture.stopCapture();
						}
						
						mAudioCapture = null;
						
						String msg = getString(R.string.txt_not_supported);
						showToastMsg(msg);
						
						View btnView = (View)findViewById(R.id.live_func_talkback);
						btnView.setSelected(false);
					}
				}
				
			});	
		}

		@Override
		public void recvRemoteSet(final lib_remote_set remote_set) {
			// The progress message is dismissed before the null check, so even an empty reply
			// clears it.
			showProgressiveMsg("", false);	
			
			if(remote_set != null) {
				// Mode 0 is a GET reply that updates the guard buttons; any other mode
				// acknowledges a SET.
				if(remote_set._response_mode == 0) {
					mUIHandler.post(new Runnable() {
	
						@Override
						public void run() {
							Log.d("[ACT_MONITOR]", "### recvRemoteSet[GET]");
							
							Button btnGuardOn = (Button)findViewById(R.id.btn_guard_on);
							Button btnGuardOff = (Button)findViewById(R.id.btn_guard_off);
							
							// Values other than ON or OFF leave both buttons unchanged.
							if (remote_set._guard_sensor_mode.equalsIgnoreCase("ON")) {
								btnGuardOn.setSelected(true);
								btnGuardOff.setSelected(false);
								
								if(remoteSet_response_wait == true) {
									String msg = getString(R.string.txt_success_guard_set_on);
									showToastMsg(msg);								
									remoteSet_response_wait = false;								
								}									
				    		} else if (remote_set._guard_sensor_mode.equalsIgnoreCase("OFF")) {
				    			btnGuardOn.setSelected(false);
								btnGuardOff.setSelected(true);									
				    			
								if(remoteSet_response_wait == true) {
									String msg = getString(R.string.txt_success_guard_set_off);
									showToastMsg(msg);								
									remoteSet_response_wait = false;								
								}									
				    		}				
						}
						
					});
				} else {
					mUIHandler.post(new Runnable() {
						
						@Override
						public void run() {
							Log.d("[ACT_MONITOR]", "### recvRemoteSet[SET]");

							if(paketSource != null) {							
								paketSource.requestRemoteSet("[SETTING GET]\n" +
									"GUARD_SENS=?\n");	
								
								// The next GET reply then shows a success toast once and clears
								// this flag.
								remoteSet_response_wait = true;
							}			
						}
						
					});
				}
			}
		}

		@Override
		public void recvEventLog(byte[] logData, int dataCount) {
			
		}


		@Override
		public void recvLogImage(int channel, int nRetCode, byte[] strImage) {
			
		}
		
		@Override
		public void recvVODTransCtrl(int state) {
			
		}
		
		@Override
		public void recvIntelliInfo(byte[] intelliData, int Ch, int DataCount) {
			
		}

		@Override
		public void recvPortableRecSetup(byte RecMode, byte Resolution) {
		}

		@Override
		public void recvEventLog_Ex(ArrayList<lib_EventItem_Ex> arr, long TimeDiff) {

		}

	}
}

package kr.co.telviren.lib.Act_View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.lib.core.audio.decoder.AudioDecoder;
import com.lib.core.audio.decoder.AudioDecoderItem;
import com.lib.core.video.decoder.VideoDecoder;
import com.lib.core.video.decoder.VideoDecoderItem;

import java.io.File;
import java.util.List;
import java.util.Vector;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.util.AvcEncoder;
import kr.co.telviren.lib.util.H264ToAvi;

public class Act_Monitor extends ParentActivity implements View.OnTouchListener {
   

    private TwoWayAudioThread TwoWayAudioThread;

    private Vector<AudioPacket> aFrameBuffer;

    ListView lvPreset;

	private Dialog progressDialog;

    private Vector<AudioPacket> twowayABuffer;

    private PacketSource paketSource = null;
    private boolean bPlayAudio = false;
    private boolean bSkipVideo = true;
    private int m_pbLastTime = 0;
    public boolean mbExternalPause = false;
    private boolean mbTwowayAudio_On;
    private int curPosition;
    private boolean BtnClicked_30;
    private boolean isOpen;



    public class PresetListViewAdapter extends ArrayAdapter<String> {
		private int rId = 0;
		private List<String> list;

		public PresetListViewAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			list = objects;
			rId = textViewResourceId;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(rId, null);
			}
			TextView tView = (TextView) view.findViewById(R.id.txt_preset);
			tView.setText(list.get(position));

			// Rows other than the current one are cleared to transparent because a recycled view
			// may carry a previous highlight.
			if(curPosition != position) {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			else
			{
				// When the current row is drawn and not yet selected, a click is simulated so the
				// preset is selected, unless BtnClicked_30 is set.
				if(!view.isSelected() && !BtnClicked_30) {
					lvPreset.performItemClick(view, curPosition, lvPreset.getAdapter().getItemId(curPosition));
				}
			}

			return view;
		}
	}

	/////////////////////////////////////////CodecThread/////////////////////////////////////////////////////////

    class TwoWayAudioThread extends Thread {
        /**CH号*/
        int nCh = 0;
        /**Loop的标志*/
        boolean Thread_run = false;
        AudioPacket aPkt = null;
        private AudioDecoder twowayCodec = null;
        private  Vector<AudioDecoderItem> TW_CodecList = new Vector<AudioDecoderItem>();
        
        long DecoderId = 0;
        public TwoWayAudioThread(){
            Thread_run = true;
            if(aPkt != null){
                aPkt = null;
            }
        }
        public void stopDecodeThread() {
            Thread_run = false;
        }

        /**
         * Returns 0 when no decoder exists yet for the channel, which the caller treats as "create
         * one".
         */
        protected long getDecoderID(int ch) {
        	for(int i = 0; i < TW_CodecList.size(); i++) {
        		if(TW_CodecList.elementAt(i).mCh == ch)
        			return TW_CodecList.elementAt(i).mID;
        	}
        	
        	return 0;
        }

        /** 暂停循环方法*/
        public void _sleep_(int sleepTime){
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void encodeAudio(AudioPacket packet, long Id) {
    		int size = packet.size;
    		// Buffer size is channels × sampling rate × 10 × 2 bytes; for example, mono at 8000 Hz
    		// gives 1 × 8000 × 10 × 2 = 160000.
    		int nDecSize = (packet.audioChannel * packet.samplingrate * 10 * 2);
			byte[] decBuf = new byte[nDecSize];
    		
    		// only codec type 4 is sent back, as one 320-byte block per packet
    		if(packet.codecType == 4) {
                byte[] encBuf = twowayCodec.encodeAudio(Id, packet.data, 320, nDecSize);
                int playedlen = encBuf.length;
                Log.d("[ACT_MONITOR]", "================================== send 1 readlen [320]playedlen [" + playedlen + "]");
                paketSource.requestTalkbackTrans(playedlen, encBuf);
    		}
        }


        public void run() {
        	// Lazy codec creation is guarded by the activity lock, which other threads also use
        	// for their own codec setup.
        	synchronized (Act_Monitor.this) {
        		if(twowayCodec == null)
        			twowayCodec = new AudioDecoder();
        	}

            while(Thread_run){
                if(mbTwowayAudio_On == true) {
                	if(!Thread_run) {_sleep_(60); break;}
                	if(twowayABuffer == null) continue;
                	if(twowayABuffer.isEmpty()) {
        				Log.d("DEBUG_TAG", "######[FrameBuffer.isEmpty()]##### ch [ "+nCh +" ]");
        				_sleep_(30);
        			}
        			else
        			{
        				// The head packet is only peeked here; it is removed after its decoder is
        				// found or created.
        				aPkt = (AudioPacket) twowayABuffer.get(0);
        				// Every two-way packet is forced to codec type 4, so decoder creation and
        				// encodeAudio both take the type 4 path.
        				aPkt.codecType = 4;
        				
        				
        				DecoderId =  getDecoderID(aPkt.ch);
        				if(DecoderId == 0) {
        					AudioDecoderItem item = new AudioDecoderItem();
        					twowayCodec = new AudioDecoder();
            				item.mID = twowayCodec.createAudioDecoder(aPkt.codecType, aPkt.subType);
            				item.mCh = aPkt.ch;
            				TW_CodecList.add(item);
            				DecoderId = item.mID;
        				}

		      			synchronized(twowayABuffer) {
		      				twowayABuffer.remove(0);
		      			}

		      			if(!Thread_run) {_sleep_(60); break;}
        				encodeAudio(aPkt, DecoderId);
        					_sleep_(33);
        				if(!Thread_run) {_sleep_(60); break;}
        			}
                }
                else
                {
        			// While two-way audio is off, queued packets are discarded and waiters on the
        			// buffer are woken, so stale audio is not sent once it turns back on.
        			if(twowayABuffer != null && !twowayABuffer.isEmpty()) {
        				synchronized(twowayABuffer)
        				{
        					twowayABuffer.notifyAll();
        					twowayABuffer.removeAllElements();
        				}
        			}
                }
            }
            // Decoders are destroyed only after the loop exits, so stopDecodeThread takes effect
            // at the next Thread_run check.
            if(TW_CodecList != null) {
    			for(int i = 0; i < TW_CodecList.size(); i++) {
    				AudioDecoderItem p = TW_CodecList.get(i);
                    twowayCodec.destroyAudioDecoder(p.mID);
    			}
    			TW_CodecList.removeAllElements();
            }
    		if(TW_CodecList != null) {TW_CodecList = null;}
        	if(twowayCodec != null) {twowayCodec = null;}
        }
    }

    class AudioDecodeThread extends Thread {
        /**CH号*/
        int m_nCh = 0;
        /**Loop的标志*/
        boolean Thread_run = false;
        AudioPacket aPkt = null;
        private AudioDecoder audioCodec = null;
        private  Vector<AudioDecoderItem> aCodecList = new Vector<AudioDecoderItem>();

        long DecoderId = 0;
        public AudioDecodeThread(){
            Thread_run = true;
            if(aPkt != null){
                aPkt = null;
            }
        }
        public void stopDecodeThread() {
            Thread_run = false;
        }

        protected long getDecoderID(int ch) {
        	for(int i = 0; i < aCodecList.size(); i++) {
        		if(aCodecList.elementAt(i).mCh == ch)
        			return aCodecList.elementAt(i).mID;
        	}
        	
        	return 0;
        }

        /** 暂停循环方法*/
        public void _sleep_(int sleepTime){
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void decodeAudio(AudioPacket packet, long Id) {
    		// The byte count is capped at the array length, so the frame copy below never reads
    		// past packet.data even if packet.size is larger.
    		int size = Math.min(packet.size, packet.data.length), cnt;
    		int nDecSize = (packet.audioChannel * packet.samplingrate * 10 * 2);
			byte[] decBuf = new byte[nDecSize];
    		

    		// codec type 4 is decoded in 168-byte frames, everything else in one piece
    		if(packet.codecType == 4) {
    			byte[] frame = new byte[168];
    			// Only whole 168-byte frames are decoded, and any remainder is dropped; for
    			// example, 400 bytes gives frames at 0 and 168, and the last 64 bytes are skipped.
    			for(cnt = 0; cnt + 168 <= size; cnt += 168) {
    				System.arraycopy(packet.data, cnt, frame, 0, 168);
    				decBuf = audioCodec.decodeAudio(Id, frame, 168, nDecSize);
    				int playedlen = decBuf.length;
    				playAudio(decBuf,decBuf.length);
    			}
    		}
    		else {
    			decBuf = audioCodec.decodeAudio(Id, packet.data, size, nDecSize);
    			int playedlen = decBuf.length;
    	      	playAudio2(decBuf,decBuf.length);    			
    		}

        }



        public void run() {
        	synchronized (Act_Monitor.this) {
        		if(audioCodec == null)
        			audioCodec = new AudioDecoder();
        	}

            while(Thread_run){
            	// While paused, skipping video or with audio off, the queue is left untouched and
            	// polled every 70 ms.
            	if (mbExternalPause || bSkipVideo || !bPlayAudio) {_sleep_(70); continue;}// to control external or internal.
            	if(!Thread_run) {_sleep_(60); break;}
            	if (!aFrameBuffer.isEmpty()){
	    			aPkt = (AudioPacket) aFrameBuffer.get(0);
	    			DecoderId =  getDecoderID(aPkt.ch);
	    			
	    			if(DecoderId == 0) {
	    				AudioDecoderItem item = new AudioDecoderItem();
	    				audioCodec = new AudioDecoder();
	    				item.mID = audioCodec.createAudioDecoder(aPkt.codecType, aPkt.subType);
	    				
	                    item.mCh = aPkt.ch;
	                    aCodecList.add(item);
	                    DecoderId = item.mID;
	                      
	        		}
	    			

	    			synchronized(aFrameBuffer) {aFrameBuffer.remove(0);}
	    			if(!Thread_run) {_sleep_(60); break;}
	    			
	            	decodeAudio(aPkt, DecoderId);
            	}
            	else
            	{
            		_sleep_(30);
            		continue;
            	}
            	
            	if(!Thread_run) {_sleep_(60); break;}
            }
            if(aCodecList != null) {
    			for(int i = 0; i < aCodecList.size(); i++) {
    				AudioDecoderItem p = aCodecList.get(i);
                    audioCodec.destroyAudioDecoder(p.mID);
    			}
    			aCodecList.removeAllElements();
            }
    		if(aCodecList != null) {aCodecList = null;}
        	if(audioCodec != null) {audioCodec = null;}
        }
    }


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    class DecodeThread extends Thread {
        /**CH号*/
        int m_nCh = 0;
        /**Loop的标志*/
        boolean DThread_run = true;
        long m_nCurrentTime = 0;
        boolean m_bReadyData = false;
        int waitDataCnt = 0;
        private  Vector<VideoDecoderItem> vCodecList = new Vector<VideoDecoderItem>();
        long startTime = 0;
        int abNormalTimeCnt = 0;
        String mMonTh[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        String language = "en";
        String[] mScrCorner = null;
        int nskipskip = 0;

        private Object mPauseLock = new Object();
        private VideoDecoder videoCodec = null;
        boolean mPaused = true, mIsNodata = false;

        private int decoderFlag = 1;
        long fpsStartTime;
        int frameCnt;
        double timeElapsed;
        int decodedfps;

        public static final int SCT_MAX = 6;
        String strD = "", strT="";

        long prevCurTimestamp = 0;

        public DecodeThread(int ch) {
            m_nCh = ch;
            mScrCorner = new String[SCT_MAX];
            for (int i = 0; i < SCT_MAX; i++) {
                mScrCorner[i] = "";
            }

            // decoder mode depends on the Android version (API 26 and up)
            if (Build.VERSION.SDK_INT >= 26) {
                decoderFlag = 4;
            } else {
                decoderFlag = 1;
            }

        }

        private void checkdecodefps(int fps) {
            long curTime = System.currentTimeMillis();
            float deltaTime = (curTime - fpsStartTime) * 0.001f;
            frameCnt++;
            timeElapsed += deltaTime;
            // Frames are averaged over a window of at least one second; for example, 31 frames in
            // 1.03 s gives 30 fps.
            if (timeElapsed >= 1.0) {
                decodedfps = (int) (float) (frameCnt / timeElapsed);
                frameCnt = 0;
                timeElapsed = 0;
            }
            fpsStartTime = System.currentTimeMillis();
        }

        public void stopDecodeThread() {
            // The corner strings are released here; they are set to empty strings in the
            // constructor, never null, until the thread stops.
            mScrCorner =null;
            DThread_run = false;
        }

        /** 暂停循环方法*/
        public void _sleep_(int sleepTime){
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        protected long getDecoderID(int ch, int w, int h, int codecId) {
        	for(int i = 0; i < vCodecList.size(); i++) {
        		// A decoder is reused only when channel, width, height and codec all match; any
        		// change in these creates a new entry.
        		if((vCodecList.elementAt(i).mCh == ch)
        			&&(vCodecList.elementAt(i).mWidth == w)
        			&&(vCodecList.elementAt(i).mHeight == h)
        			&&(vCodecList.elementAt(i).mDecoderType == codecId)) {
        			return vCodecList.elementAt(i).mID;
        		}
        	}
        	
        	return 0;
        }

        public void onPause() {
            // Pausing clears the ready flag and dismisses the progress dialog under the same lock
            // that onResume uses to wake waiters.
            synchronized(mPauseLock) {
                m_bReadyData = false;
                mPaused = true;
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
        }

        public void onResume() {
            synchronized(mPauseLock) {
            	mPaused = false;
                // Wakes any thread waiting on mPauseLock so it can see mPaused is false.
                mPauseLock.notifyAll();
                mIsNodata = false;
            }
        }

        public boolean isPaused() {
        	return mPaused;
        }

        private AvcEncoder mAvcEncoder = null;
        private byte[] mYUV420 = null;
        boolean mbRec = false;
        boolean mbRecoding = false;
        private String export_path = "";
        private H264ToAvi mAVI_Encoder = null;
        private boolean export_blan;
        private boolean export_iframe_blan;
        private boolean export_cal_blan;

        /**
         * StopRec clears only mbRec; mbRecoding stays true until the encoder actually closes the
         * file on a later frame.
         */
        public void StartRec() {mbRec  = true; mbRecoding = true;}
        public boolean IsRec() {return (mbRec);}
        public void StopRec() {mbRec = false;}

        /**
         * Feeds decoded frames to an MP4 encoder while recording; once recording
         * stops, closes the file, adds it to the gallery and notifies the handler.
         */
    	private void Encoding_mp4(long ID, int w, int h, String filename, long time, int ch) 
		{
			if(mbRec) {
				// The YUV420 buffer holds w*h*3/2 bytes, for example 640x480 gives 460800, and it
				// is allocated once per recording.
				if(mYUV420 == null) mYUV420 = new byte[w*h*3/2];
				videoCodec.getdecodedYUV420(ID, mYUV420, w, h);
				if(mAvcEncoder == null) {
					mAvcEncoder = new AvcEncoder();
	  				// The channel suffix is appended only when the encoder is first created, so it
	  				// goes into the file name once.
	  				filename += ("_" + ch);
					// If open fails, mAvcEncoder stays non-null but not open, so later frames are
					// skipped by the isOpen check until recording stops.
					if(mAvcEncoder.open(w,h,filename,decodedfps)) {
						mAvcEncoder.putEncoder(mYUV420, time);
						Log.i("REC_MP4", "put_Encode_data!!!");
					}
				}
				else if(mAvcEncoder.isOpen()) {
					mAvcEncoder.putEncoder(mYUV420, time);
					Log.i("REC_MP4", "put_Encode_data!!! Time : " + m_pbLastTime);
				}
				
			}
			else 
			{
				// Closing happens on the first frame after StopRec, not inside StopRec, so the
				// file is finished only while this thread keeps decoding.
				if(mAvcEncoder != null) {
					mbRecoding = false;
					String strOut = mAvcEncoder.close();
	                Act_Monitor.addVideoToGallery(Act_Monitor.this.getApplicationContext(), strOut, String.valueOf(w),String.valueOf(h), 1);
					Log.i("REC_MP4", strOut);
					mAvcEncoder.term();
					mAvcEncoder = null;
					mYUV420 = null;
					
					Message msg = Message.obtain();
                    // Message 60000 carries the finished file path in obj.
                    msg.what = 60000;
                    msg.obj = strOut;
                    getHandler().sendMessage(msg);
				}

			}
		}
		
		////////////////////////////////////////////
		private void Encoding_AVI(long ID, int w, int h, String filename, long time, int ch, boolean bIFrame) {
			if(mbRec) {
				if(mYUV420 == null) mYUV420 = new byte[w*h*3/2];
				videoCodec.getdecodedYUV420(ID, mYUV420, w, h);
				if(mAVI_Encoder == null) {
					// The AVI name gets "_<ch>.avi" and is placed under MV3000 by beginEncoder.
					filename += ("_" + ch + ".avi");
					beginEncoder(w,h,filename);
					mAVI_Encoder.writeH264(mYUV420, bIFrame, false);
					Log.i("REC_AVI"," START___W : " + w + "H : " + h + "bIFrame : "+bIFrame);
				}
				else
				{
					mAVI_Encoder.writeH264(mYUV420, bIFrame, false);
					Log.i("REC_AVI"," ___W : " + w + "H : " + h + "bIFrame : "+bIFrame);
				}
			}
			else 
			{
				if(mAVI_Encoder != null) {
					mbRecoding = false;
					endExport(true);
					Log.i("REC_AVI","END ___W : " + w + "H : " + h + "bIFrame : "+bIFrame);
					mYUV420 = null;
					mAVI_Encoder = null;
				}
			}

		}
		
		
		
        ////////////////////////////////////////////
        public void beginEncoder(int w, int h, String name)
        {

            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path + "/MV3000");
            // The MV3000 folder on external storage is created if it does not exist.
            if (!file.exists())
                file.mkdirs();
            export_path = path + "/MV3000/" + name;

            export_blan = true;
            export_iframe_blan = true;
            export_cal_blan = false;

            mAVI_Encoder = new H264ToAvi(export_path, true, w, h);
            mAVI_Encoder.setSize (w, h);
            mAVI_Encoder.writeHeader();
            // The frame rate is fixed at 30 after the header is written; setFrameCount only
            // applies while export_blan is set and an encoder exists.
            setFrameCount(30);
        }

        /**
         * Returns true only when the encoder ended successfully and an export path was set; the
         * encoder reference is cleared either way.
         */
        public boolean endExport(boolean save)
        {
            export_blan = false;
            boolean result = false;
            if (mAVI_Encoder != null)
            {
                if (!(mAVI_Encoder.endExport())) {}
                else
                {
                    if( !"".equals(export_path))
                        result = true;
                }
            }
            mAVI_Encoder = null;
            return result;
        }

        public void setFrameCount(int fps)
        {
            if (export_blan && mAVI_Encoder != null)
                mAVI_Encoder.setFps(fps);
        }

    }

}

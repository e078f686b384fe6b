package kr.co.telviren.lib.Act_View;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import java.util.Vector;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_AudioEncoder;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.lib_Result_Code;
import kr.co.telviren.lib.lib_Scr_Mode;
import kr.co.telviren.lib.lib_Stream_Pause_Flag;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.VideoPacket;

/**
 * Live and playback monitor screen: owns the multi-channel view, the per-channel decode threads,
 * audio playback and two-way audio, and tears all of them down when paused.
 */
public class Act_Monitor extends ParentActivity implements View.OnTouchListener {
    boolean mbPortFull;
    lib_AudioEncoder mAudioCapture;
    TextView page_display, TimeTable;
    private boolean mbTwowayAudio_On;
    private boolean mbUseIFrameView;
    private int connecttype;
    private boolean mbAudioTrackInit = true;
    private PacketSource paketSource = null;
    private TwoWayAudioThread TwoWayAudioThread;
    private Vector<AudioPacket> twowayABuffer;
    private Handler mUIHandler = new Handler();
    private AlertDialog.Builder alertDialogBuilder = null;
    private Handler mErrorHandler = new Handler();
    private boolean bSkipAudio = false;
    private int mMonitorMode;
    byte[] mAudioData = null;
    MultiScrView MultiScrView;
    private static Handler mMsgHandler;
    private AlertDialog alertDialog = null;
    private boolean bScrMode = false;
    private lib_Stream_Pause_Flag StreamPauseFlag = new lib_Stream_Pause_Flag();
    private Vector<Vector<VideoPacket>> vFrameBuffer;
    private Vector<AudioPacket> aFrameBuffer;
    private boolean bSkipVideo = true;
    private boolean bFullMode = false;
    private boolean bUseAudio = false;
    private AudioDecodeThread audioDecodeThread;
    private Vector<DecodeThread> decodingTask;
    private int m_pbLastDate = 0, m_pbLastTime = 0;
    lib_Scr_Mode prevScrMode = lib_Scr_Mode.SCR4;
    lib_Scr_Mode curScrMode = lib_Scr_Mode.SCR4;
    int prevFirstScrNo = -1, prevFocusScrNo = -1;
    private lib_DeviceInfo connInfo;
    private boolean bUserDisconn = false;
    private boolean bPlayAudio = false, bPaused = false;
    private boolean bNotate = false;
    private Dialog progressDialog;
    private AlertDialog dlgDateTimePicker = null;
    private Bitmap bmpCHLogo = null;
    public String[] mStrPosText = null;
    private boolean bSkipPos = true;
    private boolean bUseOriginalRatio = true;
    private int mnEventConn = 0;
    private boolean bTrytoP2P;

    /**
     * Blocks the calling thread for msec milliseconds. An interrupt ends the wait early and is
     * only logged.
     */
    public void _sleep_(int msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Audio plays only in single-screen mode; any multi-screen layout keeps it muted.
        bSkipAudio = (MultiScrView.mScrMode != lib_Scr_Mode.SCR1);
        setAutoSleep();
        // Pausing always runs term(), which finishes the activity, so a resume after a pause only
        // reports the result code.
        if (bPaused) {
            if (!bNotate) {
                Intent intent = new Intent();
                if (bUserDisconn) {
                    intent.putExtra("value", lib_Result_Code.Act_User_Fin);
                    setResult(lib_Result_Code.Act_User_Fin, intent);
                } else {
                    intent.putExtra("value", lib_Result_Code.Act_Fin);
                    setResult(lib_Result_Code.Act_Fin);
                    finish();
                }
            }
            bNotate = false;
        }
    }

    @Override
    protected void onPause() {
        term();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    // Stops talkback, decoding threads and dialogs, releases resources and finishes the activity
    private void term() {
        // These flags are set before anything is torn down, so decoding threads stop handing
        // frames to the view and audio output while teardown is in progress.
        bPaused = true;
        bSkipVideo = true;
        bSkipAudio = true;
        bSkipPos = true;

        if (mbTwowayAudio_On) {
            mbTwowayAudio_On = false;
            // The device is told to turn talkback off before local capture stops, so it is not
            // left expecting audio that no longer comes.
            if (paketSource != null)
                paketSource.requestTalkbackOnOff(false);
            if (mAudioCapture != null)
                mAudioCapture.stopCapture();
            mAudioCapture = null;
        }
        _sleep_(50);

        if (MultiScrView != null)
            MultiScrView.terminate = true;
        if (progressDialog != null) {
            if (progressDialog.isShowing() == true) {
                progressDialog.dismiss();
            }
        }
        progressDialog = null;
        stopTimer();
        _sleep_(50);
        onStopAudio();
        _sleep_(50);
        try {
            if (alertDialog != null)
                alertDialog.dismiss();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        disconnect();
        // Decode threads may be blocked waiting on this flag while streaming is paused; waking
        // them here lets them see the skip flags and the stop requests below.
        synchronized (StreamPauseFlag) {
            StreamPauseFlag.notifyAll();
        }

        if (decodingTask != null) {
            try {
                for (int i = 0; i < decodingTask.size(); i++) {
                    DecodeThread nt = decodingTask.get(i);
                    // A paused thread is resumed before it is asked to stop, so the join loop
                    // below is not left waiting on a thread still held in pause.
                    if (nt.isPaused())
                        nt.onResume();
                    nt.stopDecodeThread();
                    sleep(30);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // All threads are asked to stop in the first loop and joined only in this second loop,
            // so they wind down together rather than one after another.
            try {
                for (int i = 0; i < decodingTask.size(); i++) {
                    DecodeThread nt = decodingTask.get(i);
                    try {
                        nt.join();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                decodingTask.removeAllElements();
                decodingTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        _sleep_(50);
        if (audioDecodeThread != null) {
            try {
                audioDecodeThread.stopDecodeThread();
                _sleep_(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                audioDecodeThread.join();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                audioDecodeThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TwoWayAudioThread != null) {
            try {
                TwoWayAudioThread.stopDecodeThread();
                _sleep_(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TwoWayAudioThread.join();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                TwoWayAudioThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Buffers are cleared only after every decode thread has been joined, so no thread is
        // still reading from them.
        clearBufferAll();
        // The view reference is dropped after its terminate flag was set above, so it is not
        // touched again during shutdown.
        MultiScrView = null;

        bUseAudio = false;
        bPlayAudio = false;
        mbAudioTrackInit = true;
        mAudioData = null;
        alertDialog = null;
        alertDialogBuilder = null;
        mErrorHandler = null;
        // Once this is null, a later onConfigurationChanged returns at once instead of rebuilding
        // the layout of a finished activity.
        mUIHandler = null;
        dlgDateTimePicker = null;
        mStrPosText = null;
        connecttype = 0;
        bTrytoP2P = false;
        // The catch also covers the case where no channel logo bitmap was ever set.
        try {
            bmpCHLogo.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bmpCHLogo = null;
        finish();
    }

    /**
     * Returns null until mMsgHandler has been assigned.
     */
    public static Handler getHandler() {
        return mMsgHandler;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves playback position, previous screen layout and event connection state under these
        // keys.
        outState.putInt("PLAYMODE", mMonitorMode);
        outState.putInt("PBDATE", m_pbLastDate);
        outState.putInt("PBTIME", m_pbLastTime);
        outState.putInt("PREVSCRMODE", getScrModeNum(prevScrMode));
        outState.putInt("PREVFIRSTSCREENNO", prevFirstScrNo);
        outState.putInt("PREVFOCUSSCREENNO", prevFocusScrNo);
        outState.putInt("EVENTCONNECT", mnEventConn);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mUIHandler == null)
            return;
        // The layout swap is posted to the UI handler, so it runs after the configuration change
        // has been dispatched.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mbPortFull)
                    return;
                // The old view's surface is released before setContentView swaps in the new
                // layout.
                MultiScrView.surfaceDestroyed(MultiScrView.getHolder());
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mbPortFull)
                        setContentView(R.layout.actx_monitor_port_full);
                    else {
                        setContentView(R.layout.actx_monitor_port);
                        page_display = (TextView) findViewById(R.id.page_display);
                    }
                    bFullMode = false;
                } else {
                    if (mbPortFull) {
                        setContentView(R.layout.actx_monitor_port_full);
                        bFullMode = false;
                        return;
                    }
                    setContentView(R.layout.actx_monitor_land);
                    bFullMode = true;
                }

                MultiScrView = null;
                MultiScrView = (MultiScrView) findViewById(R.id.MultiScrView);
                // The new view is found again from the new layout and given back the screen mode,
                // first screen and focus screen under its own lock before it draws.
                synchronized (MultiScrView) {
                    MultiScrView.setMaxCh(connInfo.chMax);
                    MultiScrView.mScrMode = curScrMode;
                    MultiScrView.mFirstScrNo = prevFirstScrNo;
                    MultiScrView.mFocusScrNo = prevFocusScrNo;
                    // Original aspect ratio applies only in single-screen mode; split layouts
                    // always stretch to fill.
                    if (MultiScrView.mScrMode == lib_Scr_Mode.SCR1)
                        MultiScrView.setOrg_ratio(bUseOriginalRatio);
                    else
                        MultiScrView.setOrg_ratio(false);
                    setScrMode(MultiScrView.mScrMode, true, true, false);
                    initUI();
                    MultiScrView.setLogoImage(bmpCHLogo);
                    setFullScrMode(bFullMode);
                    checkUI();
                }
                // An open date/time picker is closed on rotation and dropped, so it is rebuilt
                // fresh the next time it is opened.
                if (dlgDateTimePicker != null) {
                    try {
                        if (dlgDateTimePicker.isShowing())
                            dlgDateTimePicker.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dlgDateTimePicker = null;
                }
                if (mMonitorMode == lib_Play_Mode.VODMODE) {
                    setPlayCtrlBtn();
                }

                // The time label is looked up again because setContentView replaced the whole view
                // tree.
                TimeTable = (TextView) findViewById(R.id.Txt_GlobalTime);
                TimeTable.setVisibility(View.VISIBLE);
                TimeTable.setTextColor(Color.rgb(230, 230, 230));
                TimeTable.bringToFront();
                TimeTable.postInvalidate();
            }
        });
        super.onConfigurationChanged(newConfig);
    }

    public void initUI() {
        int height = 0;
        // The portrait full-screen layout has its own set of controls; it only toggles those and
        // returns before the landscape and portrait handling below.
        if (mbPortFull) {
            if (mMonitorMode == lib_Play_Mode.LIVEMODE) {
                findViewById(R.id.vodfunction).setVisibility(View.GONE);
                findViewById(R.id.v_vod_playcontrol).setVisibility(View.GONE);
                findViewById(R.id.layout_port_footer_sub).setVisibility(View.GONE);
                ((Button) findViewById(R.id.live_func_gotovod)).setText(getString(R.string.bt_live_gotovod));
            } else {
                findViewById(R.id.vodfunction).setVisibility(View.VISIBLE);
                findViewById(R.id.v_vod_playcontrol).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_port_footer_sub).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.vod_func_gotolive)).setText(getString(R.string.bt_vod_gotolive));
                if (findViewById(R.id.layout_port_footer_sub) != null)
                    height = findViewById(R.id.layout_port_footer_sub).getHeight();
                // Moves the time label up by the footer height so the playback footer does not
                // cover it.
                move_Y(TimeTable, false, -(height), 0, 0);
            }
            return;
        } else
            findViewById(R.id.layout_quick_search).setVisibility(View.INVISIBLE);

        if (mMonitorMode != lib_Play_Mode.LIVEMODE) {
            findViewById(R.id.layout_quick_search).setVisibility(View.VISIBLE);
        }

        if (bFullMode) {
            try {
                if (mMonitorMode == lib_Play_Mode.LIVEMODE) {
                    findViewById(R.id.scrmode_control).setVisibility(View.GONE);
                    findViewById(R.id.live_func_scrmode).setSelected(false);
                    findViewById(R.id.layout_land_footer_vod).setVisibility(View.GONE);
                    findViewById(R.id.layout_land_footer_live).setVisibility(View.VISIBLE);
                    Layout_Land_Sliding(findViewById(R.id.layout_land_footer_live), false);
                } else {
                    findViewById(R.id.vod_scrmode_control).setVisibility(View.GONE);
                    findViewById(R.id.vod_func_scrmode).setSelected(false);
                    findViewById(R.id.layout_land_footer_live).setVisibility(View.GONE);
                    findViewById(R.id.layout_land_footer_vod).setVisibility(View.VISIBLE);
                    findViewById(R.id.vodfunction_sub).setVisibility(View.VISIBLE);
                    Layout_Land_Sliding(findViewById(R.id.layout_land_footer_vod), false);
                }
                bScrMode = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (mMonitorMode == lib_Play_Mode.LIVEMODE) {
                    findViewById(R.id.livefunction).setVisibility(View.VISIBLE);
                    findViewById(R.id.live_ptzpreset).setVisibility(View.VISIBLE);
                    findViewById(R.id.sel_ptz).setSelected(true);
                    findViewById(R.id.relay_control).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_port_footer_sub).setVisibility(View.INVISIBLE);
                    findViewById(R.id.vod_playcontrol).setVisibility(View.GONE);
                    findViewById(R.id.vodfunction).setVisibility(View.GONE);
                    Button tview = (Button) findViewById(R.id.live_func_gotovod);
                    tview.setText(getString(R.string.bt_live_gotovod));
                    tview.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gotovod, 0, 0);
                    findViewById(R.id.scrmode_control).setVisibility(View.GONE);
                    findViewById(R.id.live_func_scrmode).setSelected(false);
                } else {
                    findViewById(R.id.livefunction).setVisibility(View.GONE);
                    findViewById(R.id.live_ptzpreset).setVisibility(View.GONE);
                    findViewById(R.id.relay_control).setVisibility(View.GONE);
                    findViewById(R.id.layout_port_footer_sub).setVisibility(View.VISIBLE);
                    findViewById(R.id.vod_playcontrol).setVisibility(View.VISIBLE);
                    findViewById(R.id.vodfunction).setVisibility(View.VISIBLE);
                    Button tview = (Button) findViewById(R.id.vod_func_gotolive);
                    tview.setText(getString(R.string.bt_vod_gotolive));
                    tview.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gotolive, 0, 0);
                    if (findViewById(R.id.vod_scrmode_control) != null) {
                        if (findViewById(R.id.vod_scrmode_control).isShown())
                            findViewById(R.id.vod_scrmode_control).setVisibility(View.GONE);
                    }
                    findViewById(R.id.vod_func_scrmode).setSelected(false);
                }
                findViewById(R.id.scrmode_control).setVisibility(View.VISIBLE);
                bScrMode = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wakes any thread waiting on a non-empty buffer before emptying it, for every channel and for
     * both audio buffers; empty buffers are left untouched.
     */
    public void clearBufferAll() {
        if (vFrameBuffer != null)
            for (int i = 0; i < vFrameBuffer.size(); i++) {
                Vector<VideoPacket> itemix = vFrameBuffer.get(i);
                synchronized (itemix) {
                    if (itemix.isEmpty() != true) {
                        itemix.notifyAll();
                        itemix.removeAllElements();
                    }
                }
            }
        if (aFrameBuffer != null) {
            synchronized (aFrameBuffer) {
                if (aFrameBuffer.isEmpty() != true) {
                    aFrameBuffer.notifyAll();
                    aFrameBuffer.removeAllElements();
                }
            }
        }
        if (twowayABuffer != null) {
            synchronized (twowayABuffer) {
                if (twowayABuffer.isEmpty() != true) {
                    twowayABuffer.notifyAll();
                    twowayABuffer.removeAllElements();
                }
            }
        }
    }

    /**
     * Unlike clearBufferAll, this notifies and clears even when a buffer is empty. An index
     * outside vFrameBuffer throws. Both audio buffers are cleared whatever the index is.
     */
    public void clearBuffer(int index) {
        if (vFrameBuffer != null) {
            Vector<VideoPacket> itemix = vFrameBuffer.get(index);
            synchronized (itemix) {
                itemix.notifyAll();
                itemix.removeAllElements();
            }
        }
        if (aFrameBuffer != null) {
            synchronized (aFrameBuffer) {
                aFrameBuffer.notifyAll();
                aFrameBuffer.removeAllElements();
            }
        }
        if (twowayABuffer != null) {
            synchronized (twowayABuffer) {
                twowayABuffer.notifyAll();
                twowayABuffer.removeAllElements();
            }
        }
    }

    /**
     * Toggles original aspect ratio, applies it to the view at once and stores it under
     * "USE_ORIGIN_RATIO"; commit() writes synchronously on the UI thread.
     */
    public void onClickSetWideMode(View button) {
        bUseOriginalRatio = !bUseOriginalRatio;
        MultiScrView.setOrg_ratio(bUseOriginalRatio);
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("USE_ORIGIN_RATIO", bUseOriginalRatio);
        // commit changes
        editor.commit();
    }

    /**
     * Only toggles and stores the I-frame view setting under "USE_I_FRAME_VIEW"; nothing here
     * passes it on to the decoders.
     */
    public void onClickIFrameView(View button) {
        mbUseIFrameView = !mbUseIFrameView;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean("USE_I_FRAME_VIEW", mbUseIFrameView);
        // commit changes
        editor.commit();
    }
}

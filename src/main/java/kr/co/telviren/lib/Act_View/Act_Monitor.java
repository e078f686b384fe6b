/*
 * Shows live or recorded video from a networked multi-channel recorder in a grid of 1 to 16 views,
 * and runs playback speed, PTZ, relays, push registration, talkback, capture and recording.
 * onCreate loads the device entry, maps P2P IDs to a local relay port, connects a NetCore
 * PacketSource and starts two timers. SourceCallback.recvLogin builds one packet queue and one
 * DecodeThread per channel plus the audio threads, and setScrMode and openCH then request the
 * channels the layout shows. Each DecodeThread draws frames from its queue once the clock
 * globalTime, advanced by TimerMethod, reaches them. onPause calls term, which stops the decoding
 * and audio threads and finishes the activity.
 */
package kr.co.telviren.lib.Act_View;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fnsys.mprms.lib.FNRelayServer;
import com.lib.core.audio.decoder.AudioDecoder;
import com.lib.core.audio.decoder.AudioDecoderItem;
import com.lib.core.video.decoder.VideoDecoder;
import com.lib.core.video.decoder.VideoDecoderItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.Encoder_Listener;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.lib_AudioEncoder;
import kr.co.telviren.lib.lib_Cmd;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_EventItem_Ex;
import kr.co.telviren.lib.lib_Frame_Type;
import kr.co.telviren.lib.lib_Play_Direction;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.lib_Result_Code;
import kr.co.telviren.lib.lib_Scr_Mode;
import kr.co.telviren.lib.lib_Stream_Pause_Flag;
import kr.co.telviren.lib.lib_remote_set;
import kr.co.telviren.lib.nLoginStatus;
import kr.co.telviren.lib.network.NetCore;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.POSPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.ThermalPacket;
import kr.co.telviren.lib.source.VideoPacket;
import kr.co.telviren.lib.util.AvcEncoder;
import kr.co.telviren.lib.util.H264ToAvi;

/**
 * Screen that shows several camera channels at once in live or playback mode, chosen by the
 * PLAYMODE extra, and receives touches on the video views. It owns the multi-channel view, the
 * per-channel decode threads, audio playback and two-way audio, and tears all of them down when
 * paused. Playback commands are sent to the PacketSource, and the device's answers arrive in
 * SourceCallback, which updates the state kept here.
 */
public class Act_Monitor extends ParentActivity implements View.OnTouchListener {
    /**
     * Shows which channels the grid covers, for example "[5~8] /16". setScrPageDisplay writes it,
     * and it is looked up again after every setContentView because the old view tree is gone.
     */
    TextView page_display;
    /**
     * First line of every remote-set request built in onClick. The device reads it followed by
     * KEY=VALUE lines, as in HEAD_SET_STATUS + "GUARD_SENS=ON\n".
     */
    public String HEAD_SET_STATUS = "[SETTING SET]\n";
    /**
     * Period in milliseconds of the playback-clock timer. onCreate sets it to 31 for a relay
     * connection (connecttype 1) and 32 otherwise, and must do so before TimerMethod schedules its
     * task with it.
     */
    public int global_interval;

    /**
     * Text view for the frame timestamp shown over the video. Decode threads write it through
     * mUIHandler, and it is fetched again after each layout change.
     */
    TextView TimeTable;

    /**
     * Relay agent shared by all instances. checkP2P creates it; disconnect stops its service,
     * deinitialises the P2P agent and clears it.
     */
    public static FNRelayServer mRelay = null;

    /**
     * Set to a new handler in onCreate and handed out by getHandler, so decode threads and
     * SourceCallback can post the numbered messages (20000, 30000, 60000 and the others) to the UI
     * thread. A later instance replaces it.
     */
    private static Handler mMsgHandler = null;

    /**
     * Field with the same name as its type. term and the layout switches set it to null or replace
     * it, so code on other threads tests it for null before use.
     */
    MultiScrView MultiScrView;    // Display class
    // decoding threads
    private Vector<DecodeThread> decodingTask;

    /**
     * Current network source. connect replaces it and every request goes through it, so callers
     * test it for null.
     */
    private PacketSource paketSource = null;
    /**
     * One entry per channel slot, 1 when that channel is open or being opened. openCH clears it
     * and getOpenCHMask or getOpenCHMask_Vert set it. DecodeThread idles on a channel whose entry
     * is not 1.
     */
    private int[] mScrCHMask = null;

    /**
     * Copied from the USE_AUDIO preference and cleared in term. recvAPacket queues no audio while
     * it is false.
     */
    private boolean bUseAudio = false;

    // video vars
    private int camCount = 16;

    /**
     * Only one alert is tracked. executeReminder returns early while it is showing, and the
     * dialogs set it back to null when dismissed.
     */
    private AlertDialog alertDialog = null;
    private AlertDialog.Builder alertDialogBuilder = null;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread. term sets it to null.
     */
    private Handler mUIHandler = new Handler(); /* for UI updates */

    /**
     * Created in onCreate unless an event connection lacks its device entry. onTouch passes every
     * touch to it, so SimpleGestureListener can react to taps, flings and long presses.
     */
    private GestureDetector gestureDetector = null;

    private AppMain app;

	// monitor mode flag(vod or live)
    private int mMonitorMode;
    /**
     * True only for the landscape layout without port-full mode. setFullScrMode then hides the
     * status bar and stretches the video to the display.
     */
    private boolean bFullMode = false;

    /**
     * Last playback position as YYYYMMDD and HHMMSS. Every decoded frame overwrites both, and
     * openCH, quick search and the mode switch reopen channels from them.
     */
    private int m_pbLastDate = 0;
    private int m_pbLastTime = 0;
    /**
     * Key of the device entry, from the DVRID extra. recvError writes a changed P2P type back
     * under it.
     */
    private int dvrid = -1;

    /**
     * Screen mode to return to, and screen mode in use. onSaveInstanceState saves only
     * prevScrMode.
     */
    lib_Scr_Mode prevScrMode = lib_Scr_Mode.SCR4;
    lib_Scr_Mode curScrMode = lib_Scr_Mode.SCR4;

    /**
     * -1 until a page is chosen. recvLogin then starts at the page holding the first existing
     * camera, unless state was restored.
     */
    int prevFirstScrNo = -1;
    int prevFocusScrNo = -1;

    /**
     * Device entry loaded from the database in onCreate. recvLogin and recvDeviceInfo replace it
     * with the device's own report, which supplies chMax and the per-channel flags.
     */
    private lib_DeviceInfo connInfo;

    /**
     * Logo drawn by the views while they have no picture; term recycles it.
     */
    private Bitmap bmpCHLogo = null;

    /**
     * True when onCreate got a saved-state bundle. recvLogin then keeps the restored first screen
     * instead of picking the first camera.
     */
    private boolean bInstStatusSaved = false;

    /**
     * Up to five POS text lines shown with the single-screen video. An empty string marks a free
     * slot; recvPOSPacket fills and scrolls them and clearPos empties them.
     */
    public String[] mStrPosText = null;
    private boolean bUsePosDisp = false;

    private boolean bUseOriginalRatio = true;

    /**
     * EVENTCONNECT extra. Values 1 and 2 open one channel (PREV_CH) in single-screen mode, with 4
     * views as the mode to return to.
     */
    private int mnEventConn = 0;

    /**
     * Per channel, true after DecodeThread asked the device to stop sending that channel because
     * its queue reached the upper limit. The thread asks the device to continue once the queue
     * drops below the lower limit.
     */
    private boolean[] mbInternalPause = null;
	//스크린 버퍼링상태를 확인하기 위한 카운트.
    private int[] mnbufChkCnt = null;
    /**
     * While true, the first frame that updates TimeTable dismisses the progress dialog. The
     * screen-mode and play requests set it when they show "Wait a moment!".
     */
    private boolean m_bCheckMsg = true;

    /**
     * 0 when the site address is used as given, 1 after checkP2P routes through the relay. The
     * clock, the buffer limits and the frame pacing use larger margins when it is above 0.
     */
    private int connecttype;
    /**
     * Flipped by each relay call of checkP2P, so it is true after the first attempt and false
     * after the retry. recvError retries with the other P2P type only while it is true, which
     * allows one retry before the error dialog.
     */
    private boolean bTrytoP2P;
    /**
     * Original P2P ID, kept because siteIP is overwritten with the loopback address. recvError
     * restores it before retrying, and onSetAttachDetach uses it as the site name.
     */
    private String P2PUID;

    /**
     * Preference USE_HIQ. In single-screen mode it makes the open requests ask for the main stream
     * instead of the sub stream.
     */
    private boolean mbHD_On;
    /**
     * Preference USE_I_FRAME_VIEW. In playback, DecodeThread discards every frame that is not an
     * I-frame while it is set.
     */
    private boolean mbUseIFrameView;
    /**
     * Set once the recorded time range has arrived through recvRecTime or recvLastRecDateTime;
     * onClickGotoTime needs it.
     */
    private boolean mReceivedRecinfo;
    /**
     * True from a capture request until message 10000 reports the result; onClickScrCapture
     * ignores taps meanwhile.
     */
    private boolean mbCaptureSaving;
    boolean mbPortFull;                                //verticle full view status
    /**
     * Set when the portrait layout is switched, so message 50000 reopens the channels once; that
     * branch clears it.
     */
    boolean mbChangeLayout;
    /**
     * True when the user stopped recording, so message 60000 offers to open the file.
     * onRecordingStop clears it, and a toast is shown instead.
     */
    private boolean mb_user_RecStop;

    /**
     * The extension is taken from the URL text. The result is null when there is no extension or
     * the platform map does not know it; "a/b.mp4" gives "video/mp4".
     */
    public static String getMimeType(String url) {
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    public void checkP2P(String ID) {

        // Only a P2P UID (no dot, 20 or 22 characters) goes through the relay; anything else is a direct address
        if (ID.contains(".") || ((ID.length() != 20) && (ID.length() != 22))) {
            connecttype = 0;

            return;
        }
        FNRelayServer.InitP2PAgent(4);

        if (mRelay == null)
            mRelay = new FNRelayServer();

        // connect must reach the relay's local listener, so the site address becomes the loopback
        // address; the ID itself stays in P2PUID.
        connInfo.siteIP = "127.0.0.1";


        switch (connInfo.p2pType) {
            case 1:
                // p2pType 1 uses startService2 and p2pType 2 uses startService. Both return the
                // local port that connect will use.
                connInfo.sitePort = mRelay.startService2(mRelay.mId, ID, 10000, false, 0);
                P2PUID = ID;
                if (bTrytoP2P == false) {
                    bTrytoP2P = true;
                } else
                    bTrytoP2P = false;

                break;

            case 2:
                connInfo.sitePort = mRelay.startService(mRelay.mId, ID, 10000);
                P2PUID = ID;
                if (bTrytoP2P == false) {
                    bTrytoP2P = true;
                } else
                    bTrytoP2P = false;
                break;

        }


        // Reached for any ID that passed the format check, whatever p2pType holds.
        connecttype = 1;

    }

    /**
     * Allocates the per-channel arrays for maxCh slots and gives the view the same count. It is
     * called from recvLogin, so any mask built before login is discarded. mnbufChkCnt starts at
     * zero by Java's default.
     */
    public void initArray(int maxCh) {
        mScrCHMask = new int[maxCh];
        mbInternalPause = new boolean[maxCh];
        mnbufChkCnt = new int[maxCh];
        for (int i = 0; i < maxCh; i++) {
            mScrCHMask[i] = 0;
            mbInternalPause[i] = false;
        }
        MultiScrView.setMaxCh(maxCh);
    }

    /**
     * The full-screen window flag hides the status bar; setFullScrMode calls this with the
     * bFullMode state.
     */
    public void hideStatusBar(boolean bFullScr) {
        if (bFullScr)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * With USE_AUTO_SLEEP false the window keeps the screen on while video shows. It runs in
     * onCreate and onResume, so a changed preference applies on return.
     */
    public void setAutoSleep() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean sleep = pref.getBoolean("USE_AUTO_SLEEP", false);

        if (sleep)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Order matters here: the database is read before the device lookup, the layout is set before
     * MultiScrView is looked up, and checkP2P runs before connect so the relay endpoint is already
     * in connInfo. The timers start before login, so they see a null decodingTask until recvLogin
     * builds it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // orgRatio stays false, so both branches below turn the original-ratio display off at
        // start.
        Boolean orgRatio = false;

        int prevScrNum = 0;
        if (savedInstanceState != null)
            bInstStatusSaved = true;
        else
            bInstStatusSaved = false;

        app = (AppMain) getApplication();
        app.openDB();
        app.db.readDB();
        Intent intent = getIntent();
        // requestWindowFeature has to run before setContentView, which happens below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager wm = getWindowManager();

        bFullMode = false;

        bmpCHLogo = BitmapFactory.decodeResource(getResources(), R.drawable.h_logo);

        if (wm == null)
            return;

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        bUseAudio = pref.getBoolean("USE_AUDIO", false);
        bUsePosDisp = pref.getBoolean("USE_POS_DISPLAY", false);
        // bUseOriginalRatio starts false on every create; the USE_ORIGIN_RATIO value saved by
        // onClickSetWideMode is not read here.
        bUseOriginalRatio = false;
        mbUseIFrameView = pref.getBoolean("USE_I_FRAME_VIEW", false);
        mbHD_On = pref.getBoolean("USE_HIQ", false);

        mbPortFull = pref.getBoolean("PORT_FULL_MODE", false);

        // Layout choice: portrait gives the port layout, or port_full when PORT_FULL_MODE is set.
        // Landscape gives the land layout with bFullMode true, except in port-full mode, which
        // loads port_full and locks the orientation to portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mbPortFull) {
                setContentView(R.layout.actx_monitor_port_full);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else
                setContentView(R.layout.actx_monitor_port);

            bFullMode = false;
        } else {
            if (mbPortFull) {
                setContentView(R.layout.actx_monitor_port_full);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                bFullMode = false;
            } else {
                setContentView(R.layout.actx_monitor_land);
                bFullMode = true;
            }
        }
        setAutoSleep();

        MultiScrView = (MultiScrView) findViewById(R.id.MultiScrView);
        MultiScrView.setPortFull(mbPortFull);

        // A fresh start reads the launch extras. A recreation reads the keys written by
        // onSaveInstanceState and also rebuilds the view from them.
        if (savedInstanceState == null) {
            mMonitorMode = intent.getIntExtra("PLAYMODE", lib_Play_Mode.LIVEMODE);
            m_pbLastDate = intent.getIntExtra("PBDATE", 0);
            m_pbLastTime = intent.getIntExtra("PBTIME", 0);
            mnEventConn = intent.getIntExtra("EVENTCONNECT", 0);

            // Default grid when PREV_SCR_MODE is missing: 4 views, or 2 in port-full mode.
            int nTempFullVal = 4;
            if (mbPortFull)
                nTempFullVal = 2;

            prevScrNum = intent.getIntExtra("PREV_SCR_MODE", nTempFullVal);

            // Values other than the listed ones leave both modes at their SCR4 field defaults; for
            // example 3 gives SCR4.
            if (prevScrNum == 1) {
                curScrMode = prevScrMode = lib_Scr_Mode.SCR1;
            } else if (prevScrNum == 2) {
                curScrMode = prevScrMode = lib_Scr_Mode.SCR2;
            } else if (prevScrNum == 4) {
                curScrMode = prevScrMode = lib_Scr_Mode.SCR4;
            } else if (prevScrNum == 6) {
                curScrMode = prevScrMode = lib_Scr_Mode.SCR6;
            } else if (prevScrNum == 8) {
                curScrMode = prevScrMode = lib_Scr_Mode.SCR8;
            } else if (prevScrNum == 9) {
                curScrMode = prevScrMode = lib_Scr_Mode.SCR9;
            } else if (prevScrNum == 10) {
                curScrMode = prevScrMode = lib_Scr_Mode.SCR10;
            } else if (prevScrNum == 13) {
                curScrMode = prevScrMode = lib_Scr_Mode.SCR13;
            } else if (prevScrNum == 16) {
                curScrMode = prevScrMode = lib_Scr_Mode.SCR16;
            }

            // First and focused screen both start at PREV_CH.
            prevFirstScrNo = intent.getIntExtra("PREV_CH", 0);
            prevFocusScrNo = intent.getIntExtra("PREV_CH", 0);
        } else {
            mMonitorMode = savedInstanceState.getInt("PLAYMODE", lib_Play_Mode.LIVEMODE);
            m_pbLastDate = savedInstanceState.getInt("PBDATE", 0);
            m_pbLastTime = savedInstanceState.getInt("PBTIME", 0);
            mnEventConn = savedInstanceState.getInt("EVENTCONNECT", 0);
            // Only prevScrMode is restored here; curScrMode keeps its SCR4 field default.
            prevScrNum = savedInstanceState.getInt("PREVSCRMODE", 0);

            if (prevScrNum == 1) {
                prevScrMode = lib_Scr_Mode.SCR1;
            } else if (prevScrNum == 2) {
                prevScrMode = lib_Scr_Mode.SCR2;
            } else if (prevScrNum == 4) {
                prevScrMode = lib_Scr_Mode.SCR4;
            } else if (prevScrNum == 6) {
                prevScrMode = lib_Scr_Mode.SCR6;
            } else if (prevScrNum == 8) {
                prevScrMode = lib_Scr_Mode.SCR8;
            } else if (prevScrNum == 9) {
                prevScrMode = lib_Scr_Mode.SCR9;
            } else if (prevScrNum == 10) {
                prevScrMode = lib_Scr_Mode.SCR10;
            } else if (prevScrNum == 13) {
                prevScrMode = lib_Scr_Mode.SCR13;
            } else if (prevScrNum == 16) {
                prevScrMode = lib_Scr_Mode.SCR16;
            }

            prevFirstScrNo = savedInstanceState.getInt("PREVFIRSTSCREENNO", 0);
            prevFocusScrNo = savedInstanceState.getInt("PREVFOCUSSCREENNO", 0);
            MultiScrView.InitMultiView(prevScrMode, prevScrMode, prevFirstScrNo, prevFocusScrNo);
        }

        // Event connections open one channel: single-screen on PREV_CH, returning to 4 views. In
        // portrait the header button becomes a back button. Values 1 and 2 do the same here and
        // differ only in onClickHeaderList.
        if (mnEventConn == 1) {
            prevScrMode = lib_Scr_Mode.SCR4;
            curScrMode = lib_Scr_Mode.SCR1;

            prevFirstScrNo = intent.getIntExtra("PREV_CH", 0);
            prevFocusScrNo = intent.getIntExtra("PREV_CH", 0);
            MultiScrView.InitMultiView(curScrMode, prevScrMode, intent.getIntExtra("PREV_CH", 0),
                    intent.getIntExtra("PREV_CH", 0));

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Button btn = (Button) findViewById(R.id.header_prev);
                btn.setBackgroundResource(R.drawable.header_left_prev);
                btn.setText(R.string.header_left_prev);
            }
        } else if (mnEventConn == 2) {

            prevScrMode = lib_Scr_Mode.SCR4;
            curScrMode = lib_Scr_Mode.SCR1;

            prevFirstScrNo = intent.getIntExtra("PREV_CH", 0);
            prevFocusScrNo = intent.getIntExtra("PREV_CH", 0);
            MultiScrView.InitMultiView(curScrMode, prevScrMode, intent.getIntExtra("PREV_CH", 0),
                    intent.getIntExtra("PREV_CH", 0));

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Button btn = (Button) findViewById(R.id.header_prev);
                btn.setBackgroundResource(R.drawable.header_left_prev);
                btn.setText(R.string.header_left_prev);
            }
        }

        // Five empty POS lines; recvPOSPacket and clearPos assume exactly five.
        mStrPosText = new String[5];
        for (int i = 0; i < 5; i++)
            mStrPosText[i] = "";

        // initUI runs before connInfo is loaded, so setUI_PushNoti cannot yet decide on the
        // detach-all button.
        initUI();
        if (!mbPortFull)
            setUI_PushNoti(true);

        dvrid = intent.getIntExtra("DVRID", 0);

        // A failed lookup leaves connInfo null. For event connections that ends in the error
        // dialog below; otherwise no connection is made.
        try {
            connInfo = app.db.lib_DeviceList.getDVR(dvrid);

        } catch (Exception e) {

        }
        try {
            MultiScrView.setLogoImage(bmpCHLogo);
            if (prevScrMode == lib_Scr_Mode.SCR1) {
                MultiScrView.setOrg_ratio(orgRatio);
            } else {
                MultiScrView.setOrg_ratio(orgRatio);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        // An event connection without a device entry shows a dialog whose OK finishes the
        // activity.
        if (((mnEventConn == 1) || (mnEventConn == 2)) && (connInfo == null)) {
            executeReminder(getString(R.string.msg_not_found_site_info), true);
        } else {
            gestureDetector = new GestureDetector(Act_Monitor.this, new SimpleGestureListener());

            // Digital zoom is on only in single-screen mode. With it off, SetDZoom routes the
            // view's touches to onTouch.
            if (getScrModeNum(MultiScrView.mScrMode) == 1) {
                SetDZoom(true);
            } else {
                SetDZoom(false);
            }

            if (connInfo != null) {
                checkP2P(connInfo.siteIP);
                connect((savedInstanceState == null));
            }
            if (connecttype == 1) {
                global_interval = 31;
            } else {
                global_interval = 32;
            }

            TimerMethod();
            TimerCheck_Method();

            setFullScrMode(bFullMode);

            checkUI();

            // Marks every view as waiting for its first frame. camCount is still 16 here unless
            // login has already happened.
            for (int i = 0; i < camCount; i++) {
                MultiScrView.mView[i].setFirstData(true);
            }
            TimeTable = (TextView) findViewById(R.id.Txt_GlobalTime);
            TimeTable.setTextColor(Color.rgb(230, 230, 230));

            page_display = (TextView) findViewById(R.id.page_display);
            mReceivedRecinfo = false;

            // Runs on the UI thread for messages posted through getHandler: 10000 capture result,
            // 60000 recording file closed, 20000 first packet for channel arg1, 30000 no data on
            // channel arg1, 40000 reopen the channels at the last position, 50000 layout switched.
            mMsgHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 10000) {
                        // result of a screen capture
                        String result = (String) msg.obj;
                        String strShowMsg = null;
                        // Capture result: "EMPTY_IMAGE" or an empty path means failure. Otherwise
                        // obj is the saved file and arg1 the channel named in the toast.
                        if (result.equals("EMPTY_IMAGE")) {
                            strShowMsg = getString(R.string.bt_live_scr_capture) + "(FAIL)";
                        } else {
                            if (result.length() > 0) {
                                strShowMsg = "[" + getString(R.string.txt_capture_ch) + (msg.arg1) + "]"
                                        + getString(R.string.bt_live_scr_capture) + "(OK)\n" + result;
                                // Mode 0 registers the capture in the media store as a PNG image.
                                addVideoToGallery(getApplicationContext(), result, "", "", 0);
                            } else {
                                strShowMsg = getString(R.string.bt_live_scr_capture) + "(FAIL)";
                            }
                        }
                        showToastMsg(strShowMsg);
                        mbCaptureSaving = false;
                    } else if (msg.what == 60000) {
                        // a recording file has been written
                        final String fullpath = (String) msg.obj;
                        // A user stop shows a dialog that can open the file. A stop caused by lost
                        // data (onRecordingStop) only shows a toast with the path.
                        if (mb_user_RecStop) {
                            try {
                                if (alertDialog != null) {
                                    alertDialog = null;
                                }
                                if (alertDialogBuilder != null)
                                    alertDialogBuilder = null;

                                alertDialogBuilder = new AlertDialog.Builder(Act_Monitor.this, R.style.MyAlertDlgStyle);
                                alertDialogBuilder.setCancelable(true);
                                alertDialog = alertDialogBuilder.setMessage(getString(R.string.dlg_save_mp4_title) + " "
                                        + fullpath + getString(R.string.dlg_save_mp4_open))
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                arg0.dismiss();
                                                alertDialog = null;
                                                // NEW_TASK is needed because the application context
                                                // starts the viewer; the read grant lets the viewer
                                                // open the shared file.
                                                Intent it = new Intent(android.content.Intent.ACTION_VIEW);
                                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                File newFile = new File(fullpath);
                                                Uri contentUri = null;
                                                // From API 24 a file URI cannot be handed to another
                                                // app, so the file is shared through the
                                                // FileProvider registered as the package name plus
                                                // ".provider".
                                                if (Build.VERSION.SDK_INT < 24) {
                                                    contentUri = Uri.fromFile(newFile);
                                                } else {
                                                    contentUri = FileProvider.getUriForFile(getApplicationContext(),
                                                            getApplicationContext().getPackageName() + ".provider", newFile);
                                                }
                                                it.setDataAndType(contentUri, "video/*");
                                                getApplicationContext().startActivity(it);
                                            }
                                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                arg0.dismiss();
                                                alertDialog = null;
                                            }
                                        }).show();
                            } catch (Exception ee) {
                            }
                        } else {
                            String strShowMsg = getString(R.string.msg_stop_rec) + fullpath;
                            showToastMsg(strShowMsg);
                        }
                    } else if (msg.what == 20000) {
                        // Decoders do not exist before login.
                        if (decodingTask == null)
                            return;
                        // First packet of a channel: its decoder, paused since the open request,
                        // can start.
                        DecodeThread task = decodingTask.get(msg.arg1);
                        if (task.isPaused())
                            task.onResume();
                        return;
                    } else if (msg.what == 30000) {
                        // no data arrived for a channel
                        if (decodingTask == null)
                            return;

                        if (msg.arg1 < 0)
                            return;

                        // The paused decoder is resumed with mIsNodata set, so TimerCheck_Method
                        // pauses it again after 300 empty ticks. A running recording on the
                        // focused channel is closed.
                        DecodeThread task = decodingTask.get(msg.arg1);
                        if (task.isPaused()) {
                            task.onResume();
                            task.mIsNodata = true;
                            if (task.IsRec()) {
                                onRecordingStop();
                            }
                        }
                    } else if (msg.what == 40000) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgressiveMsg("Wait a moment!", true);
                                m_bCheckMsg = true;
                            }
                        });
                        // Drops buffered data and reopens the channels at the last decoded
                        // position.
                        clearBufferAll();
                        openCH(m_pbLastDate, m_pbLastTime);
                    }
                    else if (msg.what == 50000) {
                        // the screen layout has changed
                        if (!mbChangeLayout)
                            return;
                        // Reopens the channels for the new layout's views once; mbChangeLayout
                        // guards against repeats.
                        clearBufferAll();
                        setScrMode(MultiScrView.mScrMode, true, true, true);
                        mbChangeLayout = false;
                    }

                }
            };
            mMsgHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Guard-sensor buttons send a remote-set request; pressing the button that is already selected
     * does nothing. The device's answer arrives in recvRemoteSet, which asks for the current value
     * and then selects the matching button.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_guard_on) {
            if (findViewById(id).isSelected())
                return;

            String strSet = HEAD_SET_STATUS + "GUARD_SENS=ON\n";
            Log.d("[ACT_MONITOR]", "SET_GUARD : " + strSet);
            if (paketSource != null)
                paketSource.requestRemoteSet(strSet);
        } else if (id == R.id.btn_guard_off) {
            if (findViewById(id).isSelected())
                return;

            String strSet = HEAD_SET_STATUS + "GUARD_SENS=OFF\n";
            Log.d("[ACT_MONITOR]", "SET_GUARD : " + strSet);
            if (paketSource != null)
                paketSource.requestRemoteSet(strSet);
        }
    }

    /**
     * Microphone capture, created in recvTalkback_OnOff. Its listener mEncoderListener queues each
     * captured block for TwoWayAudioThread.
     */
    lib_AudioEncoder mAudioCapture;
    /**
     * Talkback wanted by the user. TwoWayAudioThread sends queued microphone audio only while it
     * is true and discards the queue otherwise.
     */
    private boolean mbTwowayAudio_On;
    /**
     * True means the next audio packet must create the AudioTrack; onStopAudio and term set it
     * back.
     */
    private boolean mbAudioTrackInit = true;
    private TwoWayAudioThread twoWayAudioThread;
    /**
     * Microphone blocks waiting to be coded and sent. It exists only when the device reports
     * two-way audio support.
     */
    private Vector<AudioPacket> twowayABuffer;
    /**
     * Runs error handling on the UI thread; term sets it to null.
     */
    private Handler mErrorHandler = new Handler(); /* for error message */
    /**
     * When true, recvAPacket queues nothing and playAudio2 stops writing. Most requests set it,
     * and the replies set it again from whether the grid shows one view.
     */
    private boolean bSkipAudio = false;
    byte[] mAudioData = null;
    /**
     * True while the screen-mode button panel is open; the PTZ, relay and capture handlers close
     * it.
     */
    private boolean bScrMode = false;
    /**
     * Shared flag object. Requests that resume the stream set isContinue and call notifyAll while
     * holding its lock; onReqPause clears isContinue.
     */
    private lib_Stream_Pause_Flag StreamPauseFlag = new lib_Stream_Pause_Flag();
    /**
     * One packet queue per channel. recvVPacket appends on the network thread and the channel's
     * DecodeThread removes from the front; each queue is its own lock.
     */
    private Vector<Vector<VideoPacket>> vFrameBuffer;
    /**
     * Audio packets from every channel in arrival order, consumed by AudioDecodeThread.
     */
    private Vector<AudioPacket> aFrameBuffer;
    /**
     * True drops every incoming packet and idles the decoders. It starts true and is cleared by
     * the open or seek reply that completes a request.
     */
    private boolean bSkipVideo = true;
    /**
     * Started by the first login and stopped in term.
     */
    private AudioDecodeThread audioDecodeThread;
    /**
     * Set by the back and list buttons so that onResume and the activity result report a user
     * exit.
     */
    private boolean bUserDisconn = false;
    /**
     * bPlayAudio is true while an AudioTrack exists for playback; bPaused is set by term.
     */
    private boolean bPlayAudio = false, bPaused = false;
    private boolean bNotate = false;
    private Dialog progressDialog;
    private AlertDialog dlgDateTimePicker = null;
    /**
     * True hides POS lines; it is cleared only for single-screen layouts.
     */
    private boolean bSkipPos = true;

    /**
     * Sleeps on the calling thread. term uses it on the UI thread to give other threads time to
     * see its flags.
     */
    public void _sleep_(int msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Audio plays only in single-screen mode. After a pause, term has already called finish; here
     * the result is set, and a non-user exit calls finish again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bSkipAudio = (MultiScrView == null || MultiScrView.mScrMode != lib_Scr_Mode.SCR1);
        setAutoSleep();
        if (bPaused) {
            if (!bNotate) {
                Intent intent = new Intent();
                if (bUserDisconn) {
                    intent.putExtra("value", lib_Result_Code.Act_User_Fin);
                    setResult(lib_Result_Code.Act_User_Fin, intent);
                } else {
                    intent.putExtra("value", lib_Result_Code.Act_Fin);
                    setResult(lib_Result_Code.Act_Fin, intent);
                    finish();
                }
            }
            bNotate = false;
        }
    }

    @Override
    protected void onPause() {
        // Pausing tears the whole session down through term before the base class is told.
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
        // Flags are set first, so network callbacks drop packets and the threads stop pulling data
        // while the rest is torn down.
        bPaused = true;
        bSkipVideo = true;
        bSkipAudio = true;
        bSkipPos = true;

        // Talkback is switched off at the device and the microphone released before the connection
        // goes.
        if (mbTwowayAudio_On) {
            mbTwowayAudio_On = false;
            if (paketSource != null)
                paketSource.requestTalkbackOnOff(false);
            if (mAudioCapture != null)
                mAudioCapture.stopCapture();
            mAudioCapture = null;
        }
        _sleep_(50);

        // terminate tells the view to stop. The progress dialog is dismissed because the window is
        // going away.
        if (MultiScrView != null)
            MultiScrView.terminate = true;
        if (progressDialog != null) {
            if (progressDialog.isShowing() == true) {
                progressDialog.dismiss();
            }
        }
        progressDialog = null;
        // Both timer tasks are cancelled, so no clock step or alive check runs against a closed
        // source.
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
        // disconnect stops the relay and the source before the threads are stopped, so no new
        // packets arrive.
        disconnect();
        // Wakes anything waiting on the stream flag.
        synchronized (StreamPauseFlag) {
            StreamPauseFlag.notifyAll();
        }

        if (decodingTask != null) {
            try {
                for (int i = 0; i < decodingTask.size(); i++) {
                    DecodeThread nt = decodingTask.get(i);
                    // A paused decoder waits on its pause lock and would never see DThread_run
                    // turn false, so it is resumed before being told to stop.
                    if (nt.isPaused())
                        nt.onResume();
                    nt.stopDecodeThread();
                    sleep(30);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                for (int i = 0; i < decodingTask.size(); i++) {
                    DecodeThread nt = decodingTask.get(i);
                    try {
                        // Each decoder is joined on the UI thread, so teardown waits until the
                        // thread leaves its current frame.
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
        // The audio threads stop the same way: flag, short wait, join. Their codec instances are
        // destroyed as their loops end.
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
        if (twoWayAudioThread != null) {
            try {
                twoWayAudioThread.stopDecodeThread();
                _sleep_(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                twoWayAudioThread.join();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                twoWayAudioThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Queues are emptied and their waiters woken after all consumers have stopped.
        clearBufferAll();
        // Other code tests the view for null, which keeps late posts from drawing.
        MultiScrView = null;

        bUseAudio = false;
        bPlayAudio = false;
        mbAudioTrackInit = true;
        mAudioData = null;
        alertDialog = null;
        alertDialogBuilder = null;
        mErrorHandler = null;
        mUIHandler = null;
        if (dlgDateTimePicker != null)
            dlgDateTimePicker.dismiss();
        dlgDateTimePicker = null;
        mStrPosText = null;
        connecttype = 0;
        bTrytoP2P = false;
        try {
            // Releases the bitmap memory; the catch covers a bitmap that is already gone.
            bmpCHLogo.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bmpCHLogo = null;
        // finish is called on every pause, so leaving the screen ends it.
        finish();
    }

    /**
     * Static so decode threads and callbacks can reach the handler without a reference to the
     * activity.
     */
    public static Handler getHandler() {
        return mMsgHandler;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys differ from the launch extras (PREVSCRMODE against PREV_SCR_MODE); onCreate
        // reads these on recreation.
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
        // Rebuilds the layout after rotation, posted so it runs after the base class has applied
        // the new configuration. Port-full mode ignores rotation because that layout is locked to
        // portrait.
        if (mUIHandler == null)
            return;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mbPortFull)
                    return;
                // The old surface is released before setContentView replaces the view tree.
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
                    page_display = (TextView) findViewById(R.id.page_display);
                    bFullMode = true;
                }

                // The new view from the new layout gets the old mode, first screen and focus
                // screen. setScrMode runs with bReopenCH false, so the channels stay open and
                // nothing is requested again.
                MultiScrView = null;
                MultiScrView = (MultiScrView) findViewById(R.id.MultiScrView);
                synchronized (MultiScrView) {
                    MultiScrView.setMaxCh(connInfo.chMax);
                    MultiScrView.mScrMode = curScrMode;
                    MultiScrView.mFirstScrNo = prevFirstScrNo;
                    MultiScrView.mFocusScrNo = prevFocusScrNo;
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
                // The date picker belonged to the old layout, so it is closed.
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

                TimeTable = (TextView) findViewById(R.id.Txt_GlobalTime);
                TimeTable.setVisibility(View.VISIBLE);
                TimeTable.setTextColor(Color.rgb(230, 230, 230));
                TimeTable.bringToFront();
                TimeTable.postInvalidate();
            }
        });
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the panels for the current mode and layout. Port-full mode only swaps the live and
     * playback footers and, in playback, lifts TimeTable by the footer height, which is 0 before
     * the first layout pass; then it returns.
     */
    public void initUI() {
        int height = 0;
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
                move_Y(TimeTable, false, -(height), 0, 0);
            }
            return;
        } else
            findViewById(R.id.layout_quick_search).setVisibility(View.INVISIBLE);

        // The quick-search bar exists only in playback.
        if (mMonitorMode != lib_Play_Mode.LIVEMODE) {
            findViewById(R.id.layout_quick_search).setVisibility(View.VISIBLE);
        }

        // Landscape: the footer for the mode is made visible but slid out, so a tap brings it in.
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
            // Portrait: live shows the PTZ and relay controls; playback shows the play controls
            // and the go-to-live button.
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
     * Empties every queue and wakes any thread waiting on one; an empty queue is left untouched.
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
     * Empties one channel's video queue plus the whole audio and talkback queues, so a reply for
     * one channel also drops the audio of the others.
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

    public void onClickSetWideMode(View button) {
        // Flips the original-ratio display and saves it; onCreate does not read USE_ORIGIN_RATIO
        // back.
        bUseOriginalRatio = !bUseOriginalRatio;
        MultiScrView.setOrg_ratio(bUseOriginalRatio);
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("USE_ORIGIN_RATIO", bUseOriginalRatio);
        // commit changes
        editor.commit();
    }

    public void onClickIFrameView(View button) {
        // DecodeThread reads the flag on the next frame, so the change applies without reopening
        // channels.
        mbUseIFrameView = !mbUseIFrameView;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean("USE_I_FRAME_VIEW", mbUseIFrameView);
        // commit changes
        editor.commit();
    }

	Handler fadeOut_txtRecHandler;

	/**
	 * View size captured the first time full mode is entered; its height is used again when full
	 * mode is left.
	 */
	private int prev_W = 0;
	private int prev_H = 0;

	/**
	 * Applied speed step (see the comment before mnTmpPSpeed): 1 is normal, 0 paused, negative
	 * backward.
	 */
	private int mnCurPSpeed = 1;                       // current play speed

	/**
	 * Timestamp overlay on or off. Decode threads show or hide TimeTable from it on each frame.
	 */
	private boolean mbOSD_On;

	boolean bRunFade_txtRecCtrl;

	public void onBackPressed() {
		// Because bUserDisconn is set just above, the result is always Act_User_Fin. term then
		// runs from onPause.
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
		// Full mode sizes the video to the whole display (using the deprecated size calls) and
		// slides the mode's footer out. Leaving it rebuilds the panels and, in landscape, restores
		// the height saved in prev_H.
		ViewGroup.LayoutParams params  = MultiScrView.getLayoutParams();
		if(bFullMode){
			hideStatusBar(true);
			// Captured once, so repeated entries keep the size from before the first switch.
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
		// Event connection 1 finishes without setting a result. Other cases report a user exit, as
		// the back button does.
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
	// Switches between the normal and the full portrait layout and rebuilds the video view.
	public void onClickHeaderChangeLayout(View v) {
		
		if (null == mUIHandler) return;
		// Only the portrait layouts can be switched; in landscape the method returns.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) return;
		
		mbPortFull = !(mbPortFull);
		// Buffers are dropped and decoders paused before the view is replaced, so no frame is
		// drawn into the old surface.
		clearBufferAll();

		for (int idx = 0; idx < camCount; idx++) {
			if (decodingTask != null) {
				DecodeThread task = decodingTask.get(idx);
				task.mIsNodata = false;
				if (!task.isPaused()) {
					task.onPause();
				}
			}
		}

		mUIHandler.post(new Runnable() {
				public void run() {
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


					// Read by message 50000, which reopens the channels for the new layout.
					mbChangeLayout = true;
					MultiScrView = null;
					MultiScrView = (MultiScrView)findViewById(R.id.MultiScrView);

					synchronized (MultiScrView) {
						MultiScrView.setPortFull(mbPortFull);
						MultiScrView.setMaxCh(camCount);
						MultiScrView.setLogoImage(bmpCHLogo);
					}

					// Port-full always starts in 2-view mode at the saved screens. The normal
					// layout goes back to 4 views from channel 0, unless single-screen mode was in
					// use.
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

					// Saved so the next onCreate opens in the same layout.
					SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor ed = sPref.edit();
					ed.putBoolean("PORT_FULL_MODE", mbPortFull);
					ed.commit();
				}
		});
	}

	public void onHD_OnOff(View v){
		// The HD setting cannot change while recording; the toggle is put back to the stored
		// value.
		if(mbRecording) {
			this.showToastMsg(getString(R.string.msg_inuse_rec));
			((ToggleButton)findViewById(R.id.togg_hiresol)).setChecked(mbHD_On);
			return;
		}
		
		setHDDisplay(((ToggleButton)findViewById(R.id.togg_hiresol)).isChecked());
		// Reopening the channels picks the stream type again from mbHD_On.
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
				// The device's answer arrives in recvTalkback_OnOff, which starts or stops the
				// microphone.
				paketSource.requestTalkbackOnOff(bOnOff);
				
			}
	}

	public void onScreenCapture(){

		// Capture works only in single-screen mode. The timestamp text goes with it, and the
		// outcome comes back as message 10000.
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
		if (id == R.id.prev_day) {
			// Offsets are in minutes: a day is 1440 and an hour 60.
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
	
	
	/**
	 * True while the focused decoder records; most controls refuse to act meanwhile.
	 */
	private boolean mbRecording;

	private TimerTask mBlinkTimerTask;
	private Timer blinkTimer;
	
	public void onClickRec(View v) {
			// Playback recording is allowed only at normal speed (step 1).
			if(mMonitorMode == lib_Play_Mode.VODMODE && mnCurPSpeed != 1) {
				this.showToastMsg(getString(R.string.msg_cannot_rec));
				mbRecording = false;
				return;
			}
		try {
			// Recording follows the focused channel's decoder, and the file is written on that
			// decoder's thread.
			int focusCH = MultiScrView.mFocusScrNo;
			DecodeThread thread = decodingTask.get(focusCH);
			if(!thread.IsRec()) {
				this.findViewById(R.id.btn_rec).setSelected(true);
				// StartRec sets the flags; the encoder opens on the next decoded frame.
				thread.StartRec();
				TextView tv = (TextView) findViewById(R.id.txt_Status);
				tv.setVisibility(View.VISIBLE);
				tv.setText(getString(R.string.txt_start_rec));
				view_hide_TxtRec(findViewById(R.id.txt_Status),1000);
				mbRecording = true;
				RecTextBlinkTimer();
			} else {
				this.findViewById(R.id.btn_rec).setSelected(false);
				// StopRec clears mbRec. The decoder closes the file on its next frame and posts
				// message 60000 with the path.
				thread.StopRec();
				TextView tv = (TextView) findViewById(R.id.txt_Status);
				tv.setVisibility(View.VISIBLE);
				tv.setText(getString(R.string.txt_end_rec));
				view_hide_TxtRec(findViewById(R.id.txt_Status),1000);
				mbRecording = false;
				// Marks this as a user stop, so message 60000 offers to open the file.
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
		// Toggles between the label and an empty string every 500 ms on the UI thread, starting
		// 500 ms from now. An existing Timer is reused.
		tRecOSD = (TextView) findViewById(R.id.osd_rec);
		tRecOSD.setVisibility(View.VISIBLE);

		if (null == blinkTimer) {
			blinkTimer = new Timer();
		}

		mBlinkTimerTask = new TimerTask() {
			@Override
			public void run() {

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

	private void stopRecTimer() {
		// A cancelled Timer cannot schedule again, so both references are cleared and
		// RecTextBlinkTimer builds a new one.
		if (mBlinkTimerTask != null)
			mBlinkTimerTask.cancel();
		if (blinkTimer != null)
			blinkTimer.cancel();
		blinkTimer = null;
		mBlinkTimerTask = null;
		tRecOSD.setVisibility(View.INVISIBLE);

	}
	
	public void onRecordingStop() {
		// Stops recording without a user action, on lost data or a mode change. Clearing
		// mb_user_RecStop makes message 60000 show a toast.
		int focusCH = MultiScrView.mFocusScrNo;
		DecodeThread thread = decodingTask.get(focusCH);
		findViewById(R.id.btn_rec).setSelected(false);
		thread.StopRec();
		if(bRunFade_txtRecCtrl){ 
			fadeOut_txtRecHandler.removeCallbacksAndMessages(null);
			bRunFade_txtRecCtrl = false;
		}
		mbRecording = false;
		mb_user_RecStop = false;
		stopRecTimer();
	}

	private boolean bPTZMode = false; // PTZ 버튼이 눌린상태
	/**
	 * Digital zoom on the view; PTZ mode turns it off.
	 */
	private boolean bDZoomMode = false;
	/**
	 * Device time unit from the last packet. It is sent with normal and fast play requests and
	 * reset to 0 by speed changes.
	 */
	private int m_pbUnitTime = 0;
	private int vodDirection = lib_Play_Direction.FORWARD;
	/**
	 * Number of per-channel replies still expected for nReqCmd. Each matching reply subtracts one,
	 * and the request completes at 0.
	 */
	private int nReqCnt = 0;
	private int nReqCmd = lib_Cmd.NONE;
	/**
	 * Playback clock in epoch milliseconds. TimerMethod moves it, and a decoder shows a frame once
	 * the clock passes the frame's time (forward) or reaches it (backward).
	 */
	private long globalTime = 0L;
	/**
	 * Time of the last frame written to TimeTable, so the label does not step back; 0 means none
	 * yet.
	 */
	private long prevGlobalTime = 0L;
	private boolean m_bFastPlay = false;
	/**
	 * Recorded range from recvRecTime and recvLastRecDateTime, as YYYYMMDD and HHMMSS; quick
	 * search and the date search check against it.
	 */
	private int m_nFirstDate;
	private int m_nFirstTime;
	private int m_nLatestDate;
	private int m_nLatestTime;
	/**
	 * Per channel, true once a packet has arrived since the last open. The first one sends message
	 * 20000 to resume the decoder.
	 */
	boolean[] mbDataRecved;
	/**
	 * Set by quick search so the next checkUI leaves the quick-search bar where it is; checkUI
	 * clears it.
	 */
	private boolean m_bQSmode;
	/**
	 * Number of 33 ms check ticks the source has been down; connect resets it.
	 */
	private int mTryConnTime;
	/**
	 * Timeout in seconds for the down-state count in OnCheckAlive; -1 means the 60-second default.
	 */
	private int m_nTimeout;
	/**
	 * Set when the registration reply marks the device's push firmware as old; it hides the
	 * detach-all button.
	 */
	boolean mbOldPushFW;
	/**
	 * True when the last _Ex pause/continue request sent was "continue". TimerCheck_Method toggles
	 * it as the buffers fill and drain.
	 */
	private boolean mbPuaseContinue_Ex;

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
		// The alive-check counters restart for the new connection.
		mTryConnTime = 0;
		m_nTimeout = -1;
	}

	public void showProgressiveMsg(String msg, boolean visible) {
		// One dialog holding a spinner is built on first use and reused. DecodeThread.onPause sets
		// it to null, so the next call builds a new one; most callers post this to mUIHandler.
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
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	public void setInternalPauseContinue(int nCH, boolean bPause)
	{
		// Records whether a per-channel pause (true) or continue (false) was last sent for that
		// channel.
		mbInternalPause[nCH] = bPause;
	}

	public void onClickChangePlayMode(View v) {
		// Switches between live and playback and reopens the shown channels in the new mode. It is
		// refused while recording.
		if (MultiScrView == null || MultiScrView.mScrMode == null || paketSource == null)
			return;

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
			cal.clear();
			// Calendar months are zero-based, hence the -1. The HHMMSS value 120305 gives hour 12,
			// minute 3 and second 5.
			cal.set(m_pbLastDate / 10000, (m_pbLastDate % 10000) / 100 - 1, ((m_pbLastDate % 10000) % 100), m_pbLastTime / 10000, (m_pbLastTime % 10000) / 100, (m_pbLastTime % 10000) % 100);

			// step back by the preroll time (minutes) before starting playback
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The preroll defaults to 5 minutes: a last live time of 120305 starts playback at
			// 115805, and the Calendar carries a change across midnight into the date.
			int min = prefs.getInt("PREROLL_TIME", 5) * -1;
			cal.add(Calendar.MINUTE, min);

			// Video is skipped and the buffers emptied until the open replies arrive.
			bSkipVideo = true;
			clearBufferAll();
			synchronized (StreamPauseFlag) {
				StreamPauseFlag.isContinue = true;
				StreamPauseFlag.notifyAll();
			}
			try {
				bSkipAudio = true;
				onStopAudio();
				
				// Talkback is live-only, so it is switched off together with its button.
				if(mbTwowayAudio_On)
				{
			    	mbTwowayAudio_On = false;
			    	findViewById(R.id.live_func_talkback).setSelected(false);
			    	onTWOWAY_OnOff(false);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			m_pbLastDate = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
			m_pbLastTime = cal.get(Calendar.HOUR_OF_DAY) * 10000 + cal.get(Calendar.MINUTE) * 100 + cal.get(Calendar.SECOND);
			globalTime = 0;
			prevGlobalTime = 0;

			// Replies to count before recvRespOpenCH clears bSkipVideo.
			nReqCnt = openCHNum(mScrCHMask);
			nReqCmd = lib_Cmd.CHOPEN;

			// Playback asks for stream 11, or stream 1 when the device has no dual playback
			// stream, or when a single view is shown with HD on.
			int streamType = 11;
			if (!paketSource.CanVODDualStream() || (getScrModeNum(MultiScrView.mScrMode) < 2 && mbHD_On)) {
				streamType = 1;
			}
			 boolean isMultiSync = (paketSource.IsVODMultiSync() && mMonitorMode == lib_Play_Mode.VODMODE) ? true : false;

			// Devices that sync playback channels take one open request carrying the number of
			// channels. A "continue" is sent first if the last _Ex command was a pause.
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
				paketSource.requestCHOpen_Ex(mScrCHMask, totalCnt, streamType, m_pbLastDate, m_pbLastTime, getScrModeNum(MultiScrView.mScrMode));
			} else {
				paketSource.requestCHOpen(mScrCHMask, streamType, m_pbLastDate, m_pbLastTime, getScrModeNum(MultiScrView.mScrMode));
			}

			// All decoders wait; each is resumed by message 20000 when its first packet arrives.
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
			// PTZ is live-only, so PTZ mode is left and digital zoom turned on.
			if (bPTZMode) {
				findViewById(R.id.live_func_ptz).setSelected(false);
				bPTZMode = false;
				bDZoomMode = true;
			}

			// Playback starts at normal speed, forward.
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
			// Back to live: the channels are closed and reopened without a time position.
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

			// Live uses stream 10 on dual-stream devices unless a single view is shown with HD on;
			// otherwise it uses 0.
			int streamType = 0;
			if (paketSource.CanDualStream()) {
				if (getScrModeNum(MultiScrView.mScrMode) >= 2 || !mbHD_On) {
					streamType = 10;
				} else {
					streamType = 0;
				}
			}
			paketSource.requestCHOpen(mScrCHMask, streamType, m_pbLastDate, m_pbLastTime, getScrModeNum(MultiScrView.mScrMode));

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
	 * Inclusive check against the recorded range. A date equal to m_nFirstDate passes only when
	 * time >= m_nFirstTime, and a date strictly between the two ends passes at any time.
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
	 * Moves the playback position by min minutes and reopens the shown channels there. A target
	 * outside the recorded range is rejected with a toast.
	 */
	public void onQuickSearch(int min) {
		if (paketSource == null)
			return;

		Calendar cal = Calendar.getInstance();
		cal.clear();
		// The Calendar normalises the fields: 235930 plus one minute becomes 000030, and the date
		// moves on by one day.
		cal.set(m_pbLastDate / 10000, (m_pbLastDate % 10000) / 100 - 1, ((m_pbLastDate % 10000) % 100), m_pbLastTime / 10000, (m_pbLastTime % 10000) / 100, (m_pbLastTime % 10000) % 100);
		cal.add(Calendar.MINUTE, min);

		int tmpdate = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
		int tmptime = cal.get(Calendar.HOUR_OF_DAY) * 10000 + cal.get(Calendar.MINUTE) * 100 + cal.get(Calendar.SECOND);

		if (checkAvailableTime(tmpdate, tmptime) == false) {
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
		m_pbLastTime = tmptime;

		globalTime = 0;
		prevGlobalTime = 0;
		nReqCnt = openCHNum(mScrCHMask);
		nReqCmd = lib_Cmd.CHOPEN;

		// The stream type starts at 10 for live or 11 for playback. It drops by 10 when the device
		// has no dual stream for the mode, or when one view is shown with HD on.
		int streamType = 11;
		if (mMonitorMode == lib_Play_Mode.LIVEMODE)
			streamType = 10;
		if (!(mMonitorMode == lib_Play_Mode.LIVEMODE ? paketSource.CanDualStream() : paketSource.CanVODDualStream()) || (getScrModeNum(MultiScrView.mScrMode) < 2 && mbHD_On)) {
			streamType -= 10;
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
			
			 paketSource.requestCHOpen_Ex(mScrCHMask, totalCnt, streamType, this.m_pbLastDate, this.m_pbLastTime, getScrModeNum(MultiScrView.mScrMode));
		 } else {
			 paketSource.requestCHOpen(mScrCHMask, streamType, m_pbLastDate, m_pbLastTime, getScrModeNum(MultiScrView.mScrMode));
		 }


		// Unlike the other open paths, decoders of opened channels are resumed at once, and only
		// the others are paused.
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
		// Tells the next checkUI to keep the quick-search bar in place.
		m_bQSmode = true;
		setPlayCtrlBtn();
	}

	public void onSetAttachDetach(final ToggleButton v) {

		// Sends attach or detach for push notifications, then disables the toggle for 2.5 seconds.
		// The reply arrives in recvRespDeviceAttach or recvRespDeviceDetach.
		if (paketSource != null) {
			
			boolean bAttached = v.isChecked();
			String strSite;
			// The site name is the P2P ID for P2P type 1 or connecttype 2; otherwise it is
			// "ip:port|user" built from connInfo as it stands.
			if (connInfo.p2pType == 1 || connecttype == 2)

				strSite = P2PUID;
			else
				strSite = connInfo.siteIP + ":" + connInfo.sitePort + "|" + connInfo.userID;
			

			if (bAttached) {
				paketSource.Attach_MyPhone(strSite, app.getDeviceID());
			} else {
				paketSource.Detach_MyPhone(app.getDeviceID());
			}
		}
		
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
				timer.cancel(); // its one task is done: the timer's thread ends
			}
		};
		timer.schedule(task, 2500);

	}

	/**
	 * Asks for confirmation, then detaches every registered phone. The button is disabled for 2
	 * seconds either way, and the reply arrives in recvRespDeviceDetachAll.
	 */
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
				timer.cancel(); // its one task is done: the timer's thread ends
			}
		};
		timer.schedule(task, 2000);
	}

	protected void setUI_PushNoti(boolean show) {
		// Push controls appear only in portrait live view. The detach-all button appears only for
		// an "admin" login (either case) on devices not flagged mbOldPushFW.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mMonitorMode == lib_Play_Mode.LIVEMODE) {
				if (show) {
					findViewById(R.id.layout_push).setVisibility(View.VISIBLE);
					if (connInfo != null) {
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
		// Builds a toast with a custom layout, centred vertically, shifted 80 px down and shown
		// for the long duration.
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

	protected int getScrModeNum(lib_Scr_Mode mode) {
		// Maps a mode to its view count. SCR4 and null both fall to the default 4.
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
	 * 1-based page of the first view, for pages of scrmode views. With mFirstScrNo 4 and scrmode
	 * 4: 5 / 4 = 1 with remainder 1, so page 2. mFirstScrNo 3 gives 4 / 4 = 1 with no remainder,
	 * so page 1.
	 */
	protected int getscrpage(int scrmode) {
		int off = 0;
		off = (MultiScrView.mFirstScrNo + 1) / scrmode;
		if ((MultiScrView.mFirstScrNo + 1) % scrmode != 0)
			off++;
		return off;
	}

	/**
	 * Registers a file in the media store: mode 1 as an MP4 video with its size and duration, mode
	 * 0 as a PNG image. Any other mode adds nothing and returns null.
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

	/**
	 * Number of filled POS lines.
	 */
	private int nPosDataCnt = 0;
	/**
	 * Set whenever the POS lines change.
	 */
	private boolean bPosChanged = false;
	/**
	 * Set by the open and play requests.
	 */
	private boolean m_bCheckDirection = false;

	/**
	 * Reads the duration tag in milliseconds; a missing tag gives 0. Any failure is rethrown
	 * unchanged through rethrow.
	 */
	public static int retriveVideoDurationMs(String path) {
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			int durationMs = duration != null ? Integer.parseInt(duration) : 0;
			retriever.release();
			return durationMs;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * A new formatter per call, in the default locale and time zone.
	 */
	public static String getDate(long millis, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return format.format(calendar.getTime());
	}

	// 2000-12-31 23:59:59 (local time)
	public static long getMinGT() {
		// The millisecond field keeps the current instant's value. Frames stamped at or before
		// this instant are not written to TimeTable.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 2000);
		calendar.set(Calendar.MONTH, 11);
		calendar.set(Calendar.DAY_OF_MONTH, 31);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		return calendar.getTimeInMillis();
	}

	// normalizes an HHMMSS value on the last playback date and returns it as HHMMSS
	public int getTimeInt(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		int lastDate = this.m_pbLastDate;
		int year = lastDate / 10000;
		int month = lastDate % 10000 / 100;
		int day = lastDate % 10000 % 100;
		int hour = (int) time / 10000;
		int minSec = (int) (time % 10000L);
		// Out-of-range fields roll over: time 126000 gives hour 12, minute 60 and second 0, which
		// the Calendar turns into 130000.
		calendar.set(year, month - 1, day, hour, minSec / 100, minSec % 100);
		return calendar.get(Calendar.HOUR_OF_DAY) * 10000 + calendar.get(Calendar.MINUTE) * 100 + calendar.get(Calendar.SECOND);
	}

	/**
	 * Applies a grid mode and, with bReopenCH, requests the channels it shows; bRoll and bDoInit
	 * go to MultiScrView.setScrMode. Recording stops only when channels are not reopened.
	 * Single-screen mode is refused for a focus index that is negative or at least chMax.
	 * Exceptions are swallowed.
	 */
	public void setScrMode(lib_Scr_Mode curScrMode, boolean bRoll, boolean bDoInit, boolean bReopenCH) {
		if (mbRecording && !bReopenCH) {
			onRecordingStop();
		}
		try {
			synchronized (MultiScrView) {
				if (MultiScrView.mFocusScrNo < 0 && curScrMode == lib_Scr_Mode.SCR1) {
					return;
				}
				if (MultiScrView.mFocusScrNo >= connInfo.chMax && curScrMode == lib_Scr_Mode.SCR1) {
					return;
				}
				clearPos();
				if (bReopenCH && mMonitorMode == lib_Play_Mode.VODMODE) {
					// Every screen is cleared; switching to or from single-screen mode keeps the focused one.
					if (curScrMode != lib_Scr_Mode.SCR1 && prevScrMode != lib_Scr_Mode.SCR1) {
						MultiScrView.clearScr(false);
					} else {
						MultiScrView.clearScr(true);
					}
				}
				// The view decides the new first and focus screens; they are copied back below so
				// a recreation restores them.
				MultiScrView.setScrMode(curScrMode, bRoll, bDoInit);
				// mPrevScrMode keeps the last multi-view mode, so a double tap in single-screen
				// mode returns to it.
				if (prevScrMode != curScrMode) {
					prevScrMode = MultiScrView.mScrMode;
					if (curScrMode != lib_Scr_Mode.SCR1) {
						MultiScrView.mPrevScrMode = MultiScrView.mScrMode;
					}
				}
				prevFirstScrNo = MultiScrView.mFirstScrNo;
				prevFocusScrNo = MultiScrView.mFocusScrNo;
				if (bReopenCH) {
					openCH(m_pbLastDate, m_pbLastTime);
					if (mMonitorMode == lib_Play_Mode.VODMODE) {
						vodDirection = lib_Play_Direction.FORWARD;
						m_pbUnitTime = 0;
						m_bFastPlay = false;
					}
				}
				// POS lines show only in single-screen mode.
				bSkipPos = curScrMode != lib_Scr_Mode.SCR1;
			}
			if (!mbPortFull) {
				setScrPageDisplay(getScrModeNum(curScrMode));
			}
			this.curScrMode = curScrMode;
			// SetDZoom(false) reattaches onTouch; checkUI turns digital zoom on again for
			// single-screen views.
			SetDZoom(false);
			if (this.curScrMode == lib_Scr_Mode.SCR1) {
				MultiScrView.setOrg_ratio(bUseOriginalRatio);
			} else {
				MultiScrView.setOrg_ratio(false);
			}
		} catch (Throwable e) {}
	}

	/**
	 * With mFirstScrNo 4, scrCount 4 and chMax 16 the text is "<label> [5~8] /16"; single-screen
	 * shows just "5".
	 */
	private void setScrPageDisplay(int scrCount) {
		String range = scrCount == 1 ? String.format("%d", MultiScrView.mFirstScrNo + 1)
				: String.format("[%d~%d]", MultiScrView.mFirstScrNo + 1,
				MultiScrView.mFirstScrNo + scrCount);
		String text = String.format("%s %s /%d", getString(R.string.txt_display_ch), range, connInfo.chMax);
		page_display.setText(text);
		page_display.postInvalidate();
	}

	// date: YYYYMMDD, time: HHMMSS
	protected void openCH(int date, int time) {
		// Closes every channel marked in mScrCHMask and opens those the current layout shows,
		// starting at date and time in playback. Decoders are paused and resume on their first
		// packet. With nothing to open, the progress dialog is hidden.
		try {
			getScrModeNum(MultiScrView.mScrMode);
			int year = date / 10000;
			int month = date % 10000 / 100;
			int day = date % 10000 % 100;
			int hour = time / 10000;
			int minute = time % 10000 / 100;
			int streamType = 11;
			if (this.mMonitorMode == lib_Play_Mode.LIVEMODE) {
				globalTime = 0L;
				prevGlobalTime = 0L;
			} else {
				// The clock starts at the requested minute. Seconds are set to 0, but the Calendar
				// keeps the current milliseconds. In live mode the clock stays 0 and TimerMethod
				// takes the first frame time instead.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month - 1);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, 0);
				globalTime = calendar.getTimeInMillis();
				prevGlobalTime = 0L;
			}
			m_bCheckDirection = true;
			int nSyncMode;
			if (paketSource.IsVODMultiSync() && this.mMonitorMode == lib_Play_Mode.VODMODE) {
				nSyncMode = 1;
			} else {
				nSyncMode = 0;
			}
			// close the channels that are currently open
			int[] closeMask = new int[camCount];
			// The mask is cleared while the close mask is built, so the open mask below starts
			// empty.
			int nCloseCnt = 0;
			for (int i = 0; i < camCount; i++) {
				if (mScrCHMask[i] == 1) {
					closeMask[i] = 1;
					mScrCHMask[i] = 0;
					nCloseCnt++;
				}
			}
			bSkipVideo = true;
			bSkipAudio = true;
			onStopAudio();
			if (nCloseCnt > 0) {
				if (nSyncMode == 1) {
					paketSource.requestCHClose_Ex(closeMask, nCloseCnt);
				} else {
					paketSource.requestCHClose(closeMask);
				}
			}
			// The mask builder returns 0 when no shown view has a channel that can be opened.
			if ((mbPortFull ? getOpenCHMask_Vert() : getOpenCHMask()) != 0) {
				nReqCnt = openCHNum(mScrCHMask);
				nReqCmd = lib_Cmd.CHOPEN;
				if (this.mMonitorMode == lib_Play_Mode.LIVEMODE) {
					streamType = 10;
				}
				// && binds tighter than ||, so the stream drops by 10 when the device lacks a dual
				// stream for the mode, or when one view is shown with HD on. Live with 16 views on
				// a dual-stream device gives 10; live single-screen with HD gives 0.
				if ((this.mMonitorMode == lib_Play_Mode.LIVEMODE ? !paketSource.CanDualStream()
						: !paketSource.CanVODDualStream()) || getScrModeNum(MultiScrView.mScrMode) < 2 && mbHD_On) {
					streamType -= 10;
				}
				if (nSyncMode == 1) {
					int nOpenCnt = 0;
					for (int i = 0; i < camCount; i++) {
						if (mScrCHMask[i] == 1) {
							nOpenCnt++;
						}
					}
					clearBufferAll();
					if (!mbPuaseContinue_Ex) {
						paketSource.requestPauseContinue_Ex(true);
						mbPuaseContinue_Ex = true;
					}
					paketSource.requestCHOpen_Ex(mScrCHMask, nOpenCnt, streamType, date, time, getScrModeNum(MultiScrView.mScrMode));
				} else {
					paketSource.requestCHOpen(mScrCHMask, streamType, date, time, getScrModeNum(MultiScrView.mScrMode));
				}
				m_bCheckMsg = true;
				for (int i = 0; i < camCount; i++) {
					if (decodingTask != null) {
						DecodeThread thread = decodingTask.get(i);
						thread.mIsNodata = false;
						if (!thread.isPaused()) {
							thread.onPause();
						}
					}
				}
			} else {
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						showProgressiveMsg("", false);
						m_bCheckMsg = false;
					}
				});
			}
			Arrays.fill(mbDataRecved, false);
			// Clears the timestamp until the first new frame arrives.
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					TimeTable.setText(" ");
					TimeTable.postInvalidate();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows one OK dialog unless one is already showing. With _needFinish the OK button finishes
	 * the activity; closing the dialog with back does not.
	 */
	public void executeReminder(String msg, Boolean _needFinish) {
		try {
			if (alertDialog != null && alertDialog.isShowing()) {
				return;
			}
			alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDlgStyle);
			alertDialogBuilder.setCancelable(true);
			alertDialog = alertDialogBuilder.setMessage(msg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (_needFinish) {
						Intent intent = new Intent();
						intent.putExtra("value", lib_Result_Code.Act_User_Fin);
						setResult(lib_Result_Code.Act_Fin, intent);
						finish();
					}
					alertDialog.dismiss();
					alertDialog = null;
				}
			}).show();
		} catch (Exception e) {}
	}

	/**
	 * Empties the POS lines that exist and flags the change.
	 */
	public void clearPos() {
		int i = 0;
		try {
			for (; i < 5; i++) {
				if (mStrPosText[i] != null) {
					mStrPosText[i] = "";
				}
			}
			nPosDataCnt = 0;
			bPosChanged = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// false when the requested mode is already shown with all channels, or is 9 on an 8-channel device already in mode 9
	boolean checkScrMode(int scrCount) {
		if (getScrModeNum(curScrMode) == scrCount && scrCount == connInfo.chMax) {
			return false;
		}
		return getScrModeNum(curScrMode) != scrCount || connInfo.chMax != 8 || scrCount != 9;
	}

	/**
	 * Single-screen button: the channels of the old layout are told to continue, setScrMode then
	 * closes them and opens the focused channel, and checkUI adapts the panels. It is refused
	 * while recording.
	 */
	public void onClickMode1(View view) {
		if (!checkScrMode(1)) {
			return;
		}
		if (mbRecording) {
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				showProgressiveMsg("Wait a moment!", true);
				m_bCheckMsg = true;
			}
		});
		bSkipVideo = true;
		clearBufferAll();
		synchronized (StreamPauseFlag) {
			StreamPauseFlag.isContinue = true;
			StreamPauseFlag.notifyAll();
		}
		getOpenCHMask();
		// The continue request uses the mask of the old layout, since getOpenCHMask runs before
		// setScrMode.
		paketSource.requestPauseContinue(mScrCHMask, true);
		setScrMode(lib_Scr_Mode.SCR1, true, false, true);
		checkUI();
	}

	/**
	 * Two-view mode belongs to port-full mode and builds its mask with the vertical rule. It
	 * checks only that 2 views are not already shown, and it does not call checkUI.
	 */
	public void onClickMode2(View view) {
		if (getScrModeNum(curScrMode) == 2) {
			return;
		}
		if (mbRecording) {
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}
		bSkipVideo = true;
		clearBufferAll();
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				showProgressiveMsg("Wait a moment!", true);
				m_bCheckMsg = true;
			}
		});
		synchronized (StreamPauseFlag) {
			StreamPauseFlag.isContinue = true;
			StreamPauseFlag.notifyAll();
		}
		getOpenCHMask_Vert();
		paketSource.requestPauseContinue(mScrCHMask, true);
		setScrMode(lib_Scr_Mode.SCR2, true, false, true);
	}

	/**
	 * Same sequence as onClickMode1 for 4 views.
	 */
	public void onClickMode4(View view) {
		if (!checkScrMode(4)) {
			return;
		}
		if (mbRecording) {
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}
		bSkipVideo = true;
		clearBufferAll();
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				showProgressiveMsg("Wait a moment!", true);
				m_bCheckMsg = true;
			}
		});
		synchronized (StreamPauseFlag) {
			StreamPauseFlag.isContinue = true;
			StreamPauseFlag.notifyAll();
		}
		getOpenCHMask();
		paketSource.requestPauseContinue(mScrCHMask, true);
		setScrMode(lib_Scr_Mode.SCR4, true, false, true);
		checkUI();
	}

	/**
	 * Same sequence for 6 views.
	 */
	public void onClickMode6(View view) {
		if (!checkScrMode(6)) {
			return;
		}
		if (mbRecording) {
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}
		bSkipVideo = true;
		clearBufferAll();
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				showProgressiveMsg("Wait a moment!", true);
				m_bCheckMsg = true;
			}
		});
		synchronized (StreamPauseFlag) {
			StreamPauseFlag.isContinue = true;
			StreamPauseFlag.notifyAll();
		}
		getOpenCHMask();
		paketSource.requestPauseContinue(mScrCHMask, true);
		setScrMode(lib_Scr_Mode.SCR6, true, false, true);
		checkUI();
	}

	/**
	 * Eight views, the second port-full mode. Like onClickMode2 it uses the vertical mask and
	 * skips checkScrMode and checkUI.
	 */
	public void onClickMode8(View view) {
		if (getScrModeNum(curScrMode) == 8) {
			return;
		}
		if (mbRecording) {
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}
		bSkipVideo = true;
		clearBufferAll();
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				showProgressiveMsg("Wait a moment!", true);
				m_bCheckMsg = true;
			}
		});
		synchronized (StreamPauseFlag) {
			StreamPauseFlag.isContinue = true;
			StreamPauseFlag.notifyAll();
		}
		getOpenCHMask_Vert();
		paketSource.requestPauseContinue(mScrCHMask, true);
		setScrMode(lib_Scr_Mode.SCR8, true, false, true);
	}

	/**
	 * Same sequence for 9 views. checkScrMode refuses 9 on an 8-channel device already in 9-view
	 * mode.
	 */
	public void onClickMode9(View view) {
		if (!checkScrMode(9)) {
			return;
		}
		if (mbRecording) {
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}
		bSkipVideo = true;
		clearBufferAll();
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				showProgressiveMsg("Wait a moment!", true);
				m_bCheckMsg = true;
			}
		});
		synchronized (StreamPauseFlag) {
			StreamPauseFlag.isContinue = true;
			StreamPauseFlag.notifyAll();
		}
		getOpenCHMask();
		paketSource.requestPauseContinue(mScrCHMask, true);
		setScrMode(lib_Scr_Mode.SCR9, true, false, true);
		checkUI();
	}

	/**
	 * Same sequence for 10 views.
	 */
	public void onClickMode10(View view) {
		if (!checkScrMode(10)) {
			return;
		}
		if (mbRecording) {
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}
		bSkipVideo = true;
		clearBufferAll();
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				showProgressiveMsg("Wait a moment!", true);
				m_bCheckMsg = true;
			}
		});
		synchronized (StreamPauseFlag) {
			StreamPauseFlag.isContinue = true;
			StreamPauseFlag.notifyAll();
		}
		getOpenCHMask();
		paketSource.requestPauseContinue(mScrCHMask, true);
		setScrMode(lib_Scr_Mode.SCR10, true, false, true);
		checkUI();
	}

	/**
	 * Same sequence for 13 views.
	 */
	public void onClickMode13(View view) {
		if (!checkScrMode(13)) {
			return;
		}
		if (mbRecording) {
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}
		bSkipVideo = true;
		clearBufferAll();
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				showProgressiveMsg("Wait a moment!", true);
				m_bCheckMsg = true;
			}
		});
		synchronized (StreamPauseFlag) {
			StreamPauseFlag.isContinue = true;
			StreamPauseFlag.notifyAll();
		}
		getOpenCHMask();
		paketSource.requestPauseContinue(mScrCHMask, true);
		setScrMode(lib_Scr_Mode.SCR13, true, false, true);
		checkUI();
	}

	/**
	 * Same sequence for 16 views.
	 */
	public void onClickMode16(View view) {
		if (!checkScrMode(16)) {
			return;
		}
		if (mbRecording) {
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}
		bSkipVideo = true;
		clearBufferAll();
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				showProgressiveMsg("Wait a moment!", true);
				m_bCheckMsg = true;
			}
		});
		synchronized (StreamPauseFlag) {
			StreamPauseFlag.isContinue = true;
			StreamPauseFlag.notifyAll();
		}
		getOpenCHMask();
		paketSource.requestPauseContinue(mScrCHMask, true);
		setScrMode(lib_Scr_Mode.SCR16, true, false, true);
		checkUI();
	}

	private boolean bRelayMode = false;
	/**
	 * True while the landscape footer is shown; TimeTable is lifted above it.
	 */
	private boolean mbShowFunctBar	= true;
	/**
	 * Relay on/off states from recvRespRelayInfo, one per relay.
	 */
	private boolean[] relay_status;
	/**
	 * Relay count from the device; recvRespOpenCH sets it to -1.
	 */
	private int nRelayCnt;
	/**
	 * Rest position of the PTZ arrow. A long press moves the arrow relative to it, and onTouch
	 * returns it there.
	 */
	private float arrowX;
	private float arrowY;

	/**
	 * Portrait toggle of the screen-mode panel. In live view the panel takes the place of the PTZ
	 * or relay panel when one is open; the footer slides only when neither is.
	 */
	public void onClickScrMode(View v)
	{
		if (mMonitorMode == lib_Play_Mode.LIVEMODE)
		{
			if (findViewById(R.id.live_func_scrmode).isSelected())	// screen mode
			{
				findViewById(R.id.live_func_scrmode).setSelected(false);
				if ((bPTZMode == false) && (bRelayMode == false))
					Layout_Port_Sliding(findViewById(R.id.layout_port_footer_sub), false);
				else if (bPTZMode == true) {
					findViewById(R.id.scrmode_control).setVisibility(View.GONE);
					findViewById(R.id.live_ptzpreset).setVisibility(View.VISIBLE);
				}
				else if (bRelayMode == true) {
					findViewById(R.id.scrmode_control).setVisibility(View.GONE);
					findViewById(R.id.relay_control).setVisibility(View.VISIBLE);
				}

				bScrMode = false;
			}
			else
			{
				findViewById(R.id.live_func_scrmode).setSelected(true);
				
				findViewById(R.id.live_ptzpreset).setVisibility(View.GONE);
				findViewById(R.id.relay_control).setVisibility(View.GONE);

				findViewById(R.id.scrmode_control).setVisibility(View.VISIBLE);

				if ((bPTZMode == false) && (bRelayMode == false))
					Layout_Port_Sliding(findViewById(R.id.layout_port_footer_sub), true);

				bScrMode = true;
			}
		}
		else
		{
			if (findViewById(R.id.vod_func_scrmode).isSelected())
			{
				findViewById(R.id.scrmode_control).setVisibility(View.GONE);
				findViewById(R.id.vod_playcontrol).setVisibility(View.VISIBLE);

				findViewById(R.id.vod_func_scrmode).setSelected(false);

				bScrMode = false;
			}
			else
			{
				findViewById(R.id.vod_playcontrol).setVisibility(View.GONE);
				findViewById(R.id.scrmode_control).setVisibility(View.VISIBLE);

				findViewById(R.id.vod_func_scrmode).setSelected(true);

				bScrMode = true;
			}
		}
	}

	/**
	 * Landscape toggle. In live view TimeTable moves up by one bar height, or by two while the
	 * mode panel is open.
	 */
	public void onClickLandScrMode(View v) // 가로
	{
		if (mMonitorMode == lib_Play_Mode.LIVEMODE)
		{
			if (findViewById(R.id.live_func_scrmode).isSelected())	// screen mode
			{
				findViewById(R.id.live_func_scrmode).setSelected(false);
				if (bPTZMode == false) {
					findViewById(R.id.scrmode_control).setVisibility(View.GONE);
				}
				else if (bPTZMode == true) {
					findViewById(R.id.scrmode_control).setVisibility(View.GONE);
					
				}
				else if (bRelayMode == true) {
					findViewById(R.id.scrmode_control).setVisibility(View.GONE);
				}

				bScrMode = false;
			}
			else
			{
				findViewById(R.id.live_func_scrmode).setSelected(true);

				findViewById(R.id.scrmode_control).setVisibility(View.VISIBLE);

				bScrMode = true;
			}

			if (mbShowFunctBar == true) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					int barHeight = findViewById(R.id.live_func_scrmode).getHeight();
					
					if (!bScrMode)
						move_Y(TimeTable, false, -barHeight, 0, 0);
					else
						move_Y(TimeTable, false, -barHeight*2, 0, 0);
				}
			}
		}
		else
		{
			if (findViewById(R.id.vod_func_scrmode).isSelected())
			{
				findViewById(R.id.vod_scrmode_control).setVisibility(View.GONE);
				findViewById(R.id.vodfunction_sub).setVisibility(View.VISIBLE);

				findViewById(R.id.vod_func_scrmode).setSelected(false);

				bScrMode = false;
			}
			else
			{
				findViewById(R.id.vodfunction_sub).setVisibility(View.GONE);
				findViewById(R.id.vod_scrmode_control).setVisibility(View.VISIBLE);

				findViewById(R.id.vod_func_scrmode).setSelected(true);

				bScrMode = true;
			}
		}
	}

	/**
	 * Ignored while a capture is saving. Outside single-screen mode a toast explains why nothing
	 * happens.
	 */
	public void onClickScrCapture(View v)
	{
		if (mbCaptureSaving)
			return;
		if (MultiScrView.mScrMode != lib_Scr_Mode.SCR1) {
			showToastMsg(getString(R.string.txt_capture_err));
			return;
		}

		onScreenCapture();
	}

	/**
	 * Set while a relay request waits for recvRespRelaySet; further relay taps are ignored
	 * meanwhile.
	 */
	private boolean mbWaitRelaySet;

	/**
	 * The button state follows the request at once. The microphone starts only when the device
	 * confirms in recvTalkback_OnOff.
	 */
	public void onClickTalkback(View v)
	{
		if (v.isEnabled() == false) {
			return;
		}

		mbTwowayAudio_On = !v.isSelected();
		onTWOWAY_OnOff(mbTwowayAudio_On);
		v.setSelected(mbTwowayAudio_On);
	}

	/**
	 * Opening relay mode requests the relay states and closes the screen-mode panel. A press while
	 * the mode panel covers the relays returns to the relay panel instead of leaving relay mode.
	 */
	public void onClickRelay(View v
			)
	{
		if (paketSource != null) {

			if (findViewById(R.id.live_func_relay).isSelected()) // relay mode
			{
				if (bScrMode) {
					findViewById(R.id.scrmode_control).setVisibility(View.GONE);
					findViewById(R.id.relay_control).setVisibility(View.VISIBLE);

					findViewById(R.id.live_func_scrmode).setSelected(false);

					bScrMode = false;
					return;
				}
				else
					findViewById(R.id.live_func_relay).setSelected(false);

				if (bPTZMode) {
					findViewById(R.id.relay_control).setVisibility(View.GONE);
					findViewById(R.id.live_ptzpreset).setVisibility(View.VISIBLE);
				}
				else
					Layout_Port_Sliding(findViewById(R.id.layout_port_footer_sub), false);

				bRelayMode = false;
			} 
			else
			{
				paketSource.requestRelayInfo();

				findViewById(R.id.live_func_relay).setSelected(true);

				findViewById(R.id.live_ptzpreset).setVisibility(View.GONE);

				findViewById(R.id.relay_control).setVisibility(View.VISIBLE);

				if (!bPTZMode) {
					Layout_Port_Sliding(findViewById(R.id.layout_port_footer_sub), true);
				}

				bRelayMode = true;

				// scrmode close
				findViewById(R.id.scrmode_control).setVisibility(View.GONE);
				findViewById(R.id.live_func_scrmode).setSelected(false);
				bScrMode = false;
			}
		}

	}

	/**
	 * Shows the first nRelayCnt relays with their states and disables the rest; a count above four
	 * still shows four. With no relays all four are disabled.
	 */
	private void setRelayStatus(boolean relay_exist)
	{
		// relay info
		if (relay_exist) {
			if (nRelayCnt == 1) {
				findViewById(R.id.relay_1).setSelected(relay_status[0]);
				findViewById(R.id.relay_2).setEnabled(false);
				findViewById(R.id.relay_3).setEnabled(false);
				findViewById(R.id.relay_4).setEnabled(false);
			}
			else if (nRelayCnt == 2) {
				findViewById(R.id.relay_1).setSelected(relay_status[0]);
				findViewById(R.id.relay_2).setSelected(relay_status[1]);
				findViewById(R.id.relay_3).setEnabled(false);
				findViewById(R.id.relay_4).setEnabled(false);
			}
			else if (nRelayCnt == 3) {
				findViewById(R.id.relay_1).setSelected(relay_status[0]);
				findViewById(R.id.relay_2).setSelected(relay_status[1]);
				findViewById(R.id.relay_3).setSelected(relay_status[2]);
				findViewById(R.id.relay_4).setEnabled(false);
			}
			else if (nRelayCnt == 4) { 
				findViewById(R.id.relay_1).setSelected(relay_status[0]);
				findViewById(R.id.relay_2).setSelected(relay_status[1]);
				findViewById(R.id.relay_3).setSelected(relay_status[2]);
				findViewById(R.id.relay_4).setSelected(relay_status[3]);
			}
			else {
				findViewById(R.id.relay_1).setSelected(relay_status[0]);
				findViewById(R.id.relay_2).setSelected(relay_status[1]);
				findViewById(R.id.relay_3).setSelected(relay_status[2]);
				findViewById(R.id.relay_4).setSelected(relay_status[3]);
			}
		}
		else {
			findViewById(R.id.relay_1).setEnabled(false);
			findViewById(R.id.relay_2).setEnabled(false);
			findViewById(R.id.relay_3).setEnabled(false);
			findViewById(R.id.relay_4).setEnabled(false);
		}
	}

	/**
	 * Toggles the pressed relay and sends its new state. Without relay states from the device only
	 * the button changes.
	 */
	public void onClickRelaySet(View v)
	{
		int	nID = v.getId();
		int	n	= -1;

		if (mbWaitRelaySet)
			return;

		if (findViewById(nID).isSelected())
			findViewById(nID).setSelected(false);
		else
			findViewById(nID).setSelected(true);

		if (nID == R.id.relay_1) {
			n = 0;
			if (relay_status != null)
				relay_status[n] = findViewById(nID).isSelected();
		}
		else if (nID == R.id.relay_2) {
			n = 1;
			if (relay_status != null)
				relay_status[n] = findViewById(nID).isSelected();
		}
		else if (nID == R.id.relay_3) {
			n = 2;
			if (relay_status != null)
				relay_status[n] = findViewById(nID).isSelected();
		}
		else if (nID == R.id.relay_4) {
			n = 3;
			if (relay_status != null)
				relay_status[n] = findViewById(nID).isSelected();
		}

		// request relay on/off for the toggled relay
		if (n != -1) {
			if (paketSource != null) {
				if (relay_status != null) {
					mbWaitRelaySet = true;
					paketSource.requestRelayOnOff(n, relay_status[n]);
				}
			}
		}
	}

	/**
	 * PTZ works only in single-screen mode, on a channel flagged in ptzExist, when the device
	 * reports PTZ. The main button enters or leaves PTZ mode and swaps digital zoom off or on;
	 * sel_ptz and sel_preset switch between the direction panel and the preset panel.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void onClickPTZ(View v)
	{
		
		if (MultiScrView == null || connInfo == null) return;
		if (getScrModeNum(MultiScrView.mScrMode) > 1) return;
		
		// ptzExist is indexed by the channel number that the focused view shows.
		if (connInfo.ptzExist[MultiScrView.mView[MultiScrView.mFocusScrNo].getID()] &&
			connInfo.PTZ == true)
		{
			if (v.getId() == R.id.live_func_ptz) {
				if (bPTZMode) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						findViewById(R.id.default_control).setVisibility(View.VISIBLE);
						if (findViewById(R.id.preset_panel).getVisibility() == View.VISIBLE) {
							findViewById(R.id.preset_panel).setVisibility(View.GONE);
						}
						if (findViewById(R.id.ptz_panel).getVisibility() == View.VISIBLE) {
							findViewById(R.id.ptz_panel).setVisibility(View.GONE);
						}

					}

					// With the screen-mode panel open, the first press only closes that panel and
					// keeps PTZ mode.
					if (bScrMode) {
						findViewById(R.id.scrmode_control).setVisibility(View.GONE);
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
							findViewById(R.id.live_ptzpreset).setVisibility(View.VISIBLE);
						
						findViewById(R.id.live_func_scrmode).setSelected(false);
						bScrMode = false;
						return;
					} else {
						findViewById(R.id.live_func_ptz).setSelected(false);
						bPTZMode = false;
						bDZoomMode = true;
					}
				} else {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						setPTZBtnEventListener();
						findViewById(R.id.live_ptzpreset).setVisibility(View.VISIBLE);
						findViewById(R.id.ptz_panel).setVisibility(View.VISIBLE);
	
						findViewById(R.id.sel_ptz).setSelected(true);
						findViewById(R.id.sel_preset).setSelected(false);
						
						findViewById(R.id.default_control).setVisibility(View.GONE);
					}
					findViewById(R.id.live_func_ptz).setSelected(true);
					bPTZMode = true;
					bDZoomMode = false;

					if (bScrMode) {
						findViewById(R.id.scrmode_control).setVisibility(View.GONE);

						findViewById(R.id.live_func_scrmode).setSelected(false);

						bScrMode = false;
					}
				}

				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (findViewById(R.id.live_func_relay).isSelected() == false) {
						if (findViewById(R.id.live_ptzpreset).getVisibility() == View.GONE)
							findViewById(R.id.live_ptzpreset).setVisibility(View.VISIBLE);
						
						Layout_Port_Sliding(findViewById(R.id.layout_port_footer_sub), bPTZMode);
					}
					else if (bPTZMode == true) {
						findViewById(R.id.relay_control).setVisibility(View.GONE);
						findViewById(R.id.live_ptzpreset).setVisibility(View.VISIBLE);
					}
					else {
						findViewById(R.id.live_ptzpreset).setVisibility(View.GONE);
						findViewById(R.id.relay_control).setVisibility(View.VISIBLE);
					}
				}
				
				if (bPTZMode) {
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
					findViewById(R.id.ptz_arrow).setVisibility(View.VISIBLE);
					findViewById(R.id.ptz_arrow).bringToFront();
					arrowX = 0;
					arrowY = 0;
				} else {
					findViewById(R.id.ptz_arrow).setVisibility(View.GONE);
				}

				try
				{
					// In PTZ mode zoom is off and onTouch sends the pinch-zoom and stop commands.
					MultiScrView.setDZoomMode(bDZoomMode);
					MultiScrView.setOnTouchListener(this);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			} else if (v.getId() == R.id.sel_ptz) {
				if (findViewById(R.id.ptz_panel).getVisibility() == View.GONE) {
					findViewById(R.id.ptz_panel).setVisibility(View.VISIBLE);
				}

				if (findViewById(R.id.preset_panel).getVisibility() == View.VISIBLE) {
					findViewById(R.id.preset_panel).setVisibility(View.GONE);
				}

				findViewById(R.id.sel_ptz).setSelected(true);
				findViewById(R.id.sel_preset).setSelected(false);

				setPTZBtnEventListener();
			} else if (v.getId() == R.id.sel_preset) {
				if (findViewById(R.id.preset_panel).getVisibility() == View.GONE) {
					findViewById(R.id.preset_panel).setVisibility(View.VISIBLE);
				}

				if (findViewById(R.id.ptz_panel).getVisibility() == View.VISIBLE) {
					findViewById(R.id.ptz_panel).setVisibility(View.GONE);
				}

				findViewById(R.id.sel_ptz).setSelected(false);
				findViewById(R.id.sel_preset).setSelected(true);

				setPresetBtnEventListener();
			}
		}
	}

    /*
     * The PTZ buttons send PacketSource requests. Direction buttons use 101 to 108, zoom 109/110,
     * focus 111/112 and iris 113/114. Each sends its code on finger down and the code plus 100
     * (201 to 214) on finger up.
     */
    private int reqPTZCmd = -1; // PTZ 요청담당
    
    /**
     * Shared by all the PTZ button listeners: bClickReqPTZ says the event sends a command, and
     * bTouchup says it is the stop command.
     */
    boolean bClickReqPTZ;
    boolean bTouchup;
    
    /**
     * Attaches press-and-hold handlers to the PTZ panel. Each sends its move code on finger down
     * and the code plus 100 on finger up. Direction buttons also move the arrow image by a fixed
     * offset for 300 ms after a 150 ms delay, and back to 0 on release. It runs each time the PTZ
     * panel is shown.
     */
    public void setPTZBtnEventListener() {
    	// Down-left: code 107, arrow offset (-60, 60).
    	findViewById(R.id.p_l_d).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					reqPTZCmd = 107;
					bClickReqPTZ = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_dl);
					move_View(findViewById(R.id.ptz_arrow), false, -60, 60, 300, 150);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
					
					bClickReqPTZ = true;
					bTouchup = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
					move_View(findViewById(R.id.ptz_arrow), false, 0, 0, 300, 150);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					// the stop command is the move command plus 100
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				return true;
			}
		});
    	
    	// Down: code 106, arrow offset (0, 60).
    	findViewById(R.id.p_m_d).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					
					reqPTZCmd = 106;
					bClickReqPTZ = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_d);
					move_View(findViewById(R.id.ptz_arrow), false, 0, 60, 300, 150);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
					
					bClickReqPTZ = true;
					bTouchup = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
					move_View(findViewById(R.id.ptz_arrow), false, 0, 0, 300, 150);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				return true;
			}
		});
    	
    	// Down-right: code 108, arrow offset (60, 60).
    	findViewById(R.id.p_r_d).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					
					reqPTZCmd = 108;
					bClickReqPTZ = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_dr);
					move_View(findViewById(R.id.ptz_arrow), false, 60, 60, 300, 150);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
					
					bClickReqPTZ = true;
					bTouchup = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
					move_View(findViewById(R.id.ptz_arrow), false, 0, 0, 300, 150);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				return true;
			}
		});
    	
    	// Left: code 101, arrow offset (-180, 0).
    	findViewById(R.id.p_l_m).setOnTouchListener(new View.OnTouchListener() {
    		@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					reqPTZCmd = 101;
					bClickReqPTZ = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_l);
					move_View(findViewById(R.id.ptz_arrow), false, -180, 0, 300, 150);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
					
					bClickReqPTZ = true;
					bTouchup = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
					move_View(findViewById(R.id.ptz_arrow), false, 0, 0, 300, 150);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				return true;
			}
		});
    	
    	// The centre button sends menu command 51 on finger down only, after checking the source
    	// for null.
    	findViewById(R.id.p_m_m).setOnTouchListener(new View.OnTouchListener() {
    		@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					if (paketSource == null) return true;
					reqPTZCmd = 51;
					
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
					
					paketSource.requestPTZ_Menu_Ctrl(reqPTZCmd, selectFocusScrNo);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
				}
				
				return true;
			}
		});
    	
    	// Right: code 102, arrow offset (180, 0).
    	findViewById(R.id.p_r_m).setOnTouchListener(new View.OnTouchListener() {
    		@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					reqPTZCmd = 102;
					bClickReqPTZ = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_r);
					move_View(findViewById(R.id.ptz_arrow), false, 180, 0, 300, 150);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
					
					bClickReqPTZ = true;
					bTouchup = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
					move_View(findViewById(R.id.ptz_arrow), false, 0, 0, 300, 150);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				return true;
			}
		});
    	
    	// Up-left: code 104, arrow offset (-60, -60).
    	findViewById(R.id.p_l_u).setOnTouchListener(new View.OnTouchListener() {
    		@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					reqPTZCmd = 104;
					bClickReqPTZ = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_ul);
					move_View(findViewById(R.id.ptz_arrow), false, -60, -60, 300, 150);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
					
					bClickReqPTZ = true;
					bTouchup = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
					move_View(findViewById(R.id.ptz_arrow), false, 0, 0, 300, 150);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				return true;
			}
		});
    	
    	// Up: code 103, arrow offset (0, -60).
    	findViewById(R.id.p_m_u).setOnTouchListener(new View.OnTouchListener() {
    		@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					reqPTZCmd = 103;
					bClickReqPTZ = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_u);
					move_View(findViewById(R.id.ptz_arrow), false, 0, -60, 300, 150);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
					
					bClickReqPTZ = true;
					bTouchup = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
					move_View(findViewById(R.id.ptz_arrow), false, 0, 0, 300, 150);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				return true;
			}
		});
    	
    	// Up-right: code 105, arrow offset (60, -60).
    	findViewById(R.id.p_r_u).setOnTouchListener(new View.OnTouchListener() {
    		@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					reqPTZCmd = 105;
					bClickReqPTZ = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_ur);
					move_View(findViewById(R.id.ptz_arrow), false, 60, -60, 300, 150);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
					
					bClickReqPTZ = true;
					bTouchup = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
					move_View(findViewById(R.id.ptz_arrow), false, 0, 0, 300, 150);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				return true;
			}
		});
    	
    	// Zoom out: code 110, stop 210. The zoom, focus and iris buttons only swap the arrow
    	// image; it does not move.
    	findViewById(R.id.p_z_out).setOnTouchListener(new View.OnTouchListener() {
    		@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					reqPTZCmd = 110;
					bClickReqPTZ = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_zoom_out);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
					
					bClickReqPTZ = true;
					bTouchup = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				return true;
			}
		});
    	
    	// Zoom in: code 109, stop 209.
    	findViewById(R.id.p_z_in).setOnTouchListener(new View.OnTouchListener() {
    		@Override
			public boolean onTouch(View arg0, MotionEvent me) {
    			bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					
					reqPTZCmd = 109;
					bClickReqPTZ = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_zoom_in);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
					
					bClickReqPTZ = true;
					bTouchup = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				
				return true;
			}
		});
    	
    	// Focus out: code 112, stop 212.
    	findViewById(R.id.p_f_out).setOnTouchListener(new View.OnTouchListener() {
    		@Override
			public boolean onTouch(View arg0, MotionEvent me) {
    			bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					reqPTZCmd = 112;
					bClickReqPTZ = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_focus_out);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
					
					bClickReqPTZ = true;
					bTouchup = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				return true;
			}
		});
    	
    	// Focus in: code 111, stop 211.
    	findViewById(R.id.p_f_in).setOnTouchListener(new View.OnTouchListener() {
    		@Override
			public boolean onTouch(View arg0, MotionEvent me) {
    			bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					reqPTZCmd = 111;
					bClickReqPTZ = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_focus_in);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
					
					bClickReqPTZ = true;
					bTouchup = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				
				return true;
			}
		});
    	
    	// Iris close image: code 114, stop 214.
    	findViewById(R.id.p_i_out).setOnTouchListener(new View.OnTouchListener() {
    		@Override
			public boolean onTouch(View arg0, MotionEvent me) {
    			bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					reqPTZCmd = 114;
					bClickReqPTZ = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_iris_close);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
					
					bClickReqPTZ = true;
					bTouchup = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				
				return true;
			}
		});
    	
    	// Iris open image: code 113, stop 213.
    	findViewById(R.id.p_i_in).setOnTouchListener(new View.OnTouchListener() {
    		@Override
			public boolean onTouch(View arg0, MotionEvent me) {
    			bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					reqPTZCmd = 113;
					bClickReqPTZ = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_iris_open);
				}
				
				if (MotionEvent.ACTION_UP == me.getAction()) {
					Log.d("hslee", "UP"); 
					
					bClickReqPTZ = true;
					bTouchup = true;
					findViewById(R.id.ptz_arrow).setBackgroundResource(R.drawable.arrow_ptz_none);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				
				return true;
			}
		});
    	
    	// The menu buttons send menu control 51 and 52 on a click; no stop command follows.
    	findViewById(R.id.p_menu_on).setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			if (paketSource == null) return;
				reqPTZCmd = 51;
				
				int selectFocusScrNo = 0;
				if (MultiScrView != null)
					selectFocusScrNo = MultiScrView.mFocusScrNo;
				
				paketSource.requestPTZ_Menu_Ctrl(reqPTZCmd, selectFocusScrNo);
    		}
    	});
    	
    	findViewById(R.id.p_menu_ent).setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {								
				if (paketSource == null) return;
				reqPTZCmd = 52;
				
				int selectFocusScrNo = 0;
				if (MultiScrView != null)
					selectFocusScrNo = MultiScrView.mFocusScrNo;
				
				paketSource.requestPTZ_Menu_Ctrl(reqPTZCmd, selectFocusScrNo);
    		}
    	});
    	
	}

	/**
	 * Preset list shown in the preset panel, rebuilt by initPresetListview.
	 */
	ListView lvPreset;
	private PresetListViewAdapter adapter;
	/**
	 * One label per preset, 256 in all.
	 */
	ArrayList<String> PresetList;

	/**
	 * Row highlighted last; its colour is cleared when another row is clicked.
	 */
	View prev_view;

	/**
	 * Selected preset index, 0 to 255; -1 means none. The go and set buttons send it.
	 */
	private int curPosition;
	/**
	 * Rows to jump for the pre_30 and next_30 buttons.
	 */
	private int DURATION = 30;

	Handler fadeOut_PlayCtrlHandler;
	Handler fadeOut_txtSpdHandler;
	boolean bRunFade_PlayCtrl;
	boolean bRunFade_txtSpdCtrl;

	public boolean mbstepforward;
	public boolean mbstepbackward;
	/**
	 * When true, a row click clears the check instead of highlighting, and getView does not click
	 * rows.
	 */
	private boolean BtnClicked_30 = false;
	/**
	 * Set by the up and down buttons so the next row click also sends the preset-go request; the
	 * click clears it.
	 */
	private boolean BtnClicked_PN = false;

	/**
	 * Display period of a frame in ms for the current speed. TimerMethod advances the clock by it
	 * on each tick.
	 */
	private long mInterval = 33;	// controlled by SetPlayInterval() 
 
	/**
	 * Builds 256 rows of "PRESET" plus a three-digit number: index 0 gives 001, index 9 gives 010
	 * and index 99 gives 100.
	 */
	private void initPresetListview(){
		PresetList = new ArrayList<String>();
		for (int i = 0; i < 256; i++) {
			String can = "PRESET                  ";

			if (i < 99) {
				if (i < 9)
					can += "00" + Integer.toString(i + 1);
				else
					can += "0" + Integer.toString(i + 1);
			} else {
				can += Integer.toString(i + 1);
			}
			PresetList.add(can);
		}

		adapter = new PresetListViewAdapter(this, R.layout.presetlistitem, PresetList);

		lvPreset = (ListView) findViewById(R.id.preset_list);
		lvPreset.setAdapter(adapter);
		lvPreset.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		// A row click highlights the row, remembers curPosition and, when it was triggered by the
		// up or down button, sends the preset-go request for the focused channel.
		lvPreset.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

				if(prev_view != null){
					prev_view.setBackgroundColor(Color.TRANSPARENT);
					prev_view.setSelected(false);
				}

				if(view != null && !BtnClicked_30){
					view.setSelected(true);
					view.setBackgroundColor(Color.parseColor("#db3f01"));
				}

				prev_view = view;
					
				curPosition = position;
				if(BtnClicked_30){
					lvPreset.setItemChecked(curPosition, false);
					BtnClicked_30 = false;
				}
				
				if(BtnClicked_PN){
					if(curPosition >= 0 && paketSource != null){
						int selectFocusScrNo = 0;
						if(MultiScrView != null){
							selectFocusScrNo = MultiScrView.mFocusScrNo;
						}
						paketSource.requestPresetGO(curPosition, selectFocusScrNo);
					}
					BtnClicked_PN = false;
				}
			}
		});

		// Runs once after the first layout: every visible row gets 120 dp / 5 in height, so five
		// rows fit. At 480 dpi that is 360 px / 5 = 72 px.
		lvPreset.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				v.removeOnLayoutChangeListener(this);

				// 5 개의 아이템 보이도록 설정
				for (int i = 0; i < lvPreset.getChildCount(); i++) {
					View view = lvPreset.getChildAt(i);
					if (view != null) {
						ViewGroup.LayoutParams params = view.getLayoutParams();
						if (null != params) {
							params.height = (int) (convertDpToPixel(120, v.getContext()) / 5);
							view.setLayoutParams(params);
						}
					}
				}
			}
		});
	}

	/**
	 * px = dp * dpi / 160: 10 dp at 320 dpi is 20 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Disables a button for delay ms, using a handler on the calling thread, which must have a
	 * looper.
	 */
	private void btnDelay(final View view, final int delay){
		view.setEnabled(false);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				view.setEnabled(true);
			}
		}, delay);
	}

	/**
	 * Fades the view out delay ms from now. A call while one is pending cancels it and starts the
	 * wait again, so the controls stay while the user keeps touching.
	 */
	private void view_hide_PlayCtrl(final View view, final int delay) {

		if(!bRunFade_PlayCtrl){
			fadeOut_PlayCtrlHandler = new Handler();
			bRunFade_PlayCtrl = true;

			fadeOut_PlayCtrlHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					fadeout(view, 500);
					bRunFade_PlayCtrl = false;

				}
			}, delay);
		}else{
			fadeOut_PlayCtrlHandler.removeCallbacksAndMessages(null);
			bRunFade_PlayCtrl = false;
			view_hide_PlayCtrl(view, delay);
		}
	}

	/**
	 * Same restartable fade for the speed label.
	 */
	private void view_hide_TxtSpd(final View view, final int delay) {

		if(!bRunFade_txtSpdCtrl){
			fadeOut_txtSpdHandler = new Handler();
			bRunFade_txtSpdCtrl = true;

			fadeOut_txtSpdHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					fadeout(view, 500);
					bRunFade_txtSpdCtrl = false;

				}
			}, delay);
		}else{
			fadeOut_txtSpdHandler.removeCallbacksAndMessages(null);
			bRunFade_txtSpdCtrl = false;
			view_hide_TxtSpd(view, delay);
		}
	}

	/**
	 * Same restartable fade for the recording status text.
	 */
	private void view_hide_TxtRec(final View view, final int delay) {

		if(!bRunFade_txtRecCtrl){
			fadeOut_txtRecHandler = new Handler();
			bRunFade_txtRecCtrl = true;

			fadeOut_txtRecHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					fadeoutRec(view, 500);
					bRunFade_txtRecCtrl = false;

				}
			}, delay);
		}else{
			fadeOut_txtRecHandler.removeCallbacksAndMessages(null);
			bRunFade_txtRecCtrl = false;
			view_hide_TxtRec(view, delay);
		}
	}

	/**
	 * Rebuilds the preset list each time the preset panel opens and wires its buttons.
	 */
	public void setPresetBtnEventListener(){

		initPresetListview();

		// preset 리스트뷰 스크롤
		findViewById(R.id.pre_30).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				for(int i=0; i<lvPreset.getChildCount(); i++){
					View view = lvPreset.getChildAt(i);
					if(view != null){
						if(view.isSelected()){
							view.setSelected(false);
						}
					}
				}

				// Jumps 30 rows up from the first visible row, not below 0: 45 gives 15, and 20
				// gives 0.
				int scrollTo = lvPreset.getFirstVisiblePosition() - DURATION;
				if(scrollTo >= 0){
					lvPreset.setSelection(scrollTo);
				}else{
					lvPreset.setSelection(0);
				}

				btnDelay(v, 500);
			}
		});

		findViewById(R.id.next_30).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				for(int i=0; i<lvPreset.getChildCount(); i++){
					View view = lvPreset.getChildAt(i);
					if(view != null){
						if(view.isSelected()){
							view.setSelected(false);
						}
					}
				}

				// Jumps 30 rows down, capped at the last preset, 255.
				int scrollTo = lvPreset.getFirstVisiblePosition() + DURATION;
				if(scrollTo <= 255){
					lvPreset.setSelection(scrollTo);
				}else{
					lvPreset.setSelection(255);
				}
				
				btnDelay(v, 500);
			}
		});

		findViewById(R.id.preset_move).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(curPosition >= 0 && paketSource != null){
					int selectFocusScrNo = 0;
					if(MultiScrView != null){
						selectFocusScrNo = MultiScrView.mFocusScrNo;
					}
					paketSource.requestPresetGO(curPosition, selectFocusScrNo);
				}
				btnDelay(v, 1000);
			}
		});

		// Stores the camera's current position as the selected preset on the focused channel.
		findViewById(R.id.set_presetNum).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(curPosition >= 0 && paketSource != null){
					int selectFocusScrNo = 0;
					if(MultiScrView != null){
						selectFocusScrNo = MultiScrView.mFocusScrNo;
					}
					paketSource.requestPresetSet(curPosition, selectFocusScrNo, -1);
				}
				btnDelay(v, 1000);
			}
		});
		
		// Moves the selection up by one preset and sends it. When the new row is above the visible
		// area, the list scrolls five rows up and the adapter's getView clicks the row as it is
		// built; otherwise the row above is clicked here. BtnClicked_PN makes that click send the
		// preset-go request.
		findViewById(R.id.preset_num_up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(curPosition <= 0) return;
				
				int checkedId = -1;
				for(int i=0; i<lvPreset.getChildCount(); i++){
					View view = lvPreset.getChildAt(i);
					if(view != null){
						view.setBackgroundColor(Color.TRANSPARENT);
						if(view.isSelected()){
							checkedId = i;
						}
					}
				}
				
				int position = lvPreset.getCheckedItemPosition();
				int top = lvPreset.getFirstVisiblePosition();
				int bottom = lvPreset.getLastVisiblePosition();

				if((position > -1 && top > position) || (position > -1 && bottom < position)){
					position = lvPreset.getLastVisiblePosition();
					curPosition = lvPreset.getChildCount();
				}else{
					position--;
				}

				if(position < 0) return;

				if(position < top && top > 0){
					int scrollTo = top - 5;
					if(scrollTo < 0){scrollTo = 0;}
					lvPreset.setSelection(scrollTo);
					curPosition = position;

					BtnClicked_PN = true;
					btnDelay(v, 1500);
				}else{
					if(checkedId <= 0){checkedId = lvPreset.getChildCount()-1;}
					
					View curview = lvPreset.getChildAt(checkedId-1);
					BtnClicked_PN = true;
					lvPreset.performItemClick(curview, position, lvPreset.getAdapter().getItemId(position));
					
					btnDelay(v, 1500);
				}
			}
		});
		
		// Moves the selection down by one preset the same way. A row below the visible area is
		// scrolled into view and clicked by getView.
		findViewById(R.id.preset_num_dn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(curPosition >= 255) return;
				
				int checkedId = -1;
				for(int i=0; i<lvPreset.getChildCount(); i++){
					View view = lvPreset.getChildAt(i);
					if(view != null){
						view.setBackgroundColor(Color.TRANSPARENT);
						if(view.isSelected()){
							checkedId = i;
						}
					}
				}
				
				int position = lvPreset.getCheckedItemPosition();
				int top = lvPreset.getFirstVisiblePosition();
				int bottom = lvPreset.getLastVisiblePosition();
				
				// When no child is highlighted, the checked position is turned into a child index
				// relative to the first visible row.
				if(checkedId == -1){
					int pos = -1;
					for(int i=top; i<lvPreset.getChildCount()+top; i++){
						pos++;
						if(i == position){
							checkedId = pos;
						}
					}
				}
				
				if((position > -1 && top > position) || (position > -1 && bottom < position)){
					position = lvPreset.getFirstVisiblePosition();
					curPosition = -1;
				}else{
					position++;
				}

				if(position > 255) return;

				if(position > bottom && bottom < 255){
					lvPreset.setSelection(position);
					curPosition = position;
					
					BtnClicked_PN = true;
					btnDelay(v, 1500);
				}else{
					if(checkedId > 4){  checkedId = -1; }
					View curview = lvPreset.getChildAt(checkedId+1);

					BtnClicked_PN = true;
					lvPreset.performItemClick(curview, position, lvPreset.getAdapter().getItemId(position));
					
					btnDelay(v, 1500);
				}
			}
		});
		
	}

	/**
	 * Toggles full mode and applies it at once.
	 */
	public void onClickFullScr(View v) {
		try {
			if (bFullMode == true)
				bFullMode = false;
			else
				bFullMode = true;
			
			setFullScrMode(bFullMode);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Digital zoom on the view. The activity's onTouch is attached only when zoom is off.
	 */
	public void SetDZoom(boolean on) {

		bDZoomMode = on;

		try {

			MultiScrView.setDZoomMode(on);		
			
			if(!bDZoomMode){
				MultiScrView.setOnTouchListener(this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the date search with the recorded range, the current position, and the grid mode and
	 * first channel to come back to. It requires the range to have arrived.
	 */
	public void onClickGotoTime(View v) {
		try {
			
			if(mReceivedRecinfo){
				Intent intent = new Intent(getApplicationContext(), Act_SearchCalendar.class);
				intent.putExtra("DVRID", dvrid);
				intent.putExtra("FIRSTDAY", m_nFirstDate);
				intent.putExtra("FIRSTTIME", m_nFirstTime);
				intent.putExtra("LATESTDAY", m_nLatestDate);
				intent.putExtra("LATESTTIME", m_nLatestTime);
				intent.putExtra("PREV_ACTIVITY", "MONITOR");
				intent.putExtra("LATEST_P_DATE", m_pbLastDate);
				intent.putExtra("LATEST_P_TIME", m_pbLastTime);
				
				int scrMode = getScrModeNum(MultiScrView.mScrMode);
				intent.putExtra("PREV_SCR_MODE", scrMode);
				intent.putExtra("PREV_CH", prevFirstScrNo);
				
				startActivityForResult(intent, 0);			
			}else{
				showToastMsg(getString(R.string.msg_search_notready));
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * True strictly between the first and latest dates, or on either end day within the recorded
	 * time.
	 */
	private boolean checkSearchDT(int findDate, int findTime) {
		boolean result = false;

		if (findDate > m_nFirstDate && findDate < m_nLatestDate) {
			result = true;
		} else if (findDate == m_nFirstDate && findTime >= m_nFirstTime) {
			result = true;
		} else if (findDate == m_nLatestDate && findTime <= m_nLatestTime) {
			result = true;
		}

		return result;
	}

	/**
	 * Counts open entries over the device's channels: {1,0,1,1} with chMax 4 gives 3.
	 */
	public int openCHNum(int[] scrCHMask){
		
		int openCH = 0;
		for(int i = 0 ; i < connInfo.chMax ; i++){
				if(scrCHMask[i] == 1) openCH++;
		}
		return openCH;
	}
	
	/**
	 * Maps a speed step to a display period: ±1 gives 33 ms, ±2 66, ±3 132, ±4 330, and so on up
	 * to ±9 with 5680. Step 0 and other values keep the previous period.
	 */
	private void SetPlayInterval(int playspeed) {	

		switch (playspeed) {
			case 1:
			case -1:				
				mInterval = 33;
				break;
			case 2:
			case -2:
				mInterval = 66;
				break;
			case 3:
			case -3:
				mInterval = 132;
				break;
			case 4:
			case -4:
				mInterval = 330;
				break;
			case 5:
			case -5:
				mInterval = 480;
				break;
			case 6:
			case -6:
				mInterval = 960;
				break;
			case 7:
			case -7:
				mInterval = 1920;
				break;
			case 8:
			case -8:
				mInterval = 2840;
				break;
			case 9:
			case -9:
				mInterval = 5680;
				break;
			}
	}

	/**
	 * Pauses playback. Multi-sync devices take one pause command; others get their per-channel
	 * pause marks cleared and a pause for all open channels. Audio stops with the stream.
	 */
	public void onReqPause(){
		synchronized (StreamPauseFlag) {
			StreamPauseFlag.isContinue = false;
		}

		boolean sync = paketSource.IsVODMultiSync();
		if (sync){
			if (mbPuaseContinue_Ex) {
				paketSource.requestPauseContinue_Ex(false);
				// Left true so the buffer watchdog does not send "continue" to a paused playback.
				mbPuaseContinue_Ex = true;
			}
		} else {
			for (int idx = 0; idx < vFrameBuffer.size(); idx++)
				setInternalPauseContinue(idx, false);
			paketSource.requestPauseContinue(mScrCHMask, false);
		}

		vodDirection = lib_Play_Direction.FORWARD;
		
		Audio_Pause();
	}
	
	/**
	 * Sets one step direction and clears the other.
	 */
	public void stepplay(boolean stepforward) {

		if (stepforward) { // step forward
			
			mbstepforward = true;
			
			if(mbstepbackward) {
				mbstepbackward = false;
			}	
			
		} else {		// step backward
			
			mbstepbackward = true;
			
			if(mbstepforward) {
				mbstepforward = false;
			}
		}
	}

	/*
	 * Playback drives the packet source through normal, paused and fast play. mnCurPSpeed is the
	 * applied speed step and mnTmpPSpeed is the requested one. A step's magnitude n means
	 * 2^(n-1)x, its sign gives the direction, and 0 means paused.
	 */
	private int mnTmpPSpeed = 1;
	/**
	 * Direction requested together with mnTmpPSpeed; the device's reply copies it into
	 * vodDirection.
	 */
	private int tmpvodDirection = lib_Play_Direction.FORWARD;
	/**
	 * Last play mode confirmed by the device; the play/pause button pauses only in normal play.
	 */
	private int vodPlayMode = lib_Cmd.NORMALPLAY;
	/**
	 * True while the quick-search bar is on screen.
	 */
	private boolean mbShowQSBar = false;
	/**
	 * User pause. Decoders and audio idle while it is true, and the play replies clear it.
	 */
	public boolean mbExternalPause = false;
	

	private Timer LPTimer;
	private TimerTask LPTimerTask;
	
	/**
	 * False until an I-frame arrives after onReqNorPlay; recvVPacket drops frames until then, so
	 * decoding starts on a key frame.
	 */
	private boolean bIntFrmRecvCheck;
	
	/**
	 * Last measured width of the quick-search button.
	 */
	int qs_W;
	
	
	/**
	 * Play/pause button: in normal play it pauses (speed 0); when paused or at any fast speed it
	 * asks for normal play at 1x.
	 */
	public void onClickPCtrl_FP(View view)	
	{
		if(mbRecording){
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}
		tmpvodDirection = lib_Play_Direction.FORWARD;
		
		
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
	
	/**
	 * Resumes normal 1x playback from the last position; the new speed is applied when the replies
	 * arrive. Multi-sync devices take a continue plus one play command. Others take continue, play
	 * and a seek to the last position for each open channel.
	 */
	public void onReqNorPlay()
	{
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
			tmpvodDirection = lib_Play_Direction.FORWARD;

			boolean bMultiSync = paketSource.IsVODMultiSync();
			
			if(bMultiSync == true)
			{
	
				paketSource.requestPauseContinue_Ex(true);
				mbPuaseContinue_Ex = true;
				
				paketSource.requestPlayNormal_Ex(m_pbLastDate, m_pbLastTime, 1);
				
				// Buffers are cleared after the requests, so data from the old speed is dropped.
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
				paketSource.requestPlayNormal(mScrCHMask, true, m_pbUnitTime);
	
				paketSource.requestRandomSeek(mScrCHMask, m_pbLastDate, m_pbLastTime);
				
				clearBufferAll();
				
				for(int i=0; i< vFrameBuffer.size(); i++)
				{
					
					setInternalPauseContinue( i, false);
				}
			}

			m_bCheckDirection = true;
		}
	
	}
	
	
	/**
	 * Shows the view with a fade and starts the hide fade when the show ends.
	 */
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
	
	/**
	 * Brings the play buttons and the speed label in line with mnCurPSpeed and vodDirection, then
	 * fades the label after 1 s and the port-full controls after 5 s.
	 */
	public void setPlayCtrlBtn()
	{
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
			// Step n shows 2^(n-1): step 3 shows 4, and step -2 shows -2.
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

		if(mbPortFull){
			view_hide_PlayCtrl(findViewById(R.id.v_vod_playcontrol), 5000);
		}

		view_hide_TxtSpd(findViewById(R.id.txt_CurPlaySpeed), 1000);

	}
	
	/**
	 * Asks for fast play in the given direction. Multi-sync devices get one command with an
	 * interval from getInterval; others get fast play and a seek for each open channel. Video
	 * stays skipped until the replies arrive.
	 */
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

		getOpenCHMask();
		
		nReqCnt = openCHNum(mScrCHMask);
		
		nReqCmd = lib_Cmd.FASTPLAY;
		
		boolean bMultiSync = paketSource.IsVODMultiSync();

		if(bMultiSync == true)
		{

			int direction = bForward ? 1 : 0;

			if(mbPuaseContinue_Ex == false)
			{
				paketSource.requestPauseContinue_Ex(true);
				mbPuaseContinue_Ex = true;
			}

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
	 * Frame interval for multi-sync fast play. Up to step 4 it is 1; above, it is the excess over
	 * 4 rounded up to an even number: steps 5 and 6 give 2, steps 7 and 8 give 4, and step 9 gives
	 * 6.
	 */
	private int getInterval(int speed)
	{
		int speedCnt = Math.abs(speed);

		int interval = 1;

		if(speedCnt > 4)
		{
			speedCnt -= 4;
			int t = ( speedCnt + 1 ) / 2;

			interval = t*2;
		}

		return interval;
	}
	
 	/**
 	 * One step slower or further backward, down to -4, or -9 on multi-sync devices; step 0 is
 	 * skipped. Steps that need a new stream go to the device; the others only change the display
 	 * interval locally.
 	 */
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
		
		if(mnTmpPSpeed > maxMIN )
		{
			mnTmpPSpeed = mnTmpPSpeed-1;
			
			if(mnTmpPSpeed < maxMIN)
				mnTmpPSpeed = maxMIN;
			
			if(mnTmpPSpeed == 0)
				mnTmpPSpeed = -1;
			
			// Going from 1x or pause to -1 starts backward fast play.
			if((mnCurPSpeed == 1 && mnTmpPSpeed == -1) || (mnCurPSpeed == 0 && mnTmpPSpeed == -1))
			{
				tmpvodDirection = lib_Play_Direction.BACKWARD;
				
				onReqFastPlay(false);
				m_bFastPlay = true;
				
				m_pbUnitTime = 0;
			}
			else if((mnCurPSpeed != mnTmpPSpeed) && ((4 <= mnTmpPSpeed && 5 != mnTmpPSpeed) && 7 != mnTmpPSpeed))
			{
				// Going down to 4, 6 or 8 asks for forward fast play; steps 5 and 7 are local.
				tmpvodDirection = lib_Play_Direction.FORWARD;
				
				onReqFastPlay(true);
				m_bFastPlay = true;
				
				m_pbUnitTime = 0;
			}
			else if(mnCurPSpeed == 4 && mnTmpPSpeed == 3)
			{
				// Going from 4 down to 3 returns to normal play on the device.
				onReqNorPlay(); 
			
				m_bFastPlay = false;
				m_pbUnitTime = 0;
			}
			else
			{
				// Backward steps -6 and -8 change only the display interval, while -5, -7 and -9
				// ask for backward fast play. Between -4 and 3 the change is local.
				if( mnTmpPSpeed < -4 )
				{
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
 	
 	/**
 	 * One step faster, up to 4, or 9 on multi-sync devices; it mirrors onClickPCtrl_FB.
 	 */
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
		
		if(mnTmpPSpeed < maxMAX)
		{
			mnTmpPSpeed = mnTmpPSpeed+1;
			
			if(mnTmpPSpeed > maxMAX)
				mnTmpPSpeed = maxMAX;
			
			if(mnTmpPSpeed == 0)
				mnTmpPSpeed = 1;
			
			// Going from 3 to 4 starts forward fast play unless fast play is already running.
			if(mnCurPSpeed == 3 && mnTmpPSpeed == 4 && !m_bFastPlay)
			{
				tmpvodDirection = lib_Play_Direction.FORWARD;
				
				onReqFastPlay(true);
				m_bFastPlay = true;
				
				m_pbUnitTime = 0;
			}
			else if((mnCurPSpeed == -1 && mnTmpPSpeed == 1) || (mnCurPSpeed == 0 && mnTmpPSpeed == 1))
			{
				// Going from -1 or pause to 1 asks for normal play.
				onReqNorPlay();
						
				m_bFastPlay = false;
				m_pbUnitTime = 0;
			}
			else
			{
				// Steps 6 and 8 are local, while 5, 7 and 9 ask for fast play. Below -3, the odd
				// steps -5 and -7 are local and the others ask for backward fast play.
				if( mnTmpPSpeed > 4 )
				{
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
	
	/**
	 * Long press: a timer task runs at once and then every 2 seconds, setting the target step to 3
	 * (forward) or -3 while pressed. On release it cancels the timer and returns to 1x. LPControl
	 * therefore runs on the timer thread.
	 */
	public void LongPressPlayCtrl(final boolean bPressed, final boolean bforward)
	{
		if(mbRecording){
			showToastMsg(getString(R.string.msg_inuse_rec));
			return;
		}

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

		if(LPTimer == null)
			LPTimer = new Timer();

		LPTimer.schedule(LPTimerTask, 0, 2000);
	}
	
	/**
	 * Applies mnTmpPSpeed: a negative step or one above 1 asks for fast play, and 1 asks for
	 * normal play; step 0 changes locally. Equal steps do nothing.
	 */
	public void LPControl(boolean forward, boolean pressed)
	{	
		try 
		{
			if(mnCurPSpeed == mnTmpPSpeed)
				return;

			boolean bIsSetBtn = false;

			if(mnTmpPSpeed < 0)
			{				
				tmpvodDirection = lib_Play_Direction.BACKWARD;
				
				onReqFastPlay(forward);
				m_bFastPlay = true;
				
				m_pbUnitTime = 0;
			}
			else if(mnTmpPSpeed > 1)
			{
				
				tmpvodDirection = lib_Play_Direction.FORWARD;
				
				onReqFastPlay(forward);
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
				mnCurPSpeed = mnTmpPSpeed;
				SetPlayInterval(mnCurPSpeed);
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
	
	/**
	 * Selected means the bar is hidden; the button image shows the next action.
	 */
	public void onClickQS_onoff(View view)
	{

		boolean bState = true;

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
	
	/**
	 * Slides the quick-search bar right by screen width minus button width, so only the button
	 * stays: a 1080 px screen and a 120 px button give 960. In landscape TimeTable is lifted by
	 * the footer height, or by two-thirds of it when the bar is hidden.
	 */
	public void Layout_Show_QS_BTN(View v, boolean show ,int duration,int delay)
	{				
		try {
			DisplayMetrics dm = this.getApplicationContext().getResources().getDisplayMetrics();
			final int nScreen_W = dm.widthPixels;

			int qs_btn_w = findViewById(R.id.qs_btn).getWidth();
			
			// Fall back to the last known width when the button is not laid out yet
			if(qs_btn_w == 0)
				qs_btn_w = qs_W;
			else
				qs_W = qs_btn_w;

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
	
	/**
	 * Fades the view out and sets it GONE when the animation ends.
	 */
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
    	 
			v.bringToFront();
			v.postInvalidate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * Last measured landscape footer height in px; 160 until one is measured.
	 */
	static int MOVE_TIMETABLE = 160;
	/**
	 * Decoders idle while it is true; checkUI clears it.
	 */
	private boolean m_bUIDrawing = false;

	private int curPushStatus = 0; //0 : off, 1 : on

	/**
	 * Same fade-out as fadeout, used for the recording status text.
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
	 * Translates the view vertically by distance, or back to 0 when show is true. interval and
	 * delay are in ms, and 0 means immediate.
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
	 * Same translation for both axes.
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

	/**
	 * Slides a portrait panel in or out; nothing happens when it already has the wanted
	 * visibility.
	 */
	public void Layout_Port_Sliding(View data, boolean show)
	{
		try {
			Animation slide_down = null;
			slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.slide_down);
			Animation slide_up = null;
			slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.slide_up);

			if(show)
			{
				if(!data.isShown())
				{
					data.startAnimation(slide_up);
					data.setVisibility(View.VISIBLE);
				}
			}else
			{		
				if(data.isShown())
				{
					data.setVisibility(View.INVISIBLE);
					data.startAnimation(slide_down);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Slides the landscape footer. When it appears, TimeTable is lifted by the footer height (160
	 * if not measured), or by two-thirds of it in playback when the quick-search bar is hidden:
	 * 160 gives 106.
	 */
	public void Layout_Land_Sliding(View data, boolean show) 
	{
		try {

			Animation slide_down = null;
			slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.slide_land_down);
			Animation slide_up = null;
			slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.slide_land_up);


			if (show) {
				if (data.getVisibility() == View.INVISIBLE || data.getVisibility() == View.GONE) {
					data.startAnimation(slide_up);
					data.setVisibility(View.VISIBLE);
					mbShowFunctBar = true;

					int height = data.getHeight();
					if(height > 0){
						MOVE_TIMETABLE = height;
					}

					int nMoveY = MOVE_TIMETABLE;
					if(mMonitorMode == lib_Play_Mode.VODMODE && !mbShowQSBar)
						nMoveY = MOVE_TIMETABLE*2/3;

					move_Y(TimeTable, false, - nMoveY, 0, 0);
				}
			} else {
				if (data.getVisibility() == View.VISIBLE) {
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
	 * Brings panels and buttons in line with the mode, layout, grid and device. It marks the first
	 * view ready, clears the POS lines, titles the header, enables screen buttons by chMax, sets
	 * the PTZ, zoom, HD, OSD and push controls, and updates the speed label.
	 */
	public void checkUI() {

			if(MultiScrView == null)
				return;

			if(MultiScrView.mFirstScrNo < 0)
				return;

			MultiScrView.mView[MultiScrView.mFirstScrNo].SetDataReady(true);
			clearPos();

			if(!bFullMode){

				TextView tvTitle = (TextView) findViewById(R.id.header_title);
				tvTitle.setEllipsize(TextUtils.TruncateAt.END); 

				if(connInfo!=null)
					tvTitle.setText(connInfo.siteName);
			} 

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
					// 8-screen button is enabled too. With no connInfo both stay disabled.
					if (connInfo != null && connInfo.chMax < 12) {	
						findViewById(R.id.func_2screen).setEnabled(true);

					}else if (connInfo != null) {		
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
					if (connInfo != null && connInfo.chMax < 12) {	
						findViewById(R.id.vod_func_2screen).setEnabled(true);

					}else if (connInfo != null) {		
						findViewById(R.id.vod_func_2screen).setEnabled(true);
						findViewById(R.id.vod_func_8screen).setEnabled(true);
					}

					findViewById(R.id.livefunction).setVisibility(View.GONE);
					((Button)findViewById(R.id.vod_func_gotolive)).setText(getString(R.string.bt_vod_gotolive));
					TextView tvPSpeed = (TextView) findViewById(R.id.txt_CurPlaySpeed);

					tvPSpeed.setVisibility(View.VISIBLE);
					String temp = "";

					if(mnCurPSpeed >= 1){
						temp = String.format("%d%s", (int)Math.pow(2.0, mnCurPSpeed-1), getString(R.string.txt_speed));
					}else if(mnCurPSpeed <= -1){
						temp = String.format("%d%s", (int)Math.pow(2.0, ((mnCurPSpeed*-1)-1))*-1, getString(R.string.txt_speed));		
					}else if(mnCurPSpeed == 0 ){
						temp = String.format("%s", getString(R.string.txt_speed_pause));		
					}
					tvPSpeed.setText(temp);

					int nMoveY = 0;
					if (findViewById(R.id.layout_port_footer_sub)!=null) {
						nMoveY = findViewById(R.id.layout_port_footer_sub).getHeight();

					}
					if(nMoveY != 0){
						move_Y(TimeTable, false, -nMoveY, 0, 0);
					}

				}
				return;
			} else {
				// The quick-search bar hides unless quick search just ran.
				if(!m_bQSmode)
				{
					Layout_Show_QS_BTN(findViewById(R.id.layout_quick_search), false, 5,  0);
				}else
					m_bQSmode = false;

				try {
					if (mMonitorMode == lib_Play_Mode.LIVEMODE) {

						findViewById(R.id.func_1screen).	setEnabled(false);
						findViewById(R.id.func_4screen).	setEnabled(false);
						findViewById(R.id.func_6screen).	setEnabled(false);
						findViewById(R.id.func_9screen).	setEnabled(false);
						findViewById(R.id.func_10screen).	setEnabled(false);
						findViewById(R.id.func_13screen).	setEnabled(false);
						findViewById(R.id.func_16screen).	setEnabled(false);

						// Grid sizes enabled by chMax: 4 allows 1 and 4 views, 8 or 9 adds 6 and
						// 9, 12 adds 10, and any other count enables all seven.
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

							// In single-screen live view zoom is on, unless the channel has PTZ
							// and PTZ mode is on.
							if(connInfo != null && connInfo.ptzExist[MultiScrView.mView[MultiScrView.mFocusScrNo].getID()] && connInfo.PTZ){
								bDZoomMode = !bPTZMode;
							}else{
								bDZoomMode = true;
							}

							SetDZoom(bDZoomMode);

							findViewById(R.id.btn_rec).setVisibility(View.VISIBLE);								
							{								
								if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {

									if (!bScrMode) {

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
							// Recording and PTZ exist only in single-screen mode, so both are
							// reset here.
							findViewById(R.id.btn_rec).setVisibility(View.GONE);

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
								if (!findViewById(R.id.layout_iframeView).isShown()) {
									findViewById(R.id.layout_iframeView).setVisibility(View.VISIBLE);
									((ToggleButton) findViewById(R.id.togg_iframeview)).setChecked(mbUseIFrameView);
								}

								if (findViewById(R.id.lay_set_push).isShown()) {
									findViewById(R.id.lay_set_push).setVisibility(View.GONE);
								}
							}
						}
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
			m_bUIDrawing = false;
	}

    // pinch&arrow vars
    private boolean bPinchMode = false;
    /**
     * Finger distance at the start of a pinch.
     */
    private int nPinchDist     = 0;
    /**
     * Move events since the last pinch command; every sixth one sends a command.
     */
    private int nWaitPinch     = 0;
    /**
     * Views hit by the down and up touches; focus changes only when both match.
     */
    private int nDnScrId = -1;
    private int nUpScrId = -1;


    /**
     * In PTZ mode, one finger vibrates on down and sends the stop code (reqPTZCmd + 100) on up,
     * and two fingers pinch-zoom with 109 or 110. Otherwise, down shows the playback controls and
     * up moves the focus. Every event also goes to gestureDetector, and returning false lets the
     * view handle it too.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            if (bPTZMode)
            {
                int nCount = event.getPointerCount();
                if (nCount == 1)
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        Vibrator vibe = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                        vibe.vibrate(50);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        if (bPinchMode)
                            bPinchMode = false;

                        int ch = MultiScrView.mView[MultiScrView.mFocusScrNo].getID();
                        paketSource.requestPTZ(reqPTZCmd + 100, ch);
                        View v = findViewById(R.id.ptz_arrow);
                        v.setBackgroundResource(R.drawable.arrow_ptz_none);
                        move_View(v, false, (int)arrowX, (int)arrowY, 300, 150);
                    }
                }
                else if (nCount == 2)
                {
                    if ((event.getAction() & MotionEvent.ACTION_MASK) ==
                            MotionEvent.ACTION_POINTER_DOWN)
                    {
                        if (!bPinchMode)
                        {
                            nPinchDist = getDistance(event);
                            nWaitPinch = 0;
                            bPinchMode = true;

                            Vibrator vibe = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                            vibe.vibrate(50);
                        }
                    }
                    else
                    {
                        if (bPinchMode)
                        {
                            nWaitPinch++;
                            // Every sixth move compares the distance with the start: farther zooms
                            // in (109), closer zooms out (110).
                            if (nWaitPinch > 5)
                            {
                                nWaitPinch = 0;
                                if (getDistance(event) > nPinchDist)
                                {
                                    reqPTZCmd = 109;
                                    int ch = MultiScrView.mFocusScrNo;
                                    paketSource.requestPTZ(reqPTZCmd, ch);
                                }
                                else
                                {
                                    reqPTZCmd = 110;
                                    int ch = MultiScrView.mFocusScrNo;
                                    paketSource.requestPTZ(reqPTZCmd, ch);
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                int action = event.getAction() & MotionEvent.ACTION_MASK;

                if (MotionEvent.ACTION_DOWN == action)
                {
                    int x = (int)event.getX();
                    int y = (int)event.getY();
                    try{
                        nDnScrId = MultiScrView.hitTestView(x,y);
                        if(mMonitorMode == lib_Play_Mode.VODMODE)
                        {
                            if(mbPortFull)
                            {
                                if (!findViewById(R.id.v_vod_playcontrol).isShown())
                                {
                                    findViewById(R.id.v_vod_playcontrol).setVisibility(View.VISIBLE);
                                    view_hide_PlayCtrl(findViewById(R.id.v_vod_playcontrol), 5000);
                                }
                                else
                                {
                                    view_hide_PlayCtrl(findViewById(R.id.v_vod_playcontrol),5000);
                                }
                            }
                            if (!findViewById(R.id.txt_CurPlaySpeed).isShown())
                            {
                                TextView m_SpdTextV = (TextView)findViewById(R.id.txt_CurPlaySpeed);

                                m_SpdTextV.setVisibility(View.VISIBLE);
                                String textSpeed = "";
                                if (mnCurPSpeed >= 1)
                                {
                                    textSpeed = String.format("%d%s", (int) (Math.pow(2, mnCurPSpeed - 1 )), getString(R.string.txt_speed));
                                }
                                else if (mnCurPSpeed <= -1)
                                {
                                    textSpeed = String.format("%d%s", (int) -(Math.pow(2, mnCurPSpeed * -1 - 1 )), getString(R.string.txt_speed));
                                }
                                else if (mnCurPSpeed == 0)
                                {
                                    textSpeed = String.format("%s", getString(R.string.txt_speed_pause));
                                }

                                m_SpdTextV.setText(textSpeed);
                                view_hide_TxtSpd(findViewById(R.id.txt_CurPlaySpeed), 1000);
                            }
                            else
                            {
                                view_hide_TxtSpd(findViewById(R.id.txt_CurPlaySpeed), 1000);
                            }
                        }
                    } catch(Throwable tr) {
                    }
                }
                else if ((MotionEvent.ACTION_UP == action)
                        ||
                        (MotionEvent.ACTION_POINTER_UP == action)
                        )
                {
                    int x = (int)event.getX();
                    int y = (int)event.getY();
                    // touch outside the channel range skips the long-press handling
                    boolean bOutOfCh = false;
                    try{
                        nUpScrId = MultiScrView.hitTestView(x,y);
                        if(mbPortFull) {
                            if (nUpScrId >= connInfo.chMax){
                                bOutOfCh = true;
                            }
                            else
                                MultiScrView.changeFocus(x,y);
                        }
                        else{
                            // Focus moves only when down and up land on the same view within the
                            // channel count; port-full mode checks only the up point.
                            if (nDnScrId == nUpScrId) {
                                if (nUpScrId >= connInfo.chMax) {
                                    bOutOfCh = true;
                                }
                                else
                                    MultiScrView.changeFocus(x,y);
                            }
                        }
                    } catch(Throwable tr) {
                    }
                    if(!bOutOfCh && MultiScrView != null)
                    {
                        // Releasing after a long press in single-screen playback returns to 1x.
                        if (mbPlayLongPress == true && MultiScrView.mScrMode == lib_Scr_Mode.SCR1)
                        {
                            LongPressPlayCtrl(false, true);
                            mbPlayLongPress = false;
                        }
                    }
                }
            }
            gestureDetector.onTouchEvent(event);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean mbPlayLongPress;

    /**
     * Distance between the first two pointers: dx 30 and dy 40 give 50.
     */
    private int getDistance(MotionEvent event) {
        int dx = (int) (event.getX(0) - event.getX(1));
        int dy = (int) (event.getY(0) - event.getY(1));
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Marks in mScrCHMask the channels of the views on the current page and returns them as a bit
     * mask; entries set earlier stay set. With first screen 4, 4 views and 16 channels it walks
     * views 4 to 7, each adding 1 << its channel number when that view is shown.
     */
    private int getOpenCHMask() {
        int ch = 0;
        try {
            if (MultiScrView == null)
                return 0;

            int firstScr = MultiScrView.mFirstScrNo;
            int chMax = connInfo.chMax;
            int scrMode = getScrModeNum(MultiScrView.mScrMode);

            int nLastIndex = firstScr + scrMode;
            // The end is capped at camCount, or at chMax when camCount is larger, which happens
            // for devices with fewer than 4 channels.
            if (nLastIndex > camCount)
                nLastIndex = camCount;

            if (camCount > connInfo.chMax)
                nLastIndex = connInfo.chMax;

            // view index, wraps around to 0 at camCount
            int nOrderIdx = firstScr;
            for (int j = firstScr; j < nLastIndex; j++)
            {
                if (mMonitorMode == lib_Play_Mode.LIVEMODE)
                {
                    // Live skips index j when its camera flag is off, its recording flag is off or
                    // it is locked; playback skips only locked ones.
                    if (!(connInfo.cameraExist[j])
                            || !(connInfo.recording[j])
                            || (connInfo.lockPermit[j]))
                    {
                        nOrderIdx++;
                        if (nOrderIdx >= camCount)
                            nOrderIdx = 0;
                        continue;
                    }
                }
                else
                {
                    if (connInfo.lockPermit[j])
                    {
                        nOrderIdx++;
                        if (nOrderIdx >= camCount)
                            nOrderIdx = 0;
                        continue;
                    }
                }

                // A view's ID is the channel it shows, which can differ from its index.
                int nOrderNum = MultiScrView.mView[nOrderIdx].getID();

                if (MultiScrView.mView[nOrderNum].IsShowView())
                {
                    mScrCHMask[nOrderNum] = 1;
                    ch |= (1 << nOrderNum);
                }
                nOrderIdx++;
                if (nOrderIdx >= camCount)
                    nOrderIdx = 0;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ch;
    }

    /**
     * get channel mask in case of full port mode
     */
    private int getOpenCHMask_Vert()
    {
        // Single-screen mode marks only the focused channel. Otherwise every channel whose view is
        // shown in the vertical layout is marked, and focus moves to the second such channel: with
        // channels 3 and 4 shown, focus becomes 4.
        int ch = 0, contentNum = 0;
        boolean bQuadFirst = true;

        try {
            if (MultiScrView == null)
                return ch;

            if (MultiScrView.mScrMode == lib_Scr_Mode.SCR1)
            {
                mScrCHMask[MultiScrView.mFocusScrNo] = 1;
                ch |= (1 << MultiScrView.mFocusScrNo);
                return ch;
            }
            MultiScrView.checkViewArea();
            int nLastIndex = camCount;

            if (camCount > connInfo.chMax) {
                nLastIndex = connInfo.chMax;
            }

            for (int j = 0; j < nLastIndex; j++) {
                if (mMonitorMode == lib_Play_Mode.LIVEMODE) {
                    if (!(connInfo.cameraExist[j])
                            || !connInfo.recording[j]
                            || connInfo.lockPermit[j]) {
                        continue;
                    }
                }
                else if (connInfo.lockPermit[j]) {
                    continue;
                }
                if(MultiScrView.mView[j].IsVerticalShowView()) {
                    contentNum++;
                    if(contentNum > 1 && bQuadFirst){
                        MultiScrView.mFocusScrNo = j;
                        bQuadFirst = false;
                    }
                    mScrCHMask[j] = 1;
                    ch |= (1 << j);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ch;
    }

    public void sleep(int millisecond)
    {
        try
        {
            Thread.sleep(millisecond);
        }
        catch(InterruptedException e)
        {

        }
    }

    AudioTrack mAudioTrack = null;
    long mIdAudio = 0;

    private void Audio_Pause()
    {
        // Flushing after pausing drops queued samples so they do not play on resume (a playing
        // track ignores flush). bSkipAudio is set even without a track.
        try {
            if (mAudioTrack != null)
            {
                mAudioTrack.pause();
                mAudioTrack.flush();
            }

            bSkipAudio = true;

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the track only if playback started. The next audio packet then builds a
     * new one, because mbAudioTrackInit is true again.
     */
    private void onStopAudio()
    {
        if (!bPlayAudio){
            return;
        }

        try
        {
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.flush();
                mAudioTrack.release();
                mAudioTrack = null;
            }
            mIdAudio = 0;
            mbAudioTrackInit = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        bPlayAudio = false;
        mAudioData = null;

    }

    // PlayBack Audio codes

    private void playAudio2(byte[] pData, int nLen)
    {
        // Writes the buffer in 256-byte pieces, moving the rest to the front after each write,
        // until fewer than 256 bytes remain, audio is skipped or a write returns nothing. With 600
        // bytes it writes 256 and 256, then returns after a 30 ms sleep with 88 left.
        int presize = 256;

        try
        {
            do
            {
                if (nLen < presize)
                {
                    _sleep_(30);
                    return;
                }
                if ( bSkipAudio){
                    return;
                }
                int n = playAudio(pData, presize);

                // Nothing written (no track, or an error code) ends the buffer too.
                if ( bSkipAudio || n <= 0){
                    return;
                }
                nLen -= n;
                if (nLen > 0) {
                    System.arraycopy(pData, n, pData, 0, nLen);
                } else {
                    nLen = 0;
                }
            } while (!bSkipAudio);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Writes up to nLen bytes and returns the count or the error code, or 0 without a track. A
     * track that is not playing is restarted after the write so the data plays.
     */
    private int playAudio(byte[] pData, int nLen)
    {
        if (mAudioTrack == null) {
            return 0;
        }

        int n = 0;

        try {
            n = mAudioTrack.write(pData, 0, nLen);
            if (AudioTrack.ERROR_BAD_VALUE == n) {
                return n;
            }
            if (AudioTrack.ERROR_INVALID_OPERATION == n) {
                return n;
            }
            try {
                if (mAudioTrack != null
                        && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                    mAudioTrack.stop();
                    mAudioTrack.flush();
                    mAudioTrack.play();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        }

        return n;
    }

    // Timer Related public vars/methods
    //
    public long tempPrevGTime = 0;

    /**
     * Runs TimerMethod's task; stopTimer cancels the task, not this timer.
     */
    private Timer timer = new Timer();
    private TimerTask mTimer, mTTaskCheck;


    /**
     * Each tick (global_interval ms) finds the earliest frame time among decoders holding a frame,
     * or the latest one when playing backward, and moves globalTime toward it. Normally the clock
     * moves by mInterval per tick, with jumps when it falls too far behind or runs ahead. Ticks
     * with no ready decoder change nothing.
     */
    private void TimerMethod()
    {
        mTimer = new TimerTask()
        {
            int nTry = 0;
            int nbufChkCnt = 0;

            @Override
            public void run()
            {
                try
                {
                    long lFirstT = 0, lT = 0;
                    boolean bExistPlayer = false;

                    if (decodingTask != null)
                    {
                        for (int ch = 0; ch < decodingTask.size(); ch++)
                        {
                            DecodeThread dec = decodingTask.get(ch);

                            if (dec != null)
                            {
                                if (dec.m_bReadyData)
                                {
                                    if ((mMonitorMode == lib_Play_Mode.VODMODE )
                                                || (connecttype > 0
                                                        && mMonitorMode == lib_Play_Mode.LIVEMODE ))
                                    {
                                        if (vodDirection == lib_Play_Direction.FORWARD)
                                        {
                                            if ((lFirstT == 0) || (dec.m_nCurrentTime < lFirstT)) {
                                                lFirstT = dec.m_nCurrentTime;
                                            }
                                        }
                                        else
                                        {
                                            if ((lFirstT == 0) || (dec.m_nCurrentTime > lFirstT)) {
                                                lFirstT = dec.m_nCurrentTime;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        if ((lFirstT == 0) || (dec.m_nCurrentTime < lFirstT)) {
                                            lFirstT = dec.m_nCurrentTime;
                                        }
                                    }
                                    bExistPlayer = true;
                                }
                                else
                                {
                                    try {
                                        Thread.sleep(0);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    lT = lFirstT;

                    if (!bExistPlayer)
                        return;

                    tempPrevGTime = Act_Monitor.this.globalTime;

                    if ((mMonitorMode == lib_Play_Mode.VODMODE )
                            || (connecttype > 0
                            && mMonitorMode == lib_Play_Mode.LIVEMODE ))
                    {
                        if ((vodDirection == lib_Play_Direction.FORWARD)
                                || (mMonitorMode == lib_Play_Mode.LIVEMODE))
                        {
                            if (connecttype > 0
                                    && mMonitorMode == lib_Play_Mode.LIVEMODE)
                            {
                                // Over the relay the live clock may lag the earliest frame by at
                                // most 2 s before it jumps to it.
                                if (globalTime - lT <= -2 * 1000)
                                    globalTime = lT;
                            }

                            // A clock 10 s or more behind waits about 35 ticks, then jumps to the
                            // frame time (300 ms earlier on a direct connection).
                            if (globalTime - lT <= -10 * 1000)
                            {
                                if (nTry > 33)
                                {
                                    globalTime = lT - ((connecttype > 0) ? 0: 300);
                                    nTry = 0;
                                }
                                else
                                {
                                    nTry++;
                                }
                                return;
                            }
                            else
                            {
                                nTry = 0;
                            }

                            // Ahead by more than mInterval/33 seconds (integer division: 1 s at 33
                            // ms, 4 s at 132 ms), the clock snaps to 66 ms after the frame;
                            // otherwise it advances by one interval.
                            if (globalTime - lT > (mInterval / 33 * 1000))
                            {
                                if (globalTime > lT)
                                {
                                    globalTime = lT + 66;
                                }
                            }
                            else
                            {
                                globalTime += mInterval;
                            }
                        }
                        else
                        {
                            // Backward: the clock moves down by mInterval, or jumps to 500 ms
                            // (1000 over the relay) after the latest frame when it has fallen
                            // below it by more than the threshold (plus 1 s over the relay). A
                            // clock 10 s or more above waits about 35 ticks first.
                            if ((globalTime - lT) < 10 * 1000)
                            {
                                nTry = 0;
                                if (lT - globalTime > ((connecttype > 0) ?1000:0)
                                        + (mInterval / 33 * 1000))
                                {
                                    if (globalTime < lT)
                                    {
                                        globalTime = lT + ((connecttype > 0) ?1000:500);
                                    }
                                }
                                else
                                {
                                    globalTime -= mInterval;
                                }
                            }
                            else
                            {
                                if (nTry > 33) {
                                    globalTime = lT + ((connecttype > 0)? 2000 : 500);
                                    nTry = 0;
                                }
                                else
                                {
                                    nTry++;
                                }
                                return;
                            }
                        }
                    }
                    else if (connecttype == 0
                            && mMonitorMode == lib_Play_Mode.LIVEMODE)
                    {
                        // Live on a direct connection: the clock jumps to the earliest frame when
                        // it is more than 1 s behind, then advances by one interval.
                        if (globalTime < lT - 1 * 1000) {
                            globalTime = lT;
                        }
                        globalTime += mInterval;
                    }

                }
                catch (Exception e) {
                }
            }
        };
        timer.schedule(mTimer, 0, global_interval);
    }

    /**
     * Cancels both timer tasks; the Timer threads stay alive with nothing scheduled.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTTaskCheck != null) {
            mTTaskCheck.cancel();
        }
    }

	private String strErrmsg = ""; 

	File mFile;

	private Timer timerCheck = new Timer();
	

	public void hideAll()
	{
	}


	/**
	 * Every 33 ms: watches each shown playback channel for an empty queue, throttles multi-sync
	 * playback by the total buffered frames, and checks the connection through OnCheckAlive.
	 */
	private void TimerCheck_Method() {

		mTTaskCheck = new TimerTask() {
			int nTry = 0;
			int nbufChkCnt = 0;

			@Override
			public void run() {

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
											// After 300 empty ticks, about 10 s, the view shows
											// its no-data state, and a decoder already flagged
											// with no data is paused.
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
							for(int i = 0; i < decodingTask.size(); i++) {
								fc += vFrameBuffer.get(i).size();
							}
							
							// Multi-sync flow control: with several views the device is paused
							// above 2400 buffered frames and resumed below 500; with one view the
							// limits are 66 and 33.
							if(getScrModeNum(MultiScrView.mScrMode)>1) {
								startCount = 500;
								stopCount = 2400;
							} else {
								startCount = 33;
								stopCount = 66;
							}
							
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

		timerCheck.schedule(mTTaskCheck, 0, 33);
	}
	/**
	 * While the source is down, it counts ticks up to the timeout (60 s by default) times 34,
	 * about 67 s at 33 ms, then shows the network error and stops the timers. While it is up, it
	 * sends a check when none is pending. A reply sets status 2, which returns to 0 after 34
	 * ticks, so the next check goes out. Without a reply for 3060 ticks, about 100 s, the same
	 * error is shown.
	 */
	private void OnCheckAlive()
	{
		if(paketSource == null)
			return;
		if(!paketSource.IsAlive())
		{
			// 접속 시도 시간이 현재 서버의 설정된 타임아웃 시간을 넘으면 연결실패 표시
			++mTryConnTime;
			int nTimeoutSec = m_nTimeout;
			if(m_nTimeout == -1)
				nTimeoutSec = 60;

			if((nTimeoutSec * 34) < mTryConnTime)
			{	
				Log.i("[ACT_MONITOR]", "[Wait Connect Count Time] >>>>>>>>>>>>>> NET_CONNECT_FAIL(7008)");
				strErrmsg = getString( R.string.error_network_error);
				
				executeReminder(strErrmsg, true);
				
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

	/**
	 * Ticks since the last alive request.
	 */
	private int m_nWaitAliveCnt;
	/**
	 * 0 nothing pending, 1 request sent, 2 reply received.
	 */
	private int m_nCheckAliveStatus;

	private boolean isOpen;
	
	/**
	 * Creates an empty file in the public Downloads folder once; isOpen guards repeated calls.
	 */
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
	 * Reads an int as unsigned: -1 gives 4294967295.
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
	
	
	/**
	 * Touch gestures on the video view, fed by onTouch. MOVE_X and MOVE_Y are the arrow offsets in
	 * px for straight and diagonal PTZ moves.
	 */
	final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

		int MOVE_X = 180;
		int MOVE_Y = 60;
		/**
		 * Toggles between single-screen mode and the last multi-view mode. In multi-view the
		 * tapped view becomes the focus, and taps outside the channels are ignored. It is refused
		 * while recording, and does nothing in PTZ mode or while zooming.
		 */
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
	
						if(hitViewNo >= connInfo.chMax)
							return false;
						if(hitViewNo < 0)
							return false;
					}
					
					// 스크린모드를 변경하면서 Decode Thread를 Pause하거나,	decoding을 중지시킨다. 
					// 이때 버퍼에서 가져오는 동작을 하지않도록 해야한다. 
					bSkipVideo = true;
					
					clearBufferAll();
	
					synchronized(StreamPauseFlag) {
						StreamPauseFlag.isContinue = true;
						StreamPauseFlag.notifyAll();
					}
	
					// Mask of the old layout, for the continue request sent before setScrMode
					// reopens the channels.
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
		/**
		 * A horizontal swipe of more than 300 px rolls the page: right-to-left with bRoll true,
		 * left-to-right with false. It does nothing in port-full mode, in PTZ mode, while zooming
		 * or while recording.
		 */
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
		/**
		 * Live PTZ mode splits the view into a 3x3 grid: a long press in an outer cell moves the
		 * camera that way and the arrow by MOVE_X or MOVE_Y. In single-screen playback, a long
		 * press on the right half speeds forward and on the left half backward.
		 */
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
						// Integer division happens before the float conversion: a 1000 px wide
						// view gives 333.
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
						reqPTZCmd = -1;
						
						// 3x3 grid of the view. A touch in the centre cell, or exactly on a cell
						// border, moves the arrow back to its base position and sends no move.
						// Diagonals shift MOVE_Y on both axes.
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
						// The request is posted to the UI thread, so the command is sent after the
						// arrow has started moving.
						mUIHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if ( reqPTZCmd != -1 )
								{
									int nRequestCh = MultiScrView.mView[MultiScrView.mFocusScrNo].getID();
									paketSource.requestPTZ(reqPTZCmd,nRequestCh);
								}
							}
						});
					}catch(Resources.NotFoundException ex)
					{
						ex.printStackTrace();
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
		/**
		 * In landscape a tap slides the mode's footer in or out.
		 */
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
 * The unchecked cast lets a checked Throwable leave retriveVideoDurationMs without a throws clause
 * or wrapping.
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

    /**
     * Rows of the preset list. getView clicks the row of curPosition when that row is built
     * unselected, which is how a preset scrolled into view by the up or down button gets selected
     * and sent.
     */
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

			if(curPosition != position) {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			else
			{
				// BtnClicked_30 stops that automatic click.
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
        /**
         * Block being coded and sent; the loop overwrites it on each pass.
         */
        AudioPacket aPkt = null;
        private AudioDecoder twowayCodec = null;
        /**
         * One coder per channel seen, keyed by channel; all of them are destroyed when the loop
         * ends.
         */
        private  Vector<AudioDecoderItem> TW_CodecList = new Vector<AudioDecoderItem>();
        
        /**
         * Coder ID for the current block's channel; 0 means none has been created yet.
         */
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

        /**
         * Codes one microphone block and sends it through the source. nDecSize is channels x rate
         * x 10 x 2: the listener's 800 and mono give 16000.
         */
        public void encodeAudio(AudioPacket packet, long Id) {
    		int nDecSize = (packet.audioChannel * packet.samplingrate * 10 * 2);
    		
    		// only codec type 4 is sent back, as one 320-byte block per packet
    		if(packet.codecType == 4) {
                byte[] encBuf = twowayCodec.encodeAudio(Id, packet.data, 320, nDecSize);
                int playedlen = encBuf.length;
                Log.d("[ACT_MONITOR]", "================================== send 1 readlen [320]playedlen [" + playedlen + "]");
                paketSource.requestTalkbackTrans(playedlen, encBuf);
    		}
        }


        public void run() {
        	// Locks on the activity for the lazy creation of the coder object.
        	synchronized (Act_Monitor.this) {
        		if(twowayCodec == null)
        			twowayCodec = new AudioDecoder();
        	}

            // While talkback is on, takes the oldest block, marks it codec type 4, finds or
            // creates the coder for its channel, removes the block and sends it, about one block
            // per 33 ms. While talkback is off, queued blocks are discarded.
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
        				aPkt = twowayABuffer.get(0);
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
        			if(twowayABuffer != null && !twowayABuffer.isEmpty()) {
        				synchronized(twowayABuffer)
        				{
        					twowayABuffer.notifyAll();
        					twowayABuffer.removeAllElements();
        				}
        			}
                }
            }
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
        /**
         * One decoder per channel seen, keyed by channel; all of them are destroyed when the loop
         * ends.
         */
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

        /**
         * Decodes one packet and plays it. Codec type 4 is decoded in 168-byte frames, each
         * written straight to the track: 504 bytes make three frames, and a shorter tail is not
         * decoded. Other codecs are decoded in one call and written through playAudio2.
         */
        public void decodeAudio(AudioPacket packet, long Id) {
    		int size = Math.min(packet.size, packet.data.length), cnt;
    		int nDecSize = (packet.audioChannel * packet.samplingrate * 10 * 2);
			byte[] decBuf = new byte[nDecSize];
    		

    		// codec type 4 is decoded in 168-byte frames, everything else in one piece
    		if(packet.codecType == 4) {
    			byte[] frame = new byte[168];
    			for(cnt = 0; cnt + 168 <= size; cnt += 168) {
    				System.arraycopy(packet.data, cnt, frame, 0, 168);
    				decBuf = audioCodec.decodeAudio(Id, frame, 168, nDecSize);
    				playAudio(decBuf,decBuf.length);
    			}
    		}
    		else {
    			decBuf = audioCodec.decodeAudio(Id, packet.data, size, nDecSize);
    	      	playAudio2(decBuf,decBuf.length);    			
    		}

        }



        public void run() {
        	synchronized (Act_Monitor.this) {
        		if(audioCodec == null)
        			audioCodec = new AudioDecoder();
        	}

            // Idles while paused, while video is skipped or while there is no track. Otherwise it
            // takes the oldest packet, finds or creates the decoder for its channel, removes the
            // packet and decodes it.
            while(Thread_run){
            	if (mbExternalPause || bSkipVideo || !bPlayAudio) {_sleep_(70); continue;}// to control external or internal.
            	if(!Thread_run) {_sleep_(60); break;}
            	if (!aFrameBuffer.isEmpty()){
	    			aPkt = aFrameBuffer.get(0);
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
        /**
         * Timestamp in ms of the frame at the head of the queue; TimerMethod compares the clock
         * with it.
         */
        long m_nCurrentTime = 0;
        /**
         * True while a frame waits for the clock; TimerMethod uses only decoders with this set.
         */
        boolean m_bReadyData = false;
        int waitDataCnt = 0;
        private  Vector<VideoDecoderItem> vCodecList = new Vector<VideoDecoderItem>();
        long startTime = 0;
        int abNormalTimeCnt = 0;
        String mMonTh[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        /**
         * Language of the current locale; "en" switches to day-first date formats.
         */
        String language = "en";
        /**
         * OSD corner texts: 0 channel title, 1 mode label, 5 resolution; the others stay empty.
         */
        String[] mScrCorner = null;
        /**
         * Frames since the last shown one, in the frame-skip branch.
         */
        int nSkipCnt = 0;

        /**
         * Guards mPaused; run waits on it while paused.
         */
        private Object mPauseLock = new Object();
        private VideoDecoder videoCodec = null;
        /**
         * A new decoder starts paused. mIsNodata marks a channel the device reported as having no
         * data.
         */
        boolean mPaused = true, mIsNodata = false;

        /**
         * Decoder mode passed to createVideoDecoder.
         */
        private int decoderFlag = 1;
        /**
         * Decode-rate measurement state for checkdecodefps.
         */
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
            if (timeElapsed >= 1.0) {
                decodedfps = (int) (float) (frameCnt / timeElapsed);
                frameCnt = 0;
                timeElapsed = 0;
            }
            fpsStartTime = System.currentTimeMillis();
        }

        public void stopDecodeThread() {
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
				if(mYUV420 == null) mYUV420 = new byte[w*h*3/2];
				videoCodec.getdecodedYUV420(ID, mYUV420, w, h);
				if(mAvcEncoder == null) {
					mAvcEncoder = new AvcEncoder();
	  				filename += ("_" + ch);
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
				if(mAvcEncoder != null) {
					mbRecoding = false;
					String strOut = mAvcEncoder.close();
	                Act_Monitor.addVideoToGallery(Act_Monitor.this.getApplicationContext(), strOut, String.valueOf(w),String.valueOf(h), 1);
					Log.i("REC_MP4", strOut);
					mAvcEncoder.term();
					mAvcEncoder = null;
					mYUV420 = null;
					
					Message msg = Message.obtain();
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
            if (!file.exists())
                file.mkdirs();
            export_path = path + "/MV3000/" + name;

            export_blan = true;
            export_iframe_blan = true;
            export_cal_blan = false;

            mAVI_Encoder = new H264ToAvi(export_path, true, w, h);
            mAVI_Encoder.setSize (w, h);
            mAVI_Encoder.writeHeader();
            setFrameCount(30);
        }

        public boolean endExport(boolean save)
        {
            export_blan = false;
            boolean result = false;
            if (mAVI_Encoder != null)
            {
                if (mAVI_Encoder.endExport())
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

		DecodeThread(){
			videoCodec = null;
			vCodecList = new Vector<VideoDecoderItem>();
			mScrCorner = new String[7];
			mPauseLock = new Object();
			mPaused=false;
		}
		public void run()
		{
			language = getResources().getConfiguration().locale.getLanguage();
			int MAX_BUF_CNT = 30;

			if(connecttype > 0){
				MAX_TOTAL_BUF_CNT = MAX_BUF_CNT * 2;
				MIN_TOTAL_BUF_CNT = MAX_BUF_CNT;
			}

			VideoPacket packet = null;
			long decoderID = 0;
			while (DThread_run) {
				synchronized (mPauseLock) {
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


					synchronized (vector) {
						if (vector.size() > 0) {
							try {
								packet = vector.get(0);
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
								vector.removeElementAt(0);
								m_bReadyData = false;
								continue;
							}
						}
						m_nCurrentTime = packet.getTimeMilli();
						prevCurTimestamp = m_nCurrentTime;

						m_bReadyData = true;
						if (mMonitorMode != lib_Play_Mode.VODMODE && (mMonitorMode != lib_Play_Mode.LIVEMODE
								|| connecttype < 0))
						{
							if(MultiScrView == null) continue;

							// Frame skip threshold depends on the buffered frame count and the screen layout
							int max_frame_thresh = MAX_BUF_CNT;
							int frame_thresh = 0;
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

								if(vector.size () > max_frame_thresh + 30) {
									frame_thresh = 10;
								} else if(vector.size () <= max_frame_thresh + 30 && vector.size () > (max_frame_thresh)
										&& packet.width > 1280) {
									frame_thresh = 2;
								} else {
									frame_thresh = 0;
								}
							}


							if (nSkipCnt > frame_thresh) {
								if(MultiScrView.mView[packet.ch] == null) return;
								MultiScrView.mView[packet.ch].mbSkipImage = false; // Skip Off
								nSkipCnt = 0;
							}  else {
								if(MultiScrView.mView[packet.ch] == null) return;
								MultiScrView.mView[packet.ch].mbSkipImage = true; // Skip On
							}
							++nSkipCnt;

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

							if(user_ptr > -1) {
								MultiScrView.mView[packet.ch].setSrcRatio(packet.width, packet.height);
								MultiScrView.mView[packet.ch].SetDataReady(true);
							}
						}
						catch(Exception e){
							e.printStackTrace();
							System.gc();
							continue;
						}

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
						if(packet.width == 704) width = 720;
						else if (packet.width == 944) width = 960;
						else if (packet.width == 464) width = 480;
						mScrCorner[5] = String.format("%dX%d", width, packet.height);
						int mode = 0;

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
								if (prevGlobalTime - packet.getTimeMilli() > 5000){
									prevGlobalTime = packet.getTimeMilli() + 500;
								}
							}
						}else {
							if(prevGlobalTime == 0)
								prevGlobalTime = 60000000000000L;
							bPTS = (packet.getTimeMilli() < prevGlobalTime);
						}
						String strPlay = "";
						if(mMonitorMode == lib_Play_Mode.VODMODE) {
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
											if(m_bCheckMsg == true && progressDialog != null && progressDialog.isShowing()){
												showProgressiveMsg("", false);
												m_bCheckMsg = false;
											}
											TimeTable.setText(v_dt);
											TimeTable.postInvalidate();
										}
									}
								});
								prevGlobalTime = packet.getTimeMilli();
							}

						}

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
	private int MAX_TOTAL_BUF_CNT = 66;
	private int MIN_TOTAL_BUF_CNT = 33;
	//===========================================================

	 int mSizeminAudioBuf = 0;
	 private int nPlayAudioType = 4;
	 private boolean bConnected = false;


    /*
     * PacketSource Callback (Listener)
     */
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
			 timeElapsed += fpsTime;
			 if(timeElapsed >= 1) {
				 float fps = (float)(frameCnt/timeElapsed/getScrModeNum(MultiScrView.mScrMode));
				 frameCnt = 0;
				 timeElapsed = 0;
				 DataSum = 0;
				 frameSumCnt++;

				 if(fps < 1)
					 checkcount++;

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
						 if(connecttype == 0 && vBuf.size() >= 30 ||
								 connecttype > 0 && vBuf.size() >= 150) {
							 synchronized (vBuf) {
								 int nRemoveframe = 0;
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

			// The decoders of an earlier login stop before new ones take their place; a paused one
			// is woken to see it.
			if (decodingTask != null)
				for (DecodeThread old : decodingTask) {
					old.onResume();
					old.stopDecodeThread();
				}
			decodingTask = new Vector<>();
			for(int i = 0; i< camCount; i++){
				DecodeThread dt = new DecodeThread(i);
				dt.start();
				dt.onPause();
				dt.mIsNodata = false;
				decodingTask.add(dt);
			}

			mbDataRecved = new boolean[camCount];
			Arrays.fill(mbDataRecved, false);
			
			// A login after a reconnect keeps the audio threads that the first one started.
			if(audioDecodeThread == null) {
				audioDecodeThread = new AudioDecodeThread();
				audioDecodeThread.start();
			}

			 if(twoWayAudioThread == null) {
			 	twoWayAudioThread = new TwoWayAudioThread();
			 	twoWayAudioThread.start();
			 }

			 boolean supportTWAudio = conn_Info.supportTwoWayAudio;

			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					int nChCount = connInfo.chMax;
						
					if(bInstStatusSaved == false && prevFirstScrNo == -1) {
						// start at the page holding the first existing camera
						int nMenuNum = 0;
						for(int i=0; i<connInfo.cameraExist.length; i++) {
							if(connInfo.cameraExist[i]) {
								nMenuNum = i;
								break;
							}
						}
						
						int nScale = getScrModeNum(prevScrMode);
						nMenuNum = nMenuNum/nScale;
						nMenuNum = nMenuNum*nScale;
						prevFirstScrNo = nMenuNum;
						prevFocusScrNo = prevFirstScrNo;
					}

					try {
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

        @Override
        public void recvRespPlayFast(int ch)
        {
            vodDirection           = tmpvodDirection;
            mnCurPSpeed           = mnTmpPSpeed;

            SetPlayInterval(mnCurPSpeed);

            if ( nReqCmd == lib_Cmd.FASTPLAY) --nReqCnt;

            clearBuffer(ch);

            if ( nReqCmd == lib_Cmd.NONE || (nReqCnt == 0 && nReqCmd == lib_Cmd.FASTPLAY ) )
            {
                nReqCmd = lib_Cmd.NONE;

                clearPos();
                bSkipPos = true;

                bSkipAudio = true;
                onStopAudio();

                synchronized(StreamPauseFlag) {
                    StreamPauseFlag.isContinue = true;
                    StreamPauseFlag.notifyAll();
                }

                if(mbExternalPause == true)
                {
                    mbExternalPause = false;
                }

                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPlayCtrlBtn();
                    }
                });
            }

            vodPlayMode = lib_Cmd.FASTPLAY;

            System.out.printf("=====CH[%d] recvRespPlayFast\n", ch);
        }

        @Override
        public void recvRespPlayNormal(int ch)
        {
            vodDirection           = tmpvodDirection;
            mnCurPSpeed           = mnTmpPSpeed;

            SetPlayInterval(mnCurPSpeed);

            if ( nReqCmd == lib_Cmd.NORMALPLAY ) --nReqCnt;

            clearBuffer(ch);

            if ( nReqCmd == lib_Cmd.NONE || (nReqCnt == 0 && nReqCmd == lib_Cmd.NORMALPLAY))
            {
                nReqCmd = lib_Cmd.NONE;

                synchronized(StreamPauseFlag) {
                    StreamPauseFlag.isContinue = true;
                    StreamPauseFlag.notifyAll();
                }

                if(mbExternalPause == true)
                {
                    mbExternalPause = false;
                }

                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPlayCtrlBtn();
                    }
                });
            }

            vodPlayMode = lib_Cmd.NORMALPLAY;

            System.out.printf("=====CH[%d] recvRespPlayNormal\n", ch);
        }

        @Override
        public void recvRespPlayNormal_Ex(int ch, int reamainCmd)
        {
            vodDirection           = tmpvodDirection;
            mnCurPSpeed           = mnTmpPSpeed;

            SetPlayInterval(mnCurPSpeed);

            --nReqCnt;
            clearBuffer(ch);

            if (nReqCnt == 0 || reamainCmd >= nReqCnt)
            {
                nReqCmd = lib_Cmd.NONE;

                bSkipVideo = false;
                bSkipAudio = MultiScrView.mScrMode != lib_Scr_Mode.SCR1;

                clearPos();
                bSkipPos = false;

                synchronized(StreamPauseFlag) {
                    StreamPauseFlag.isContinue = true;
                    StreamPauseFlag.notifyAll();
                }

                if(mbExternalPause == true)
                {
                    mbExternalPause = false;
                }

                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPlayCtrlBtn();
                    }
                });
            }

            vodPlayMode = lib_Cmd.NORMALPLAY;

            System.out.printf("=====CH[%d] recvRespPlayNormal\n", ch);
        }

        @Override
        public void recvRespVODTransCtrl_Ex(int ch, int reamainCmd)
        {
            vodDirection           = tmpvodDirection;
            mnCurPSpeed           = mnTmpPSpeed;

            SetPlayInterval(mnCurPSpeed);

            --nReqCnt;
            clearBuffer(ch);

            if (nReqCnt == 0 || reamainCmd >= nReqCnt)
            {
                nReqCmd = lib_Cmd.NONE;

                clearPos();

                if(m_bCheckMsg)
                {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgressiveMsg("", false);
                        }
                    });
                    m_bCheckMsg = false;
                }

                bSkipPos = true;
                bSkipAudio = true;
                bSkipVideo = false;
                onStopAudio();

                synchronized(StreamPauseFlag) {
                    StreamPauseFlag.isContinue = true;
                    StreamPauseFlag.notifyAll();
                }

                if(mbExternalPause == true)
                {
                    mbExternalPause = false;
                }

                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPlayCtrlBtn();
                    }
                });
            }

            if(mnCurPSpeed != 1)
                vodPlayMode        = lib_Cmd.FASTPLAY;
            else
                vodPlayMode        = lib_Cmd.NORMALPLAY;

            System.out.printf("=====CH[%d] recvRespVODTransCtrl_Ex\n", ch);
        }

        @Override
        public void recvRespRandomSearch(int ch)
        {
            if ( nReqCmd == lib_Cmd.RANDOMSEARCH ) --nReqCnt;
            clearBuffer(ch);

            if ( nReqCmd == lib_Cmd.NONE || (nReqCnt == 0 && nReqCmd == lib_Cmd.RANDOMSEARCH) )
            {
                nReqCmd = lib_Cmd.NONE;

                bSkipVideo = false;
                bSkipAudio = MultiScrView.mScrMode != lib_Scr_Mode.SCR1;

                clearPos();
                bSkipPos = false;

                synchronized(StreamPauseFlag) {
                    StreamPauseFlag.isContinue = true;
                    StreamPauseFlag.notifyAll();
                }

                if(mbExternalPause == true)
                {
                    mbExternalPause = false;
                }
            }
            System.out.printf("=====CH[%d] recvRespRandomSearch\n", ch);
        }

        @Override
        public void recvRespOpenCH(int ch, boolean ret) {
            if ( nReqCmd == lib_Cmd.CHOPEN ) --nReqCnt;


            clearBuffer(ch);

            if(!ret)
            {
                MultiScrView.clearScr(ch);
            }

            if ( nReqCmd == lib_Cmd.NONE || (nReqCnt == 0 && nReqCmd == lib_Cmd.CHOPEN) )
            {
                nReqCmd = lib_Cmd.NONE;

                bSkipVideo = false;
                clearPos();

                bSkipAudio = bSkipPos = MultiScrView.mScrMode != lib_Scr_Mode.SCR1;

                synchronized(StreamPauseFlag) {
                    StreamPauseFlag.isContinue = true;
                    StreamPauseFlag.notifyAll();
                }

                if(mbExternalPause == true)
                {
                    mbExternalPause = false;
                }

                mnCurPSpeed = 1;
                SetPlayInterval(mnCurPSpeed);
            }

            vodPlayMode = lib_Cmd.NORMALPLAY;
            vodDirection = lib_Play_Direction.FORWARD;

            m_bP2PConnect = paketSource.IsP2PConnect();

            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(nReqCnt == 0)
                    {
                        m_bCheckMsg = true;
                        checkUI();
                        nRelayCnt = -1;
                    }

                    if( mMonitorMode == lib_Play_Mode.VODMODE)
                    {
                        setPlayCtrlBtn();
                    }
                }
            });
        }

        @Override
        public void recvRespDeviceRegCheck(boolean regist, String userID)
        {
            char delimiter = '|';
            if (regist)
                curPushStatus = 1;
            else
                curPushStatus = 0;

            final int tokenCnt = AppMain.getCharNumber(userID, delimiter);

            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean bNotCurUser = false;

                    if (tokenCnt > 0) {
                        String[] token = userID.split("\\|");
                        if (tokenCnt > 1) {
                            // split drops trailing empty fields, so "a||" has no second token.
                            if (token.length < 2 || !token[1].equals(connInfo.userID))
                                bNotCurUser = true;
                        }
                        else if (tokenCnt == 1)
                        {
                            bNotCurUser = true;

                            String sID = "";
                            try {
                                sID = token[1];
                                bNotCurUser = false;
                            }
                            catch (Exception e) {}
                            if (!sID.isEmpty()) {
                                mbOldPushFW = true;
                            }
                        }
                    } else {
                        mbOldPushFW = true;
                    }

                    //notice
                    if (bNotCurUser)
                    {
                        try {
                            // Only one notice dialog is shown at a time; one closed without OK
                            // no longer counts, and the push state below is handled either way.
                            if (alertDialog == null || !alertDialog.isShowing()) {
                                alertDialogBuilder = new AlertDialog.Builder(Act_Monitor.this, R.style.MyAlertDlgStyle);
                                alertDialogBuilder.setCancelable(true);
                                alertDialog = alertDialogBuilder.setMessage(getString(R.string.txt_unsuitable_pushinfo))
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                paketSource.Detach_MyPhone(app.getDeviceID());
                                                alertDialog.dismiss();
                                                alertDialog = null;
                                                mbAutoDetach = true;
                                            }
                                        })
                                        .show();
                            }
                        } catch (Exception e) {
                        }
                    }

                    if(!mbPortFull)
                    {
                        setUI_PushNoti(true);

                        ((ToggleButton) findViewById(R.id.togg_setpush)).setChecked(curPushStatus > 0);
                    }

                    paketSource.requestSearchInfo();
                }
            });
        }

        @Override
        public void recvRespDeviceAttach(boolean bRet)
        {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    String sMsg = "";
                    if(bRet)
                    {
                        sMsg = getString(R.string.alert_success_push_attach);
                        curPushStatus = 1;
                    }
                    else
                    {
                        sMsg = getString(R.string.alert_fail_push_attach);
                    }

                    ((ToggleButton) findViewById(R.id.togg_setpush)).setChecked(curPushStatus > 0);
                    showToastMsg(sMsg);
                }
            });
        }

        @Override
        public void recvRespDeviceDetach(boolean bRet)
        {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    String sMsg = "";
                    if(bRet)
                    {
                        sMsg = getString(R.string.alert_success_push_detach);
                        curPushStatus = 0;
                    }
                    else
                    {
                        sMsg = getString(R.string.alert_fail_push_detach);
                    }

                    showToastMsg(sMsg);

                    if(mbAutoDetach)
                        mbAutoDetach = false;
                    ((ToggleButton) findViewById(R.id.togg_setpush)).setChecked( curPushStatus > 0 );
                }
            });
        }

        @Override
        public void recvRespDeviceDetachAll(boolean bRet)
        {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    String sMsg = "";
                    if(bRet)
                    {
                        sMsg = getString(R.string.alert_success_push_detach_all);
                        curPushStatus = 0;

                        if(findViewById(R.id.togg_setpush).getVisibility() == View.VISIBLE)
                            ((ToggleButton) findViewById(R.id.togg_setpush)).setChecked( curPushStatus > 0 );
                    }
                    else
                    {
                        sMsg = getString(R.string.alert_fail_push_detach_all);
                    }

                    showToastMsg(sMsg);
                }
            });
        }

        @Override
        public void recvRespRelayInfo(byte cnt, byte[] info)
        {
            nRelayCnt = cnt;
            relay_status = new boolean[cnt];
            for(int i=0; i<cnt; i++) {
                relay_status[i] = (info[i] & 0xFF) == 1 ? true : false;
                System.out.printf("RELAY ON/OFF=====CH[%d]\n", (int)(info[i]));
            }

            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    setRelayStatus(cnt > 0);
                }
            });
        }

        @Override
        public void recvRespRelaySet(boolean bRet)
        {
            mbWaitRelaySet = false;
        }

        @Override
        public void recvRecDate(boolean[] boolRecDay)
        {
            Arrays.fill(mCalendarRecDate, false);

            for (int iCnt = 0; iCnt < 31; iCnt++) {
                mCalendarRecDate[iCnt] = boolRecDay[iCnt];
            }
        }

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
	        if(nType ==1) {
				m_nFirstTime = nTime*100;

            	m_nFirstDate = paketSource.requestOldestRecDate();
            	
            	Calendar calen = Calendar.getInstance();
            	String strDate = String.format("%04d%02d%02d",
            			calen.get(Calendar.YEAR), calen.get(Calendar.MONTH)+1, calen.get(Calendar.DAY_OF_MONTH));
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

			if(m_nLatestDate == 0 && m_nLatestTime == 0) {
            	Calendar calen = Calendar.getInstance();
            	int nYear = calen.get(Calendar.YEAR);
            	int nMon  = calen.get(Calendar.MONTH) + 1;
            	int nDay  = calen.get(Calendar.DAY_OF_MONTH);
            	
            	int nHour  = calen.get(Calendar.HOUR_OF_DAY);
            	int nMin   = calen.get(Calendar.MINUTE);
            	int nSec   = calen.get(Calendar.SECOND);
            	
            	m_nLatestDate = nYear * 10000 + nMon * 100 + nDay;
            	m_nLatestTime = nHour * 10000 + nMin * 100 + nSec;            	
            }
			
			mReceivedRecinfo = true;

			Log.i("[ACT_MONITOR]", "### recvRespLastRecDateTime #### ST[" + m_nFirstDate + "/" + m_nFirstTime + "] / ET[" + m_nLatestDate + "/" + m_nLatestTime + "]");
		}

		@Override
		public void recvTalkback_OnOff(boolean bOn, int device) {
			mUIHandler.post(new Runnable() {

				@Override
				public void run() {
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
						
						View btnView = findViewById(R.id.live_func_talkback);
						btnView.setSelected(false);
					}
				}
				
			});	
		}

		@Override
		public void recvRemoteSet(final lib_remote_set remote_set) {
			showProgressiveMsg("", false);	
			
			if(remote_set != null) {
				if(remote_set._response_mode == 0) {
					mUIHandler.post(new Runnable() {
	
						@Override
						public void run() {
							Log.d("[ACT_MONITOR]", "### recvRemoteSet[GET]");
							
							Button btnGuardOn = (Button)findViewById(R.id.btn_guard_on);
							Button btnGuardOff = (Button)findViewById(R.id.btn_guard_off);
							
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

    private boolean m_bP2PConnect   = false;

    public boolean[] mCalendarRecDate;
    boolean mbAutoDetach;

	private boolean remoteSet_response_wait = false;

	private final Encoder_Listener mEncoderListener = new Encoder_Listener() {
		@Override
		public void onEncoded(byte[] pcm, int len) {
			// Queues each captured block for TwoWayAudioThread, which codes and sends it (8 kHz mono).
			if (twowayABuffer == null)
				return;
			AudioPacket packet = new AudioPacket();
			packet.data = pcm;
			packet.size = len;
			packet.samplingrate = 800;
			packet.audioChannel = 1;
			twowayABuffer.add(packet);
		}
	};
}

package kr.co.telviren.lib.Act_View;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import com.fnsys.mprms.lib.FNRelayServer;

import java.io.File;
import java.util.Vector;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.lib_Scr_Mode;
import kr.co.telviren.lib.source.PacketSource;

/**
 * Screen that shows several camera channels at once in live or playback mode, chosen by the
 * PLAYMODE extra, and receives touches on the video views.
 */
public class Act_Monitor extends ParentActivity implements View.OnTouchListener {
    TextView page_display;
    public String HEAD_SET_STATUS;
    public int global_interval;

    TextView TimeTable;

    /**
     * Static, so one relay object is created on the first P2P connection and shared by every later
     * instance of this screen.
     */
    public static FNRelayServer mRelay = null;

    private static Handler mMsgHandler = null;

    MultiScrView MultiScrView;
    private Vector<DecodeThread> decodingTask;

    private PacketSource paketSource = null;
    private int[] mScrCHMask = null;

    private boolean bUseAudio = false;

    private int camCount = 16;

    private AlertDialog alertDialog = null;
    private AlertDialog.Builder alertDialogBuilder = null;

    private Handler mUIHandler = new Handler();

    private GestureDetector gestureDetector = null;

    private AppMain app;

    private int mMonitorMode;
    private boolean bFullMode = false;

    private int m_pbLastDate = 0;
    private int m_pbLastTime = 0;
    private int dvrid = -1;

    lib_Scr_Mode prevScrMode = lib_Scr_Mode.SCR4;
    lib_Scr_Mode curScrMode = lib_Scr_Mode.SCR4;

    int prevFirstScrNo = -1;
    int prevFocusScrNo = -1;

    private lib_DeviceInfo connInfo;

    private Bitmap bmpCHLogo = null;

    private boolean bInstStatusSaved = false;

    public String[] mStrPosText = null;
    private boolean bUsePosDisp = false;

    private boolean bUseOriginalRatio = true;

    private int mnEventConn = 0;

    private boolean[] mbInternalPause = null;
    private int[] mnbufChkCnt = null;
    private boolean m_bCheckMsg = true;

    private int connecttype;
    private boolean bTrytoP2P;
    private String P2PUID;

    private boolean mbHD_On;
    private boolean mbUseIFrameView;
    private boolean mReceivedRecinfo;
    private boolean mbCaptureSaving;
    boolean mbPortFull;
    boolean mbChangeLayout;
    private boolean mb_user_RecStop;

    /**
     * Returns null when the URL has no extension or the extension has no known MIME type.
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

        // With a relay the stream is read from a local port opened by the relay, so the site
        // address becomes loopback and the port comes from the service started below.
        connInfo.siteIP = "127.0.0.1";


        switch (connInfo.p2pType) {
            case 1:
                connInfo.sitePort = mRelay.startService2(mRelay.mId, ID, 10000, false, 0);
                P2PUID = ID;
                // The flag flips on every call, so two P2P checks in a row leave it false.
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


        // 1 marks a relay connection and 0 a direct one; onCreate picks the timer interval from
        // this value.
        connecttype = 1;

    }

    /**
     * Replaces any earlier per-channel arrays, so every channel index must be below maxCh
     * afterwards; mnbufChkCnt starts at zero by Java default.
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

    public void hideStatusBar(boolean bFullScr) {
        if (bFullScr)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Default false keeps the screen on while watching; only an explicit USE_AUTO_SLEEP lets the
     * device sleep.
     */
    public void setAutoSleep() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean sleep = pref.getBoolean("USE_AUTO_SLEEP", false);

        if (sleep)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Boolean orgRatio = false;

        int prevScrNum = 0;
        // Records whether the screen is being rebuilt from saved state rather than opened fresh.
        if (savedInstanceState != null)
            bInstStatusSaved = true;
        else
            bInstStatusSaved = false;

        app = (AppMain) getApplication();
        app.openDB();
        app.db.readDB();
        Intent intent = getIntent();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager wm = (WindowManager) getWindowManager();
        int displayWidth = 352, displayHeight = 240;

        int min = Math.min(displayWidth, displayHeight);
        int sampleSize = min;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inSampleSize = sampleSize;
        options.inDither = false;

        bFullMode = false;

        bmpCHLogo = BitmapFactory.decodeResource(getResources(), R.drawable.h_logo);

        if (wm == null)
            return;

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        bUseAudio = pref.getBoolean("USE_AUDIO", false);
        bUsePosDisp = pref.getBoolean("USE_POS_DISPLAY", false);
        bUseOriginalRatio = false;
        mbUseIFrameView = pref.getBoolean("USE_I_FRAME_VIEW", false);
        mbHD_On = pref.getBoolean("USE_HIQ", false);

        mbPortFull = pref.getBoolean("PORT_FULL_MODE", false);

        // PORT_FULL_MODE forces the portrait layout and locks portrait even when opened in
        // landscape, and full-screen mode is then never used; only the plain landscape layout
        // starts in full-screen mode.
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

        if (savedInstanceState == null) {
            mMonitorMode = intent.getIntExtra("PLAYMODE", lib_Play_Mode.LIVEMODE);
            m_pbLastDate = intent.getIntExtra("PBDATE", 0);
            m_pbLastTime = intent.getIntExtra("PBTIME", 0);
            mnEventConn = intent.getIntExtra("EVENTCONNECT", 0);

            // Screen count used when the caller sends no PREV_SCR_MODE: 4 normally, 2 in portrait
            // full mode. A count not listed below leaves both modes at their SCR4 field value.
            int nTempFullVal = 4;
            if (mbPortFull)
                nTempFullVal = 2;

            prevScrNum = intent.getIntExtra("PREV_SCR_MODE", nTempFullVal);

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

            // The first visible channel and the focused channel both start at the same PREV_CH
            // value.
            prevFirstScrNo = intent.getIntExtra("PREV_CH", 0);
            prevFocusScrNo = intent.getIntExtra("PREV_CH", 0);
        } else {
            mMonitorMode = savedInstanceState.getInt("PLAYMODE", lib_Play_Mode.LIVEMODE);
            m_pbLastDate = savedInstanceState.getInt("PBDATE", 0);
            m_pbLastTime = savedInstanceState.getInt("PBTIME", 0);
            mnEventConn = savedInstanceState.getInt("EVENTCONNECT", 0);
            // Only the mode to return to is restored; curScrMode keeps its SCR4 field value, and
            // the view is rebuilt with the saved mode in both positions.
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

        // Event connections of type 1 or 2 always open the single-channel view on PREV_CH, with
        // four screens as the mode to go back to. This overrides both the intent layout and the
        // saved state, and PREV_CH is read from the intent even after a restore.
        if (mnEventConn == 1) {
            prevScrMode = lib_Scr_Mode.SCR4;
            curScrMode = lib_Scr_Mode.SCR1;

            prevFirstScrNo = intent.getIntExtra("PREV_CH", 0);
            prevFocusScrNo = intent.getIntExtra("PREV_CH", 0);
            MultiScrView.InitMultiView(curScrMode, prevScrMode, intent.getIntExtra("PREV_CH", 0),
                    intent.getIntExtra("PREV_CH", 0));

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait the header button is switched to the back-style image and label for
                // event connections.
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

        // Five POS text lines start as empty strings, so the display never reads a null entry.
        mStrPosText = new String[5];
        for (int i = 0; i < 5; i++)
            mStrPosText[i] = "";

        initUI();
        if (!mbPortFull)
            setUI_PushNoti(true);

        dvrid = intent.getIntExtra("DVRID", 0);

        // Any failure to look up the site leaves connInfo unset, which the check below handles.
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
        // An event connection without site information only shows a message and sets up nothing
        // else; other connections without site information continue without connecting.
        if (((mnEventConn == 1) || (mnEventConn == 2)) && (connInfo == null)) {
            executeReminder(getString(R.string.msg_not_found_site_info), true);
        } else {
            gestureDetector = new GestureDetector(Act_Monitor.this, new SimpleGestureListener());

            // Digital zoom is only enabled in the single-screen layout.
            if (getScrModeNum(MultiScrView.mScrMode) == 1) {
                SetDZoom(true);
            } else {
                SetDZoom(false);
            }

            if (connInfo != null) {
                // checkP2P must run before connect because it may move the address to the local
                // relay port. connect is passed true only on a fresh start, not on a restore.
                checkP2P(connInfo.siteIP);
                connect((savedInstanceState == null));
            }
            // The relay and direct connections each use their own timer interval.
            if (connecttype == 1) {
                global_interval = 31;
            } else {
                global_interval = 32;
            }

            TimerMethod();
            TimerCheck_Method();

            setFullScrMode(bFullMode);

            checkUI();

            // Assumes the view holds at least camCount (16) channel views.
            for (int i = 0; i < camCount; i++) {
                MultiScrView.mView[i].setFirstData(true);
            }
            TimeTable = (TextView) (TextView) findViewById(R.id.Txt_GlobalTime);
            TimeTable.setTextColor(Color.rgb(230, 230, 230));

            page_display = (TextView) (TextView) findViewById(R.id.page_display);
            mReceivedRecinfo = false;

            // Static and replaced on every onCreate, so messages reach only the newest instance.
            // Codes: 10000 capture result, 60000 recording saved, 20000 resume a decoder, 30000 no
            // data, 40000 reopen playback, 50000 layout change.
            mMsgHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 10000) {
                        // result of a screen capture
                        String result = (String) msg.obj;
                        String strShowMsg = null;
                        // Both the EMPTY_IMAGE marker and an empty path count as a failed capture;
                        // arg1 is the channel number shown in the message.
                        if (result.equals("EMPTY_IMAGE")) {
                            strShowMsg = getString(R.string.bt_live_scr_capture) + "(FAIL)";
                        } else {
                            if (result.length() > 0) {
                                strShowMsg = "[" + getString(R.string.txt_capture_ch) + (msg.arg1) + "]"
                                        + getString(R.string.bt_live_scr_capture) + "(OK)\n" + result;
                                addVideoToGallery(getApplicationContext(), result, "", "", 0);
                            } else {
                                strShowMsg = getString(R.string.bt_live_scr_capture) + "(FAIL)";
                            }
                        }
                        showToastMsg(strShowMsg);
                        // Cleared on success and on failure, so the next capture can start.
                        mbCaptureSaving = false;
                    } else if (msg.what == 60000) {
                        // a recording file has been written
                        final String fullpath = (String) msg.obj;
                        // A stop made by the user offers to open the file; any other stop only
                        // shows a toast with the path.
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
                                                alertDialog.dismiss();
                                                alertDialog = null;
                                                Intent it = new Intent(android.content.Intent.ACTION_VIEW);
                                                // Needed because the viewer is started from the
                                                // application context rather than from this
                                                // activity.
                                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                File newFile = new File(fullpath);
                                                Uri contentUri = null;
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
                                                alertDialog.dismiss();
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
                        // arg1 is the index of the channel's decoder in decodingTask.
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

                        DecodeThread task = decodingTask.get(msg.arg1);
                        // Only a paused decoder is resumed and marked as having no data, and its
                        // recording is stopped.
                        if (task.isPaused()) {
                            task.onResume();
                            task.mIsNodata = true;
                            if (task.IsRec()) {
                                onRecordingStop();
                            }
                        }
                    } else if (msg.what == 40000) {
                        // The progress message is posted to the UI handler while the buffers are
                        // cleared right away.
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgressiveMsg("Wait a moment!", true);
                                m_bCheckMsg = true;
                            }
                        });
                        // Buffers are cleared before reopening so old frames are not shown after
                        // the jump to the last playback date and time.
                        clearBufferAll();
                        openCH(m_pbLastDate, m_pbLastTime);
                    }
                    else if (msg.what == 50000) {
                        // the screen layout has changed
                        if (!mbChangeLayout)
                            return;
                        clearBufferAll();
                        setScrMode(MultiScrView.mScrMode, true, true, true);
                        // Cleared after applying, so repeated layout messages do nothing until the
                        // flag is set again.
                        mbChangeLayout = false;
                    }

                }
            };
            mMsgHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        // A selected button means that guard state is already active, so no request is sent.
        if (id == R.id.btn_guard_on) {
            if (findViewById(id).isSelected())
                return;

            // The command is the stored status header followed by one GUARD_SENS line; it is sent
            // only when a packet source exists.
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
}

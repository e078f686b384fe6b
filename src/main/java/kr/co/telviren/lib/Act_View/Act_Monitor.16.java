package kr.co.telviren.lib.Act_View;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ToggleButton;
import java.util.Arrays;
import java.util.Vector;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_Cmd;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Play_Direction;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.lib_Scr_Mode;
import kr.co.telviren.lib.lib_Stream_Pause_Flag;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;

/**
 * Activity for live and VOD monitoring. Playback commands are sent to the PacketSource, and the
 * device's answers arrive in SourceCallback, which updates the state kept here.
 */
public class Act_Monitor extends ParentActivity implements View.OnTouchListener
{
    MultiScrView MultiScrView;

    private boolean bSkipAudio  = false;
    private boolean bSkipVideo  = true;

    private PacketSource paketSource  = null;

    private AlertDialog alertDialog = null;
    private AlertDialog.Builder alertDialogBuilder = null;

    private Handler mUIHandler = new Handler();

    private lib_Stream_Pause_Flag StreamPauseFlag   = new lib_Stream_Pause_Flag();

    private int mnCurPSpeed            = 1;
    private int mnTmpPSpeed            = 1;

    private int vodDirection        = lib_Play_Direction.FORWARD;
    private int tmpvodDirection     = lib_Play_Direction.FORWARD;
    private int vodPlayMode         = lib_Cmd.NORMALPLAY;
    private int nReqCnt             = 0;
    private int nReqCmd             = lib_Cmd.NONE;
    private boolean m_bP2PConnect   = false;

    private int mMonitorMode;
    private AppMain app;
    private lib_DeviceInfo connInfo;
    private boolean bSkipPos = true;

    public boolean mbExternalPause = false;

    private boolean m_bCheckMsg = true;

    private int  curPushStatus = 0; //0 : off, 1 : on

    private boolean[] relay_status;
    private int nRelayCnt;

    public boolean[] mCalendarRecDate;

    private boolean mbWaitRelaySet;

    boolean mbPortFull;
    boolean mbAutoDetach;
    boolean mbOldPushFW;

    /**
     * Handles PacketSource responses. All view and dialog work is posted to mUIHandler, so these
     * methods only set fields and wake the stream threads.
     */
    public class SourceCallback implements PacketSource_Listener
    {
        @Override
        public void recvRespPlayFast(int ch)
        {
            // Requested direction and speed are held in the tmp fields and only take effect once
            // the device answers.
            vodDirection           = tmpvodDirection;
            mnCurPSpeed           = mnTmpPSpeed;

            SetPlayInterval(mnCurPSpeed);

            // Only a response to the command in flight counts. With 4 channels sent FASTPLAY,
            // nReqCnt goes 4 to 0, and only the fourth response resumes the streams.
            if ( nReqCmd == lib_Cmd.FASTPLAY) --nReqCnt;

            // Buffered data for this channel is dropped on every response, even before the whole
            // batch has answered.
            clearBuffer(ch);

            if ( nReqCmd == lib_Cmd.NONE || (nReqCnt == 0 && nReqCmd == lib_Cmd.FASTPLAY ) )
            {
                nReqCmd = lib_Cmd.NONE;

                // During fast play, position updates and audio are switched off until another mode
                // turns them back on.
                clearPos();
                bSkipPos = true;

                bSkipAudio = true;
                onStopAudio();

                // notifyAll must be called while holding StreamPauseFlag's monitor. Threads
                // waiting on isContinue resume only after the last pending response.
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

            // The _Ex responses decrement nReqCnt on every call, with no command check. The batch
            // is done when nothing is left, or when the device's reamainCmd already covers what is
            // pending. For example, 3 pending becomes 2 after this call, and reamainCmd 2 finishes
            // the batch now.
            if (nReqCnt == 0 || reamainCmd >= nReqCnt)
            {
                nReqCmd = lib_Cmd.NONE;

                bSkipVideo = false;
                // Audio plays only in single-screen mode.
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

                // The progress message is hidden once per channel-open cycle. recvRespOpenCH sets
                // m_bCheckMsg again when its batch completes.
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

            // Any committed speed other than 1 counts as FASTPLAY.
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

            // A failed open blanks that channel's screen. The pending count still drops, so the
            // batch can complete.
            if(!ret)
            {
                MultiScrView.clearScr(ch);
            }

            if ( nReqCmd == lib_Cmd.NONE || (nReqCnt == 0 && nReqCmd == lib_Cmd.CHOPEN) )
            {
                nReqCmd = lib_Cmd.NONE;

                bSkipVideo = false;
                clearPos();

                // In multi-screen mode, both audio and position updates stay skipped.
                bSkipAudio = bSkipPos = MultiScrView.mScrMode != lib_Scr_Mode.SCR1;

                synchronized(StreamPauseFlag) {
                    StreamPauseFlag.isContinue = true;
                    StreamPauseFlag.notifyAll();
                }

                if(mbExternalPause == true)
                {
                    mbExternalPause = false;
                }

                // Opening channels always resets playback to normal forward play at speed 1.
                mnCurPSpeed = 1;
                SetPlayInterval(mnCurPSpeed);
            }

            vodPlayMode = lib_Cmd.NORMALPLAY;
            vodDirection = lib_Play_Direction.FORWARD;

            m_bP2PConnect = paketSource.IsP2PConnect();

            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // nReqCnt is read again here, on the UI thread. UI checks run only once every
                    // open has answered. nRelayCnt stays -1 until recvRespRelayInfo sets it.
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

            // userID is split on '|', and the second field is compared with the connected user.
            final int tokenCnt = AppMain.getCharNumber(userID, delimiter);

            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean bNotCurUser = false;

                    if (tokenCnt > 0) {
                        String[] token = userID.split("\\|");
                        if (tokenCnt > 1) {
                            if (!token[1].equals(connInfo.userID))
                                bNotCurUser = true;
                        }
                        else if (tokenCnt == 1)
                        {
                            bNotCurUser = true;

                            String sID = "";
                            try {
                                // String.split drops trailing empty fields. "abc|" gives one
                                // token, so token[1] throws and bNotCurUser stays true. "abc|x"
                                // gives "x", which marks the old push format instead.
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
                            // Only one notice dialog is shown at a time. alertDialog is cleared
                            // again only by the OK button.
                            if (alertDialog != null)
                                return;
                            alertDialogBuilder = new AlertDialog.Builder(Act_Monitor.this, R.style.MyAlertDlgStyle);
                            alertDialogBuilder.setCancelable(true);
                            alertDialog = alertDialogBuilder.setMessage(getString(R.string.txt_unsuitable_pushinfo))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // OK detaches this phone from push. mbAutoDetach marks
                                            // that this detach came from the notice rather than
                                            // the toggle.
                                            paketSource.Detach_MyPhone(app.getDeviceID());
                                            alertDialog.dismiss();
                                            alertDialog = null;
                                            mbAutoDetach = true;
                                        }
                                    })
                                    .show();
                        } catch (Exception e) {
                        }
                    }

                    // When mbPortFull is set, the push controls are left untouched.
                    if(!mbPortFull)
                    {
                        setUI_PushNoti(true);

                        ((ToggleButton) findViewById(R.id.togg_setpush)).setChecked(curPushStatus > 0);
                    }

                    // The search info request is sent only after the push state has been handled.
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
                        // On failure, curPushStatus keeps its old value, so the toggle snaps back
                        // to the previous state.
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

                        // The toggle is only updated while it is shown.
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
                // Only a byte equal to 1 means on; every other value means off. info must hold at
                // least cnt bytes.
                relay_status[i] = (info[i] & 0xFF) == 1 ? true : false;
                System.out.printf("RELAY ON/OFF=====CH[%d]\n", (int)(info[i]));
            }

            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    setRelayStatus(true);
                }
            });
        }

        @Override
        public void recvRespRelaySet(boolean bRet)
        {
            // The wait flag is cleared whether the set succeeded or failed.
            mbWaitRelaySet = false;
        }

        @Override
        public void recvRecDate(boolean[] boolRecDay)
        {
            Arrays.fill(mCalendarRecDate, false);

            // Always copies exactly 31 days, so both arrays must have at least 31 entries. Unset
            // days are cleared first.
            for (int iCnt = 0; iCnt < 31; iCnt++) {
                mCalendarRecDate[iCnt] = boolRecDay[iCnt];
            }

            Vector<boolean[]> vecRecDate = new Vector<>();
            vecRecDate.add(mCalendarRecDate);
        }
    }
}

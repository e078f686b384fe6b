package kr.co.telviren.lib.Act_View;

import android.content.res.Resources;
import android.media.AudioTrack;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Play_Direction;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.lib_Scr_Mode;
import kr.co.telviren.lib.source.PacketSource;

public class Act_Monitor extends ParentActivity implements
        View.OnTouchListener
{
    MultiScrView MultiScrView;    // Display class

    private lib_DeviceInfo connInfo;
    private int mMonitorMode;
    private PacketSource paketSource = null;
    private int connecttype;

    // decoding threads
    private Vector<DecodeThread> decodingTask;

    byte[] mAudioData  = null;

    private boolean bSkipAudio = false;
    private boolean bPlayAudio = false;

    // video vars
    private int camCount       = 16;
    private int reqPTZCmd      = -1;

    // pinch&arrow vars
    private boolean bPinchMode = false;
    private int nPinchDist     = 0;
    private int nWaitPinch     = 0;


    private int mnCurPSpeed = 1;                       // current play speed
    private int vodDirection = lib_Play_Direction.FORWARD;
    private int nDnScrId = -1;
    private int nUpScrId = -1;
    boolean mbPortFull;                                //verticle full view status


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            // In PTZ mode one finger vibrates on press and sends a command on release. Two fingers
            // form a pinch whose direction picks the command.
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

                        int nDn = MultiScrView.mView[MultiScrView.mFocusScrNo].getID();
                        // On release the last command is sent offset by 100, e.g. 109 becomes 209.
                        paketSource.requestPTZ(reqPTZCmd + 100, nDn);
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
                            // Only every sixth move is checked. The distance is always compared
                            // with the one at pinch start: wider sends 109, narrower 110.
                            nWaitPinch++;
                            if (nWaitPinch > 5)
                            {
                                nWaitPinch = 0;
                                if (getDistance(event) > nPinchDist)
                                {
                                    reqPTZCmd = 109;
                                    int nDn = MultiScrView.mFocusScrNo;
                                    paketSource.requestPTZ(reqPTZCmd, nDn);
                                }
                                else
                                {
                                    reqPTZCmd = 110;
                                    int nDn = MultiScrView.mFocusScrNo;
                                    paketSource.requestPTZ(reqPTZCmd, nDn);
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
                        // In VOD mode a press shows the play controls for 5 s in portrait full
                        // view and the speed text for 1 s. A control already visible only has its
                        // hide timer restarted.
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
                                    // Speed n gives 2^(n-1), negative speeds give the negated
                                    // value, and 0 shows the pause text. Example: 3 gives 4, -2
                                    // gives -2.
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
                        // In portrait full view focus follows the release point. Otherwise it
                        // moves only when press and release land on the same screen.
                        if(mbPortFull) {
                            // Screens numbered chMax or higher are not channels; releasing on one
                            // leaves focus alone and skips the long-press release.
                            if (nUpScrId >= connInfo.chMax){
                                bOutOfCh = true;
                            }
                            else
                                MultiScrView.changeFocus(x,y);
                        }
                        else{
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
                        // The long-press play control is released only in single-screen mode.
                        if (mbPlayLongPress == true && MultiScrView.mScrMode == lib_Scr_Mode.SCR1)
                        {
                            LongPressPlayCtrl(false, true);
                            mbPlayLongPress = false;
                        }
                    }
                }
            }
            // Every event still reaches the gesture detector. Returning false leaves the event
            // unconsumed.
            gestureDetector.onTouchEvent(event);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean bPTZMode = false;

    private float arrowX, arrowY;

    private GestureDetector gestureDetector = null;

    private boolean mbPlayLongPress;

    /**
     * Pixel distance between the first two pointers; each delta is truncated to int before
     * squaring, e.g. dx 30.7 and dy 40.2 give 30 and 40, so 50. The caller must ensure at least
     * two pointers.
     */
    private int getDistance(MotionEvent event) {
        int dx = (int) (event.getX(0) - event.getX(1));
        int dy = (int) (event.getY(0) - event.getY(1));
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Bit j of the result, with the same bit flagged in mScrCHMask, marks a channel whose view is
     * shown. An int holds bits 0 to 31.
     */
    private int getOpenCHMask() {
        int ch = 0;
        try {
            if (MultiScrView == null)
                return 0;

            int firstScr = MultiScrView.mFirstScrNo;
            int chMax = connInfo.chMax;
            int scrMode = getScrModeNum(MultiScrView.mScrMode);

            // The loop end is firstScr plus the screen count, capped at camCount. When camCount
            // exceeds chMax the end is chMax instead.
            int nLastIndex = firstScr + scrMode;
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
                    if (!(connInfo.cameraExist[j])
                            || !(connInfo.recording[j])
                            || (connInfo.lockPermit[j]))
                    {
                        // Skipped channels still advance nOrderIdx, so view positions stay in step
                        // with j, wrapping to 0 at camCount.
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
            // An exception here returns the bits gathered so far.
            e.printStackTrace();
        }
        return ch;
    }

    /**
     * An interrupt ends the wait early and is otherwise ignored.
     */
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

    private int[] mScrCHMask = null;

    AudioTrack mAudioTrack = null;
    long mIdAudio = 0;

    private boolean mbAudioTrackInit = true;

    private void Audio_Pause()
    {
        // Flushing before pausing drops queued samples so they do not play on resume. bSkipAudio
        // is set even without a track.
        try {
            if (mAudioTrack != null)
            {
                mAudioTrack.flush();
                mAudioTrack.pause();
            }

            bSkipAudio = true;

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void onStopAudio()
    {
        // Does nothing unless audio was started. Stop, flush and release run in that order, and
        // the field is cleared so the released track is not reused.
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
                // bSkipAudio, set by Audio_Pause, stops the loop between chunks.
                if ( bSkipAudio){
                    return;
                }
                int n = playAudio(pData, presize);

                if ( bSkipAudio){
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
     * Returns the bytes written or an AudioTrack error code, and 0 when there is no track. A track
     * found not playing is stopped, flushed and restarted.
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

    private long globalTime = 0;
    private long mInterval = 33;
    public int global_interval;

    private Timer timer = new Timer();
    private TimerTask mTimer, mTTaskCheck;


    /**
     * Each tick moves the shared clock globalTime toward the current time of the ready decoders by
     * mInterval ms, 33 by default. A TimerTask cannot be scheduled twice, so a fresh one is built
     * on every call.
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

                    Vector<DecodeThread> localVector = Act_Monitor.this.decodingTask;
                    if (localVector != null)
                    {
                        for (int ch = 0; ch < Act_Monitor.this.decodingTask.size(); ch++)
                        {
                            DecodeThread dec = (DecodeThread) Act_Monitor.this.decodingTask.get(ch);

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
                                            // Going forward the clock follows the earliest ready
                                            // decoder; in reverse it follows the latest. A value
                                            // of 0 in lFirstT means unset, so a decoder time of
                                            // exactly 0 is not kept as the bound.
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
                                        Thread.sleep(0L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    lT = lFirstT;

                    // With no decoder ready the clock is left untouched for this tick.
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
                                // With connecttype above 0 in live mode, a lag of 2 s or more
                                // snaps the clock straight to the decoders.
                                if (globalTime - lT <= -2 * 1000)
                                    globalTime = lT;
                            }

                            // A lag of 10 s or more freezes the clock. Only after 34 such ticks
                            // (nTry > 33) does it jump to lT, 300 ms earlier when connecttype is
                            // 0.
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

                            // Integer division: mInterval 33 or 50 gives a 1000 ms limit, 66 gives
                            // 2000. When the clock is further ahead than that it is pulled back to
                            // lT + 66 instead of advancing.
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
                            // In reverse the clock runs backward. If the decoders are ahead by
                            // more than the limit (2000 ms at mInterval 33 with connecttype above
                            // 0, else 1000), it resets to just past lT.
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
                                // Being 10 s or more ahead is tolerated for 33 ticks; on the 34th
                                // the clock jumps to lT plus 2000 or 500 ms.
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
                        // With connecttype 0 in live mode the clock always advances, snapping
                        // forward first when it lags by over 1 s.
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
        // Timer.schedule throws IllegalArgumentException unless global_interval is positive. The
        // tick period is global_interval, while each step of the clock is mInterval.
        timer.schedule(mTimer, 0, global_interval);
    }

    /**
     * Only the tasks are cancelled; the Timer stays usable for the next TimerMethod call.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTTaskCheck != null) {
            mTTaskCheck.cancel();
        }
    }

}

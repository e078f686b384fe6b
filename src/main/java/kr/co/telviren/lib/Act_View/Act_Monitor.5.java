package kr.co.telviren.lib.Act_View;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_Cmd;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Play_Direction;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.lib_Result_Code;
import kr.co.telviren.lib.lib_Scr_Mode;
import kr.co.telviren.lib.lib_Stream_Pause_Flag;
import kr.co.telviren.lib.source.PacketSource;

public class Act_Monitor extends ParentActivity implements View.OnTouchListener {

	MultiScrView MultiScrView;
	private lib_DeviceInfo connInfo;
	private Vector<DecodeThread> decodingTask;
	private int mMonitorMode;
	private PacketSource paketSource = null;
	private int[] mScrCHMask = null;
	private boolean bSkipAudio = false;
	private int camCount = 16;
	private AlertDialog alertDialog = null;
	private AlertDialog.Builder alertDialogBuilder = null;
	private Handler mUIHandler = new Handler();
	private lib_Stream_Pause_Flag StreamPauseFlag = new lib_Stream_Pause_Flag();
	private boolean bSkipVideo = true;
	private int m_pbLastDate = 0;
	private int m_pbLastTime = 0;
	private int m_pbUnitTime = 0;
	private int vodDirection = lib_Play_Direction.FORWARD;
	lib_Scr_Mode prevScrMode = lib_Scr_Mode.SCR4;
	lib_Scr_Mode curScrMode = lib_Scr_Mode.SCR4;
	int prevFirstScrNo = -1;
	int prevFocusScrNo = -1;
	private int nReqCnt = 0;
	private int nReqCmd = lib_Cmd.NONE;
	public String[] mStrPosText = null;
	private int nPosDataCnt = 0;
	private boolean bPosChanged = false;
	private boolean bSkipPos = true;
	private boolean bUseOriginalRatio = true;
	private long globalTime = 0L;
	private long prevGlobalTime = 0L;
	private boolean m_bCheckDirection = false;
	private boolean m_bCheckMsg = true;
	private boolean m_bFastPlay = false;
	TextView TimeTable;
	TextView page_display;
	private boolean mbHD_On;
	boolean[] mbDataRecved;
	boolean mbPortFull;
	private boolean mbPuaseContinue_Ex;
	private boolean mbRecording;

	public static int retriveVideoDurationMs(String path) {
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// Returns 0 when the file has no duration metadata. Any failure is rethrown unchecked.
			int durationMs = duration != null ? Integer.parseInt(duration) : 0;
			retriever.release();
			return durationMs;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	public static String getDate(long millis, String pattern) {
		// Uses the default locale and time zone, with a new formatter on each call.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return format.format(calendar.getTime());
	}

	// 2000-12-31 23:59:59 (local time)
	public static long getMinGT() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 2000);
		calendar.set(Calendar.MONTH, 11);
		calendar.set(Calendar.DAY_OF_MONTH, 31);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		// Milliseconds come from the current time, since they are not set.
		return calendar.getTimeInMillis();
	}

	// normalizes an HHMMSS value on the last playback date and returns it as HHMMSS
	public int getTimeInt(long time) {
		Calendar calendar = Calendar.getInstance();
		// Cleared so no field, milliseconds included, carries over from the current time.
		calendar.clear();
		int lastDate = this.m_pbLastDate;
		int year = lastDate / 10000;
		int month = lastDate % 10000 / 100;
		int day = lastDate % 10000 % 100;
		int hour = (int) time / 10000;
		int minSec = (int) (time % 10000L);
		// Calendar is lenient, so an overflowing time rolls over: 125960 becomes 13:00:00 and
		// returns 130000, and 240000 returns 0 on the next day. Only the HHMMSS part is returned,
		// so any date carry is lost.
		calendar.set(year, month - 1, day, hour, minSec / 100, minSec % 100);
		return calendar.get(Calendar.HOUR_OF_DAY) * 10000 + calendar.get(Calendar.MINUTE) * 100 + calendar.get(Calendar.SECOND);
	}

	public void setScrMode(lib_Scr_Mode curScrMode, boolean bScrFlag, boolean bScrFlag2, boolean bReopenCH) {
		// Recording is stopped unless the channels are being reopened.
		if (mbRecording && !bReopenCH) {
			onRecordingStop();
		}
		try {
			synchronized (MultiScrView) {
				// Single-screen mode needs a focused channel in [0, chMax), otherwise nothing
				// changes, not even the recording.
				if (MultiScrView.mFocusScrNo < 0 && curScrMode == lib_Scr_Mode.SCR1) {
					return;
				}
				if (MultiScrView.mFocusScrNo >= connInfo.chMax && curScrMode == lib_Scr_Mode.SCR1) {
					return;
				}
				clearPos();
				if (bReopenCH && mMonitorMode == lib_Play_Mode.VODMODE) {
					// A full clear is done only when switching to or from single-screen mode.
					if (curScrMode != lib_Scr_Mode.SCR1 && prevScrMode != lib_Scr_Mode.SCR1) {
						MultiScrView.clearScr(false);
					} else {
						MultiScrView.clearScr(true);
					}
				}
				MultiScrView.setScrMode(curScrMode, bScrFlag, bScrFlag2);
				if (prevScrMode != curScrMode) {
					// Takes the mode the view actually applied, which may differ from the
					// requested one. mPrevScrMode keeps only multi-screen modes.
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
				// Position text is processed only in single-screen mode.
				bSkipPos = curScrMode != lib_Scr_Mode.SCR1;
			}
			if (!mbPortFull) {
				setScrPageDisplay(getScrModeNum(curScrMode));
			}
			this.curScrMode = curScrMode;
			SetDZoom(false);
			if (this.curScrMode == lib_Scr_Mode.SCR1) {
				MultiScrView.setOrg_ratio(bUseOriginalRatio);
			} else {
				MultiScrView.setOrg_ratio(false);
			}
		} catch (Throwable e) {}
	}

	private void setScrPageDisplay(int scrCount) {
		// With mFirstScrNo 4, scrCount 4 and chMax 16 the text reads "[5~8] /16" after the channel
		// label. With one screen it shows just "5".
		String range = scrCount == 1 ? String.format("%d", Integer.valueOf(MultiScrView.mFirstScrNo + 1))
				: String.format("[%d~%d]", Integer.valueOf(MultiScrView.mFirstScrNo + 1),
				Integer.valueOf(MultiScrView.mFirstScrNo + scrCount));
		String text = String.format("%s %s /%d", getString(R.string.txt_display_ch), range, Integer.valueOf(connInfo.chMax));
		page_display.setText(text);
		page_display.postInvalidate();
	}

	// date: YYYYMMDD, time: HHMMSS
	protected void openCH(int date, int time) {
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
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month - 1);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				// Seconds in time are dropped: 134512 gives 13:45:00. Milliseconds stay those of
				// the current time, since the calendar is not cleared.
				calendar.set(Calendar.SECOND, 0);
				globalTime = calendar.getTimeInMillis();
				prevGlobalTime = 0L;
			}
			m_bCheckDirection = true;
			int nSyncMode;
			// Multi-sync VOD uses the _Ex close and open requests. The pause-continue request is
			// sent only once while mbPuaseContinue_Ex stays true.
			if (paketSource.IsVODMultiSync() && this.mMonitorMode == lib_Play_Mode.VODMODE) {
				nSyncMode = 1;
			} else {
				nSyncMode = 0;
			}
			// close the channels that are currently open
			int[] closeMask = new int[camCount];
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
			if ((mbPortFull ? getOpenCHMask_Vert() : getOpenCHMask()) != 0) {
				nReqCnt = openCHNum(mScrCHMask);
				nReqCmd = lib_Cmd.CHOPEN;
				if (this.mMonitorMode == lib_Play_Mode.LIVEMODE) {
					streamType = 10;
				}
				// A base of 11 (VOD) or 10 (live) drops by 10 when the source lacks dual stream
				// for this mode, or when HD is on with fewer than 2 screens. The result is one of
				// 0, 1, 10 or 11.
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
				// After the open request each decoder is marked as expecting data and paused.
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
				// No channel to open, so the progress message is hidden instead of waiting for
				// data.
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						showProgressiveMsg("", false);
						m_bCheckMsg = false;
					}
				});
			}
			Arrays.fill(mbDataRecved, false);
			// Views are changed only through the UI handler.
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

	public void executeReminder(String msg, Boolean _needFinish) {
		try {
			// Only one dialog is shown at a time. Messages that arrive while it is open are
			// dropped.
			if (alertDialog != null) {
				return;
			}
			(alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDlgStyle)).setCancelable(true);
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
					// Reset so the next reminder can be shown.
					alertDialog.dismiss();
					alertDialog = null;
				}
			}).show();
		} catch (Exception e) {}
	}

	public void clearPos() {
		int i = 0;
		try {
			// Only the first 5 entries are cleared. Null entries stay null, and a null array is
			// caught and logged.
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
		// Order matters here: video is skipped and buffers cleared, then paused stream waiters are
		// woken. Only then is the mask rebuilt and continue requested, before the screen mode
		// change reopens the channels.
		bSkipVideo = true;
		clearBufferAll();
		synchronized (StreamPauseFlag) {
			StreamPauseFlag.isContinue = true;
			StreamPauseFlag.notifyAll();
		}
		// The return value is ignored. The call runs before requestPauseContinue, which receives
		// mScrCHMask.
		getOpenCHMask();
		paketSource.requestPauseContinue(mScrCHMask, true);
		setScrMode(lib_Scr_Mode.SCR1, true, false, true);
		checkUI();
	}

	public void onClickMode2(View view) {
		// Modes 2 and 8 skip checkScrMode and checkUI and build the mask with getOpenCHMask_Vert.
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
}

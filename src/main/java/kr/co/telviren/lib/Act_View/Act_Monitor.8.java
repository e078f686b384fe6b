package kr.co.telviren.lib.Act_View;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Vector;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Play_Direction;
import kr.co.telviren.lib.lib_Stream_Pause_Flag;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.VideoPacket;

public class Act_Monitor extends ParentActivity implements View.OnTouchListener{

	ListView lvPreset;
	private PresetListViewAdapter adapter;
	ArrayList<String> PresetList;

	View prev_view;

	private int curPosition;
	private int DURATION;

	Handler fadeOut_PlayCtrlHandler;
	Handler fadeOut_txtSpdHandler;
	Handler fadeOut_txtRecHandler;
	boolean bRunFade_PlayCtrl;
	boolean bRunFade_txtSpdCtrl;
	boolean bRunFade_txtRecCtrl;

	public boolean mbstepforward;
	public boolean mbstepbackward;
	
	private boolean mbPuaseContinue_Ex;
	private boolean BtnClicked_30 = false;
	private boolean BtnClicked_PN = false;

	MultiScrView MultiScrView;

	private boolean bFullMode = false;
	private boolean bDZoomMode = false;

	private lib_DeviceInfo connInfo;
	private Vector<Vector<VideoPacket>> vFrameBuffer;
	private lib_Stream_Pause_Flag StreamPauseFlag = new lib_Stream_Pause_Flag();

	private PacketSource paketSource = null;

	private int vodDirection = lib_Play_Direction.FORWARD;
	private int[] mScrCHMask = null;
	private int m_pbLastDate = 0;
	private int m_pbLastTime = 0;

	private int m_nFirstDate;
	private int m_nFirstTime;
	private int m_nLatestDate;
	private int m_nLatestTime;

	private boolean mReceivedRecinfo;
	private int dvrid = -1;
	int prevFirstScrNo = -1;

	private long mInterval = 33;	// controlled by SetPlayInterval() 
 
	private void initPresetListview(){
		PresetList = new ArrayList<String>();
		// 256 rows, indices 0 to 255, which is the bound the scroll and step buttons clamp to.
		// Labels count from 1, padded to three digits: index 0 gives "001", 9 gives "010", 99
		// gives "100".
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

		lvPreset.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

				if(prev_view != null){
					prev_view.setBackgroundColor(Color.TRANSPARENT);
					prev_view.setSelected(false);
				}

				// While BtnClicked_30 is set, the tapped row is not highlighted, and its check is
				// cleared below.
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
				
				// BtnClicked_PN marks a click fired by the up/down buttons. Such a click also
				// sends the preset request, once, for the focused screen or screen 0 when there is
				// no MultiScrView.
				if(BtnClicked_PN){
					if(curPosition >= 0 && paketSource != null){
						int presetNum = 0;
						if(MultiScrView != null){
							presetNum = MultiScrView.mFocusScrNo;
						}
						paketSource.requestPresetGO(curPosition, presetNum);
					}
					BtnClicked_PN = false;
				}
			}
		});

		lvPreset.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// The listener removes itself first so the row resize runs once, on the first
				// layout; setLayoutParams below asks for another layout, which would otherwise
				// call this again.
				v.removeOnLayoutChangeListener(this);

				// 5 개의 아이템 보이도록 설정
				for (int i = 0; i < lvPreset.getChildCount(); i++) {
					View view = lvPreset.getChildAt(i);
					if (view != null) {
						ViewGroup.LayoutParams params = view.getLayoutParams();
						if (null != params) {
							// Each row gets a fifth of 120dp; at densityDpi 320 that is 240px in
							// all and 48px per row.
							params.height = (int) (convertDpToPixel(120, (Context) v.getContext()) / 5);
							view.setLayoutParams(params);
						}
					}
				}
			}
		});
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the dp-to-pixel scale; at 480 dpi, 10dp becomes 30px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Disables the button for delay ms so repeated taps are dropped in the meantime.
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

	private void view_hide_PlayCtrl(final View view, final int delay) {

		// Calling again while a fade is pending cancels it and restarts the delay, so the view
		// hides delay ms after the last call.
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

	private void view_hide_TxtSpd(final View view, final int delay) {

		// Same restart rule as view_hide_PlayCtrl.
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

	private void view_hide_TxtRec(final View view, final int delay) {

		// Same restart rule as view_hide_PlayCtrl, fading through fadeoutRec.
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

				// Pages up by DURATION rows, clamped at row 0.
				int scrollTo = lvPreset.getFirstVisiblePosition() - DURATION;
				int top = lvPreset.getFirstVisiblePosition();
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

				// Pages down by DURATION rows, clamped at the last row, 255.
				int scrollTo = lvPreset.getFirstVisiblePosition() + DURATION;
				int bottom = lvPreset.getLastVisiblePosition();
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
					int presetNum = 0;
					if(MultiScrView != null){
						presetNum = MultiScrView.mFocusScrNo;
					}
					paketSource.requestPresetGO(curPosition, presetNum);
				}
				btnDelay(v, 1000);
			}
		});

		findViewById(R.id.set_presetNum).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(curPosition >= 0 && paketSource != null){
					int presetNum = 0;
					if(MultiScrView != null){
						presetNum = MultiScrView.mFocusScrNo;
					}
					paketSource.requestPresetSet(curPosition, presetNum, -1);
				}
				btnDelay(v, 1000);
			}
		});
		
		findViewById(R.id.preset_num_up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is nothing above the first preset.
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

				// If the checked row has scrolled out of view, the step starts from the last
				// visible row instead.
				if((position > -1 && top > position) || (position > -1 && bottom < position)){
					position = lvPreset.getLastVisiblePosition();
					curPosition = lvPreset.getChildCount();
				}else{
					position--;
				}

				if(position < 0) return;

				// Stepping above the visible page only scrolls back five rows and records the
				// position. BtnClicked_PN stays set, so the request goes out with the next item
				// click.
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
		
		findViewById(R.id.preset_num_dn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is nothing below the last preset, 255.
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
				
				// With no row marked selected, the checked position is turned into its index among
				// the visible children.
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
					// Past the fifth child the index goes back to -1, so checkedId + 1 targets
					// child 0.
					if(checkedId > 4){  checkedId = -1; }
					View curview = lvPreset.getChildAt(checkedId+1);

					BtnClicked_PN = true;
					lvPreset.performItemClick(curview, position, lvPreset.getAdapter().getItemId(position));
					
					btnDelay(v, 1500);
				}
			}
		});
		
	}

	public void onClickFullScr(View v) {
		try {
			// The mode flag flips before setFullScrMode runs, so it stays flipped even if that
			// call throws.
			if (bFullMode == true)
				bFullMode = false;
			else
				bFullMode = true;
			
			setFullScrMode(bFullMode);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void SetDZoom(boolean on) {

		bDZoomMode = on;

		try {

			MultiScrView.setDZoomMode(on);		
			
			// The touch listener is attached again only when zoom is turned off.
			if(!bDZoomMode){
				MultiScrView.setOnTouchListener(this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickGotoTime(View v) {
		try {
			
			// The search screen opens only once recording info has arrived. It gets the recorded
			// range, the last playback point and the current screen layout.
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
	

	private boolean checkSearchDT(int findDate, int findTime) {
		boolean result = false;

		// A (date, time) pair passes on any day strictly between the bounds, from the first time
		// on the first day, or up to the latest time on the latest day.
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
	 * Counts entries equal to 1 among the first connInfo.chMax; scrCHMask must hold at least that
	 * many.
	 */
	public int openCHNum(int[] scrCHMask){
		
		int openCH = 0;
		for(int i = 0 ; i < connInfo.chMax ; i++){
				if(scrCHMask[i] == 1) openCH++;
		}
		return openCH;
	}
	
	/**
	 * The sign is the direction, and the magnitude 1 to 9 picks the frame interval in ms; speed 1
	 * or -1 gives 33 ms, about 30 frames a second. Any other value keeps the previous interval.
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

	public void onReqPause(){
		// Cleared under the flag's own lock, so code locking on StreamPauseFlag reads a consistent
		// value.
		synchronized (StreamPauseFlag) {
			StreamPauseFlag.isContinue = false;
		}

		boolean sync = paketSource.IsVODMultiSync();
		// In multi-sync VOD one request covers every channel. Otherwise each buffer is paused
		// internally and the request names channels through mScrCHMask.
		if (sync){
			if (mbPuaseContinue_Ex) {
				paketSource.requestPauseContinue_Ex(false);
				mbPuaseContinue_Ex = true;
			}
		} else {
			for (int idx = 0; idx < vFrameBuffer.size(); idx++)
				setInternalPauseContinue(idx, false);
			paketSource.requestPauseContinue(mScrCHMask, false);
		}

		// A pause always leaves the direction as forward.
		vodDirection = lib_Play_Direction.FORWARD;
		
		Audio_Pause();
	}
	
	public void stepplay(boolean stepforward) {

		// The step flags exclude each other: setting one clears the other.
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
			int direction = lib_Play_Direction.FORWARD;
		}
	}
}

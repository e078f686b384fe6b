/*
 * Shows a device's event log as a searchable list and opens playback at a chosen event. A search
 * connects through NetCore, either directly or through a local P2P relay that checkP2P sets up.
 * After login, SourceCallback asks for one page of events for the day held in mSDateTime. The page
 * is converted into lib_EventItem entries in mLibEventList, and updateUI, run on the UI thread,
 * copies them into the list the adapter shows. While the device reports more data the session
 * stays open so the "more" button can ask for the next page from mLastLogID; otherwise the
 * session, relay and keep-alive timer are torn down.
 */
package kr.co.telviren.lib.Act_View;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.fnsys.mprms.lib.FNRelayServer;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_EventItem;
import kr.co.telviren.lib.lib_EventItem_Ex;
import kr.co.telviren.lib.lib_EventList;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.lib_Result_Code;
import kr.co.telviren.lib.lib_remote_set;
import kr.co.telviren.lib.nEventType;
import kr.co.telviren.lib.network.NetCore;
import kr.co.telviren.lib.oEventType;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.POSPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.ThermalPacket;
import kr.co.telviren.lib.source.VideoPacket;
import kr.co.telviren.lib.util.NetworkUtil;

/**
 * Event-log screen; its UI-side flags (bSearching, bClicked, bFirstSearch) and paging state are
 * read and written both from UI handlers and from callbacks posted through uiHandler.
 */
public class Act_EventList extends ParentActivity {
	
	protected AppMain app;
	public final static String DEBUG_TAG = "[EVENT LOG]";
	
	/**
	 * Set in onPause and onStop and cleared in onResume; nothing shown here reads it.
	 */
	private boolean bPause = false;
	
	
	/**
	 * Position of the last tapped row, -1 until a row is tapped.
	 */
	private int curPos = -1;
	
	private PopupWindow popupWindow = null;
	
	public EventListViewAdapter adapter;
	
	private AlertDialog alertDialog = null;
    private AlertDialog.Builder alertDialogBuilder = null;
    
    /**
     * Current NetCore session; null when no search is connected. connect replaces it and
     * disconnect clears it.
     */
    private PacketSource source = null;
    /**
     * Last error text chosen in recvError, reused by the alert dialog and log lines.
     */
    private String errmsg = "";
    /**
     * Posts callback work onto the main thread; onDestroy sets it to null.
     */
    private Handler uiHandler = new Handler();
	
	
	

/**
 * Receives network events from the session; only connect, error, login and the two event-log
 * callbacks change state here, the rest are empty or only log.
 */
public class SourceCallback implements PacketSource_Listener {

		@Override
		public void recvConnect(boolean result) {
			// On success, switches the session to bypass mode and starts the 5-second keep-alive
			// timer that disconnect later stops.
			if(result) {
				source.requestBypass();
				TimerAlive_Net_Method();
			} else {
				Log.i(DEBUG_TAG, "@@@@connectFail" + errmsg);
			}
		}

		@Override
		public void recvError(mFocusError error) {
			// Codes 0 to 6 pick a message; any other code leaves errmsg as it was from an earlier
			// error.
			switch(error.code) {
		        case 0: errmsg = getString(R.string.error_conn_fail);		
		                break;
		        case 1: errmsg = getString(R.string.error_conn_fail);		
		                break;
		        case 2: errmsg = getString(R.string.error_network_error);	
		                break;
		        case 3: errmsg = getString(R.string.error_conn_refuse);		
		                break;
		        case 4: errmsg = getString(R.string.error_login_user_id);	
		                break;
		        case 5: errmsg = getString(R.string.error_login_user_pwd);	
		                break;
		        case 6: errmsg = getString(R.string.error_no_permission);	
		                break;
	        }			

			// The UI work runs on the main thread because dialogs and connect touch views.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i("[ACT_MON]", "### connecttype = " + connecttype + "  ### bTrytoP2P = " + bTrytoP2P);	
					// Retries over P2P only while connecttype is 1 and a P2P attempt is pending;
					// otherwise the search ends with an alert.
					if(connecttype == 1 && bTrytoP2P == true){
						checkP2P(P2PUID);
						connect(connInfo);
			  		}else{
			  			// bSearching is cleared so the search buttons work again after the
			  			// failure.
			  			if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        OnClosePgDlg(false, errmsg);
                        bSearching = false;
			  		}
					
				}
			});
			
			Log.i(DEBUG_TAG,"@@@@error_ network" +  errmsg);
		}

		public void recvDeviceInfo(lib_DeviceInfo info) {
			
		}

		/**
		 * Called once login succeeds; it stores the logged-in device info and asks for the first
		 * page of the search.
		 */
		public boolean recvLogin(lib_DeviceInfo info) {
			connInfo = info;	
			// mSDateTime is YYYYMMDD times 10^9; zero or less means no day was chosen, and
			// getCurrentDate fills it with today as a side effect.
			if(mSDateTime <= 0 ){//Date Picker에서 선택한 날짜가 없을경우 현재 날짜로 검색한다.
				getCurrentDate();
	    	}
			
			
	    	Log.i(DEBUG_TAG, "Request Date : " + mSDateTime);
	    	
			// mLastLogID 0 starts a fresh page run; req_Keyword is only non-empty when the LPR
			// keyword box was visible at search time.
			source.requestEventLog_Ex(mSDateTime, mLastLogID, req_EventType, req_Keyword);
	    	
			// OnClosePgDlg checks this flag to decide whether to drop a session that never logged
			// in.
			bLoginOK = true; 
			return true;
		}
		
		public void recvRespCloseCH(int channel) {
		
		}

		public void recvRespOpenCH(int channel, boolean result) {
			
		}

		public void recvRespPlayFast(int speed) {
			
		}

		public void recvRespPlayNormal(int stat) {
			
		}
		
		@Override
        public void recvRespPlayNormal_Ex(int stat, int mode) {
            
        }
		
		@Override
		public void recvRespRandomSearch(int stat) {
			
			
		}

		public void recvRecDate(boolean[] recDate) {
			
			
		}

		public void recvRecTime(int stime, int etime) {
			
			
		}

		public void recvVODTransCtrl(int status) {
			
			
		}
		
		@Override
        public void recvRespVODTransCtrl_Ex(int status, int mode) {
            
        }

        @Override
		public void recvVPacket(VideoPacket packet) {
			
			
		}

		public void recvAPacket(AudioPacket packet) {
			
			
		}

		public void recvTalkback_OnOff(boolean stat, int ch) {
			
			
		}

		/**
		 * Handles the raw fixed-record form of the log: parse it, then close the session since
		 * this form has no paging.
		 */
		public void recvEventLog(byte[] logbuffer, int bsize) {
    		Log.i(DEBUG_TAG, "##########==recvEventLog" + errmsg );
    		MakeLogList(logbuffer, bsize);
    		uiHandler.post(new Runnable() {
				@Override
				public void run() {
                    // Runs after MakeLogList, whose body does nothing once source is null, so the
                    // disconnect must follow parsing.
                    disconnect();
                    showProgressiveMsg("", false);
                                            
                    mLastLogID = 0;
                    bSearching = false;    
                    
				}
			});
    		
		}
		public void recvRemoteSet(lib_remote_set settings) {
			
			
		}

		public void recvCheckAlive() {
			
			
		}
		
		public void recvLastRecDateTime(int recdate, int rectime) {
			
			
		}

		public void recvRespDeviceRegCheck(boolean regist, String result) {
			Log.i(DEBUG_TAG, "recvRespDeviceRegCheck() " + regist);
		}

		public void recvRespDeviceAttach(boolean referrence) {
			Log.i(DEBUG_TAG, "recvRespDeviceAttach() " + referrence);
		}
		
		public void recvRespDeviceDetach(boolean referrence) {			
			Log.i(DEBUG_TAG, "recvRespDeviceDetach() " + referrence);
		}
		
		public void recvRespDeviceDetachAll(boolean referrence) {
			
			
		}
		
		public void recvIntelliInfo(byte[] intel, int cntIntel, int size) {
			
			
		}

		public void recvPOSPacket(POSPacket pos) {
			Log.i(DEBUG_TAG, "recvPOSPacket() ");
			
		}

		public void recvRespRelaySet(boolean result) {
			Log.i(DEBUG_TAG, "recvRespRelaySet() ");
		}

		public void recvRespRelayInfo(byte ch, byte[] relay) {
			
			
		}

		public void recvCHError(mFocusError error, int ch) {
			
			
		}

		public void recvPortableRecSetup(byte Rmode, byte Rsize) {
			
			
		}

		public void recvPortableChMsk(int imax, int[] values, int cnt, String portables) {
			
			
		}

        @Override
        public void recvLogImage(int ch, int type, byte[] thumbBuf) {
            
        }

        @Override
        public void recvThermalPacket(ThermalPacket packet) {
        }

        @Override
        public void recvEventLog_Ex(ArrayList<lib_EventItem_Ex> eList, long nCurLogID) {
            // A positive nCurLogID means the device has more entries; it is kept as the start
            // point for the next page request.
            if(eList != null) {
                mbMoreData = (nCurLogID > 0)?(true):(false);
                mLastLogID = nCurLogID;
                MakeLogList_Ex(eList, nCurLogID);
            }
            
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With more data the session stays connected for the next page; only the
                    // progress dialog is closed.
                    if(mbMoreData == true){
                        Log.i(DEBUG_TAG,"##############################################################################################################");
                        showProgressiveMsg("", false);
                    } else {
                        // Last page: hide the "more" row, close the session and reset the page
                        // cursor so a new search starts from the top.
                        if(findViewById(R.id.search_more).getVisibility() == View.VISIBLE) {
                            findViewById(R.id.search_more).setVisibility(View.GONE); 
                        }
                        disconnect();
                        showProgressiveMsg("", false);
                                                
                        mLastLogID = 0;
                    }
                    
                    // Cleared last so another search or "more" tap is only accepted after this
                    // page is handled.
                    bSearching = false;    
                    
                }
            });
        }
    }
	
	/**
	 * Spinner labels; their order gives req_EventType: 0 all, 1 sensor, 2 motion, 3 video loss, 4
	 * disk full, 5 LPR.
	 */
	private ArrayList<String> arrayE_Type;
	
	private Spinner spinner;
	private EditText mSearchDate = null;
	private LinearLayout llkeyword;
	
	
	//dialog
	private ProgressDialog progressDialog;
	/**
	 * Device being searched; checkP2P overwrites its siteIP and sitePort when a relay is used.
	 */
	private lib_DeviceInfo connInfo;
	private int dvrId;
	
	/**
	 * Rows shown by the adapter, refilled from mLibEventList.eList by updateUI and cleared by
	 * ClearLogData.
	 */
	public ArrayList<lib_EventItem> m_eItem_List;	
	
	public boolean finUpdate_ListItem = false;

	
	/**
	 * Accumulates parsed events across pages until ClearLogData or onDestroy empties it.
	 */
	public lib_EventList mLibEventList;
	/**
	 * Checked in recvError for a P2P retry; checkP2P sets it to 0 for address-style targets.
	 */
	private int connecttype = 0;
	/**
	 * Toggled by checkP2P each time it starts a relay and cleared by disconnect.
	 */
	private boolean bTrytoP2P = false;
	/**
	 * The relay UID last used; restored into connInfo.siteIP before a reconnect because checkP2P
	 * replaces siteIP with the loopback address.
	 */
	private String P2PUID = "";
	/**
	 * Search day as YYYYMMDD followed by nine zero digits, for example (Y*10000 + M*100 + D)*10^9.
	 */
	private long mSDateTime = 0;
	private boolean mbMoreData = false;
	/**
	 * Page cursor sent with each request; 0 starts over, otherwise it is the value the device
	 * returned with the previous page.
	 */
	private long	mLastLogID = 0;
	
	
	/**
	 * Spinner position at search time, sent with each request and used as a filter by MakeLogList.
	 */
	private int req_EventType = 0 ;
	
	/**
	 * YYYYMMDD from the EVENT_DATE extra; a positive value starts a search at once in onCreate.
	 */
	private int EventDate = 0;
	
	/**
	 * True for a new search, false for a "more" page; updateUI uses it to choose how to scroll.
	 */
	private boolean bFirstSearch = true;
	private int		nPrevListCount = 0;

	/**
	 * Reset in connect and set in recvLogin.
	 */
	private boolean bLoginOK = false;
	/**
	 * Guards against a second search while one is pending; set by the buttons and cleared by the
	 * callbacks.
	 */
	private boolean bSearching = false;
	
	/**
	 * Date (YYYYMMDD) and time (HHMMSS) results of changeTime, passed to playback.
	 */
	private int req_date_adj = 0;
	private int req_time_adj = 0;
	
	private String req_Keyword = "";
	
	/**
	 * Static, so one relay exists across instances; disconnect stops it and clears the field.
	 */
	public static FNRelayServer mRelay;
	
	
	/**
	 * Loads the device record, builds the list and type spinner, and starts a search immediately
	 * when an event date was passed in.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppMain) getApplication();	
		Intent i = getIntent(); 
		app.openDB();		
		
		mLibEventList = new lib_EventList();	
		m_eItem_List = new ArrayList<lib_EventItem>();			
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setAutoSleep();
		
		// -1 when the extra is missing; it is also passed to playback.
		dvrId = i.getIntExtra("DVRID", -1);
		
		EventDate = i.getIntExtra("EVENT_DATE", 0);	
		app.db.readDB();
		try{
			// If the lookup throws, connInfo stays null and the exception is dropped.
			connInfo = app.db.lib_DeviceList.getDVR(i.getIntExtra("DVRID", dvrId));
		}catch(Exception e){};	
		
		setContentView(R.layout.actx_eventlist);
		
		// Built before any data arrives, so its count is zero until updateUI replaces it.
		adapter = new EventListViewAdapter(this, R.layout.eventlistitem, m_eItem_List);
		ListView lv = (ListView)findViewById(R.id.event_list);
		lv.setAdapter(adapter);		
		
		arrayE_Type = new ArrayList<String>(); 
		arrayE_Type.add(getString(R.string.act_eventlist_txt_all));
		arrayE_Type.add(getString(R.string.act_eventlist_txt_sensor));
		arrayE_Type.add(getString(R.string.act_eventlist_txt_mot));
		arrayE_Type.add(getString(R.string.act_eventlist_txt_vidloss));
		arrayE_Type.add(getString(R.string.act_eventlist_txt_diskfull));
		arrayE_Type.add(getString(R.string.act_eventlist_txt_lpr_detected));
		
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayE_Type);
		spinner = (Spinner)findViewById(R.id.sp_e_type);
		typeAdapter.setDropDownViewResource(R.drawable.spin_dropdown_checked_style);
		spinner.setAdapter(typeAdapter);
		spinner.setSelection(0);
		typeAdapter.notifyDataSetChanged();
		
		// With a given event date the search begins before initUI runs; initUI then sets
		// mSDateTime from the same date.
		if(EventDate > 0){
			checkP2P(connInfo.siteIP);
			connect(connInfo);
		}

		bFirstSearch = true;
		initUI();			
	}
	
	
	/**
	 * Shows the search date and sets mSDateTime to the passed event date or to today, and links
	 * the LPR spinner entry to the keyword box.
	 */
	private void initUI() {
        mSearchDate = (EditText) findViewById(R.id.edit_search_date);
        String searchdate = "";
        if(EventDate > 0) {
            // Multiplying the long by 10^9 widens YYYYMMDD into the request format without int
            // overflow, since the multiplier itself fits in an int.
            mSDateTime = EventDate;
            mSDateTime *= 1000*1000*1000;
            // Splits YYYYMMDD; month and day are printed unpadded here, so a month of 3 shows as
            // "3".
            int yy = EventDate/10000;
            int mm = (EventDate%10000)/100;
            int dd = (EventDate%10000)%100;
            String datestr = String.format("%d/%s/%s", yy, mm, dd);
            searchdate = String.format("%s : %s", getString(R.string.act_eventlist_txt_searchdate), datestr);
        } else {
            searchdate = String.format("%s : %s", getString(R.string.act_eventlist_txt_searchdate), getCurrentDate());
        }
        
        mSearchDate.setText(searchdate);
        
        llkeyword = (LinearLayout) findViewById(R.id.ll_Keyword);
        llkeyword.setVisibility(View.GONE);
        
        // Position 5 is the LPR entry, the only type that takes a plate keyword.
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                if(position == 5) {
                    llkeyword.setVisibility(View.VISIBLE);
                }else{
                    llkeyword.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
	
	/**
	 * Returns today as "yyyy/MM/dd" and, as a side effect, stores today in mSDateTime in the
	 * YYYYMMDD*10^9 form.
	 */
	private String getCurrentDate() {
        long time = System.currentTimeMillis();
        SimpleDateFormat dayTime = new SimpleDateFormat("yyyy");
        SimpleDateFormat dayTime2 = new SimpleDateFormat("MM");
        SimpleDateFormat dayTime3 = new SimpleDateFormat("dd");
        Date date = new Date(time);
        String yearPlusMonth;
        // Month and day are parsed and zero-padded again so the concatenation is always eight
        // digits, e.g. year Y, month 3, day 9 gives Y followed by "0309".
        yearPlusMonth = dayTime.format(date) + iTO_2s(Integer.parseInt(dayTime2.format(date))) + iTO_2s(Integer.parseInt(dayTime3.format(date)));
        mSDateTime = Long.parseLong(yearPlusMonth);
        mSDateTime *= 1000*1000*1000;
        String dateStr= String.format("%s/%s/%s", dayTime.format(date), iTO_2s(Integer.parseInt(dayTime2.format(date))), iTO_2s(Integer.parseInt(dayTime3.format(date))));            
        return dateStr;
        
    }
	
	/**
	 * Pads values below 10 with one leading zero: 7 becomes "07", 12 stays "12".
	 */
	private String iTO_2s(int n) {
        return n < 10 ? String.format("0%d",n) : String.format("%d",n);
    }
	
	
	/**
	 * Decides between a direct connection and a local relay, and for a relay rewrites connInfo to
	 * point at the relay's loopback port.
	 */
	public void checkP2P(String uid){
		// A dot, or a length other than 20 or 22, means an address rather than a P2P UID, so no
		// relay is started.
		if(uid.contains(".") ||	(uid.length() != 20 && uid.length() != 22)){
			connecttype = 0;			
		}else{						
			// Inits the P2P agent on every relay attempt; the relay object is created only when
			// none exists.
			FNRelayServer.InitP2PAgent(4);
			if (mRelay == null) {
				mRelay = new FNRelayServer();
			}
			// The relay listens locally, so the session connects to loopback; for a p2pType other
			// than 1 or 2 only siteIP changes and sitePort keeps its old value.
			connInfo.siteIP = "127.0.0.1";
			
			switch(connInfo.p2pType)
			{
				case 2:
				{
					connInfo.sitePort = mRelay.startService(mRelay.mId, uid, 10000);
					P2PUID = uid;
					// Each call flips the flag, so a second relay call without an intervening
					// disconnect leaves it false.
					if (bTrytoP2P == false) {
						bTrytoP2P = true;
					}else{
						bTrytoP2P = false;
					}						
				}
					break;
					
				case 1:
				{
					connInfo.sitePort = mRelay.startService2(mRelay.mId, uid, 10000, false, 0);
					P2PUID = uid;
					if (bTrytoP2P == false) {
						bTrytoP2P = true;
					}else{
						bTrytoP2P = false;
					}	
				}
					break;
			}		
		}
	}
	
	
	/**
	 * Keeps the screen on unless the USE_AUTO_SLEEP preference is true; called again in onResume
	 * so a changed setting applies on return.
	 */
	public void setAutoSleep(){
		 boolean bAutoSleep;
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		 bAutoSleep = prefs.getBoolean("USE_AUTO_SLEEP", false);
		 
		 if(bAutoSleep){
			 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 }else{
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 }
		 
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(curPos == -1) return;			
	}
	
	@Override
	protected void onPause() {		
		bPause = true;
		super.onPause();
	}

	@Override
	protected void onStop() {	
		bPause = true;
		super.onStop();
	}

	/**
	 * Releases the lists, the dialog and the connection; uiHandler is nulled first so later posts
	 * from this instance fail rather than reach a dead screen.
	 */
	@Override
	protected void onDestroy() {
		uiHandler = null;
		
		if(mLibEventList != null){
			mLibEventList.DeleteAll();
			mLibEventList = null;
		}
		
		
		if(m_eItem_List != null) {
			m_eItem_List.clear();
			m_eItem_List = null;
		}
		
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		
		
		// The session, its relay and the alive timer end with the screen.
		disconnect();
		
		
		if(adapter != null){
			adapter = null;
		}
		super.onDestroy();
	}
	
	/**
	 * bClicked is reset here so a row can be tapped again after returning from playback.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		bPause = false;
		if(bClicked == true) bClicked = false;
		setAutoSleep();
		
	}

	/**
	 * Returns Act_User_Fin to the caller and closes the session before finishing.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(); 
		intent.putExtra("value", lib_Result_Code.Act_User_Fin);		
		setResult(lib_Result_Code.Act_User_Fin, intent);		
		disconnect();
		finish();
		super.onBackPressed();
	}
	
    public void onClickHeaderList(View v) {
        Intent intent = new Intent(); 
        intent.putExtra("value", lib_Result_Code.Act_User_Fin);     
        setResult(lib_Result_Code.Act_User_Fin, intent);        
        disconnect();
        finish();
        
    }
	
	
	
	/**
	 * Starts a fresh session with its own SourceCallback; login and the first page request follow
	 * through the callbacks.
	 */
	protected void connect(lib_DeviceInfo connInfo) {
		bLoginOK = false;
		// Each connect creates a new NetCore; callers run disconnect first so the previous session
		// is closed.
		source = new NetCore();
		source.setListener(new SourceCallback());		
				
		showProgressiveMsg("Searching...", true);      
		Log.i(DEBUG_TAG, "ReqCONNECT() ");
		boolean ret = source.connect(connInfo);
		// When connect reports failure at once, the session is dropped so source stays null.
		if (!ret) {
			source.disconnect();
			source = null;
		}
	}
	
	/**
	 * Stops the relay, the keep-alive timer and the session; it can be called repeatedly since
	 * each part checks for null.
	 */
	protected void disconnect()
    {
        // The relay is stopped before the session so no P2P agent is left running after the screen
        // stops searching.
        if(mRelay != null) {
            mRelay.stopService(mRelay.mId);
            FNRelayServer.DeinitP2PAgent();
            mRelay = null;
        	Log.i(DEBUG_TAG, "FNRelayServer is deinit");
        }
        stopTimer();    
        bTrytoP2P = false;
        try {
            if (source != null) {
                source.disconnect();
            }
            source = null;
        } catch (Throwable t ) {}
       
    }

	
	
	/**
	 * Adds add seconds to a YYYYMMDD date and HHMMSS time and stores the result in req_date_adj
	 * and req_time_adj.
	 */
	public void changeTime(int cdate, int ctime, int add){
		Calendar c = Calendar.getInstance();
		c.clear();
		
		int yy = cdate/10000;
		int mm = (cdate%10000)/100;
		int dd = (cdate%10000)%100;

		int hh = ctime/10000;
		int mn = (ctime%10000)/100;
		int ss = (ctime%10000)%100;
		
		// Calendar months are 0-based, hence mm-1 here and +1 when reading back.
		c.set(yy, mm-1, dd, hh, mn, ss);
		
		// Calendar rolls across day, month and year, so time 2 (00:00:02) with add -3 gives 235959
		// on the previous date.
		c.add(Calendar.SECOND, add);
		
		req_date_adj = req_time_adj = 0;
		
		req_date_adj = c.get(Calendar.YEAR)*10000 + (c.get(Calendar.MONTH)+1)*100 + c.get(Calendar.DATE);
		req_time_adj = c.get(Calendar.HOUR_OF_DAY)*10000 + c.get(Calendar.MINUTE)*100 + c.get(Calendar.SECOND);
	}
	
	
	
	/**
	 * Copies mLibEventList into the shown rows only when TotalCnt matches its stored total.
	 */
	public void refreshEList(int TotalCnt){		
		try{
			if(TotalCnt == mLibEventList.m_Cnt_Total){	
				m_eItem_List.clear();
				m_eItem_List.addAll(mLibEventList.eList);
				adapter.notifyDataSetChanged();
				
				Log.i(DEBUG_TAG, "@@@@refreshEList");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Handles the search button, the "more" button and the date field.
	 */
	public void onClick(View view){
		int id = view.getId();
		 
          if (id == R.id.search_start) {
        	  // A new search is ignored while one is running.
        	  if(bSearching == true) {
        	      return;
        	  }
	          bSearching = true;
	          bFirstSearch = true;	         
	          mLastLogID = 0;
              // The spinner index becomes the event-type code; see arrayE_Type for the mapping.
              req_EventType = spinner.getSelectedItemPosition();
              // The keyword is only read while the LPR keyword box is shown; otherwise it is sent
              // empty.
              if(llkeyword.getVisibility() == View.VISIBLE) {
                  EditText text_editKeyword = (EditText)findViewById(R.id.editKeyword);
                  req_Keyword = text_editKeyword.getText().toString();
                  InputMethodManager imm =(InputMethodManager)getSystemService(
                          INPUT_METHOD_SERVICE);
                  if (getCurrentFocus() != null)
                      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                  
              } else {
                  req_Keyword = "";
              }
              
              // The old session is closed before reconnecting; disconnect also clears bTrytoP2P so
              // checkP2P sets it again.
              disconnect();
              // After a relay run connInfo.siteIP is the loopback address, so the saved UID is put
              // back for checkP2P to recognise.
              if(P2PUID != "")connInfo.siteIP = P2PUID;
              checkP2P(connInfo.siteIP);
	          connect(connInfo);
	          
	          // Old rows are cleared only after connect has started; the new page arrives through
	          // the callbacks later.
	          ClearLogData();
          } else if (id == R.id.btn_search_more) {
            
              // "More" uses the open session when there is one, otherwise it reconnects and login
              // issues the request.
              if(bSearching == true) {
                  return;
              }
              bSearching = true;
              bFirstSearch = false;
              if(source != null){
                  if(llkeyword.getVisibility() == View.VISIBLE) {
                      EditText text_editKeyword = (EditText)findViewById(R.id.editKeyword);
                      String newKeyword = text_editKeyword.getText().toString();
                      // A changed keyword turns "more" into a new search from the first page.
                      if(!newKeyword.equals(req_Keyword)) {
                          bFirstSearch = true;                          
                          mLastLogID = 0;          
                          req_Keyword = newKeyword;
                          ClearLogData();
                      }
                      InputMethodManager imm =(InputMethodManager)getSystemService(
                              INPUT_METHOD_SERVICE);
                      if (getCurrentFocus() != null)
                          imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                  } else {
                      req_Keyword = "";
                  }
                
                  // Requests the next page from the cursor the last page returned.
                  source.requestEventLog_Ex(mSDateTime, mLastLogID, req_EventType, req_Keyword);
                  showProgressiveMsg("Searching...", true);    
              }
              else {
                  if(llkeyword.getVisibility() == View.VISIBLE) {
                      EditText text_editKeyword = (EditText)findViewById(R.id.editKeyword);
                      String newKeyword = text_editKeyword.getText().toString();
                      if(!newKeyword.equals(req_Keyword)) {
                          bFirstSearch = true;                          
                          mLastLogID = 0;          
                          req_Keyword = newKeyword;
                          ClearLogData();
                      }
                      InputMethodManager imm =(InputMethodManager)getSystemService(
                              INPUT_METHOD_SERVICE);
                      if (getCurrentFocus() != null)
                          imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                  } else {
                      req_Keyword = "";
                  }
                  if(P2PUID != "")connInfo.siteIP = P2PUID;
                  checkP2P(connInfo.siteIP);
                  connect(connInfo);
              }
              
          } else if (id == R.id.edit_search_date) {
        	
        		// Picks a new search day; it only updates mSDateTime, and a search is started
        		// separately.
        		LinearLayout linear = (LinearLayout) View.inflate(Act_EventList.this, R.layout.datepicker, null);
        		dlgDateTimePicker = new AlertDialog.Builder(this, R.style.MyAlertDlgStyle)
        		.setView(linear)
        		.setCancelable(true)
        		.setPositiveButton(getString(R.string.act_search_time_ok), new DialogInterface.OnClickListener() {
    				
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss(); 
        				// The update is posted so it runs after the dialog has been dismissed.
        				new Handler().post(new Runnable() {
        					
        					public void run() {
        					
        						DatePicker dp = (DatePicker)linear.findViewById(R.id.datePicker);
        						String searchdate = String.format("%s : %s/%s/%s", getString(R.string.act_eventlist_txt_searchdate), 
        								iTO_2s(dp.getYear()), iTO_2s(dp.getMonth() + 1), iTO_2s(dp.getDayOfMonth()));
        						
        						mSearchDate.setText(searchdate);
        						
        						// mSDateTime is built as year*10^8 + month*10^6 + day*10^4, then
        						// times 10^5, which equals YYYYMMDD*10^9.
        						long oldDateTime = mSDateTime;
        						mSDateTime = dp.getYear();
        						mSDateTime *= 100*1000*1000;
        						mSDateTime += (dp.getMonth() + 1)*1000*1000;  
        						mSDateTime += dp.getDayOfMonth()*10000;
        						mSDateTime *= 100000;
        						// Choosing a different day resets paging and hides the "more" row,
        						// since the old cursor belongs to the old day.
        						if(oldDateTime != mSDateTime) {
        						    mLastLogID = 0;
        						    bFirstSearch = true;
        						    if(findViewById(R.id.search_more).getVisibility() == View.VISIBLE) {
        						        findViewById(R.id.search_more).setVisibility(View.GONE);    
        						    }
        						}
        						Log.i(DEBUG_TAG, "mSDateTime : "  + mSDateTime);
        						
        					}
        				});
        				
        			}
        		})
        		.setNegativeButton(getString(R.string.act_search_time_cancel), new DialogInterface.OnClickListener() {
        	
        			public void onClick(DialogInterface dialog, int which) {
        						
        			}
        		})	
        		.show();
        	
          }
	}
	
	/**
	 * Empties both the shown rows and the accumulated events, then redraws through updateUI.
	 */
	public void ClearLogData(){
		try{				
			m_eItem_List.clear();
			
			mLibEventList.eList.clear();			
			runOnUiThread(updateUI);	
			Log.i(DEBUG_TAG, "@@@@Clear_Log_Data@@@@");
		}catch (Exception e) {
			e.printStackTrace();
		}  
	}
	
	private AlertDialog dlgDateTimePicker = null;
	
	/**
	 * Shows one error alert at a time; a second call while an alert is open is ignored.
	 */
	protected void OnClosePgDlg(boolean success, String msg){
		try{
			if(alertDialog != null){
				return;
			}			
				
			alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDlgStyle);
	        alertDialogBuilder.setCancelable(true);
	        alertDialog = alertDialogBuilder
	            .setMessage(msg)
	            .setPositiveButton("OK", 
	            				new android.content.DialogInterface.OnClickListener() {							
								
								@Override
								public void onClick(DialogInterface dialog, int which) { 
									alertDialog.dismiss();
									alertDialog = null;																			
								}
							}
					).show();
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// A session that never logged in is disconnected once the alert has been shown.
		if (bLoginOK == false) {
			source.disconnect();
		}
	}
	
	
	/**
	 * Converts one page of structured events into lib_EventItem entries and appends them to
	 * mLibEventList; it does nothing once source is null.
	 */
	public void MakeLogList_Ex(ArrayList<lib_EventItem_Ex> eiList, long newLogID){
        if(source != null){
            int icnt = eiList.size();
            int pos = 0;
            int ControlNum = 0;
            boolean b1st = true;
            
            // mLibEventList keeps earlier pages and updateUI, on the UI thread, refills the view
            // list with all of it, so each page appends to what is shown.
            
            while (pos < icnt) {
                finUpdate_ListItem = false;
                boolean bAdd = true;
                lib_EventItem_Ex eOrg = eiList.get(pos);
                lib_EventItem e =  new lib_EventItem();
                
                // m_ID counts from 0 within each call, so IDs restart with every page.
                e.m_ID = ControlNum; ControlNum++;
                
                e.m_LogClass = (byte)eOrg.nMajor;
                e.m_LogType = (byte) eOrg.nMinor;  
                
                // Major 0x02 minors 1 to 4 and major 101 minor 3 are mapped to nEventType codes;
                // other pairs keep the raw minor as the type.
                if(eOrg.nMajor == 0x02 && eOrg.nMinor == 1) e.m_LogType = (byte)nEventType.eMF_EVNT_SENSOR; 
                else if(eOrg.nMajor == 0x02 && eOrg.nMinor == 2)e.m_LogType = (byte)nEventType.eMF_EVNT_MOTION ;
                else if(eOrg.nMajor == 0x02 && eOrg.nMinor == 3) e.m_LogType = (byte)nEventType.eMF_EVNT_VLOSS;
                else if(eOrg.nMajor == 0x02 && eOrg.nMinor == 4) e.m_LogType = (byte)nEventType.eMF_EVNT_DISKFULL;
                else if(eOrg.nMajor == 101 && eOrg.nMinor == 3) {
                    e.m_LogType = (byte)nEventType.eMF_EVNT_LPR; 
                }  
                
                e.m_Info = eOrg.nChannel;
                
                e.m_Info2 = eOrg.zInfo2;
                
                // The first four branches require the type to equal both their old and new
                // constant; the LPR branch only checks the new constant, and anything unmatched is
                // dropped.
                if(e.m_LogType == oEventType.eOMF_SYS_DISKFAIL && e.m_LogType == nEventType.eMF_EVNT_DISKFULL) {
                    bAdd = true;
                    e.m_ch = 0;
                }
                else if(e.m_LogType == oEventType.eOMF_EVNT_SENSOR && e.m_LogType == nEventType.eMF_EVNT_SENSOR) {
                    bAdd = true;
                    
                    e.m_ch = e.m_Info;
                    
                }
                else if(e.m_LogType == oEventType.eOMF_EVNT_MOT && e.m_LogType == nEventType.eMF_EVNT_MOTION) {
                    
                    bAdd = true;    
                    e.m_ch = e.m_Info;
                    
                }
                else if(e.m_LogType == oEventType.eOMF_EVNT_VIDLOSS && e.m_LogType == nEventType.eMF_EVNT_VLOSS) {
                    bAdd = true;
                    e.m_ch = e.m_Info;
                    
                }
                else if(e.m_LogType != oEventType.eOMF_EVNT_POS && e.m_LogType == nEventType.eMF_EVNT_POS) {
                    bAdd = true;
                    
                    e.m_ch = e.m_Info;
                    
                }
                else if(e.m_LogType == nEventType.eMF_EVNT_LPR) {
                    bAdd = true;
                    
                    e.m_ch = e.m_Info;
                    
                }
                else {
                    bAdd = false;
                }
                
                e.m_Data[0] = eOrg.nData0;
                
                e.m_Data[1] = eOrg.nData1;
                
                e.m_Data[2] = eOrg.nData2;
                e.m_Data[3] = eOrg.nData3;
                
                
                e.m_User = eOrg.szManager;
                
                int idate = eOrg.nDate;
                int itime = eOrg.nTime;                
                int yy = 0, mm = 0, dd = 0, hh = 0, mn = 0, ss = 0;                
                         
                yy = idate/10000;
                mm = (idate%10000)/100;
                dd = (idate%10000)%100;
                
                hh = itime/10000;
                mn = (itime%10000)/100;
                ss = (itime%10000)%100;
                
                e.m_ss = ss; e.m_mn = mn; e.m_hh = hh;
                e.m_dd = dd; e.m_mm = mm;
                e.m_yy = yy; 
                
                Log.i(DEBUG_TAG, "Ma = " + e.m_LogClass + " Mi = " + e.m_LogType + " Event Time ["+e.m_yy+e.m_mm+e.m_dd+"/"+e.m_hh+":"+e.m_mn+":"+e.m_ss+"]");
                    
                // The first kept item's timestamp is also copied into mLibEventList's own time
                // fields.
                if(bAdd){
                    if(b1st){
                        mLibEventList.m_ss = e.m_ss;mLibEventList.m_mn = e.m_mn;mLibEventList.m_hh = e.m_hh;
                        mLibEventList.m_dd = e.m_dd;mLibEventList.m_mm = e.m_mm;mLibEventList.m_yy = e.m_yy;                  
                        b1st = false;
                    } 
                    mLibEventList.Add(e); 
                }
                
                pos++;
            }
            
            // The total covers all pages kept so far, not just this one.
            mLibEventList.m_Cnt_Total = mLibEventList.getCount();
           
            runOnUiThread(updateUI); 
         
        }   
	
	}
	
	
	/**
	 * Parses a raw log buffer of fixed 130-byte records into lib_EventItem entries, filtering by
	 * req_EventType.
	 */
	public void MakeLogList(byte[] logbuffer, int bsize){		
		
		if(source != null){
		
		int pos = 0;		
		int icnt = 0;
		int ControlNum = 0;
		
		icnt = bsize;		
		
		
		boolean bAdd = true;
		boolean b1st = true;
		
		// Per record: class 1, type 1, info 4, text 32, four ints 16, user 32, six time fields 24,
		// then 20 more bytes skipped: 130 in all.
		final int recordSize = 130;
		// A null buffer gives no records, and bsize is clamped to the buffer length.
		if (logbuffer == null) {
			icnt = 0;
		} else if (icnt > logbuffer.length) {
			icnt = logbuffer.length;
		}
		
		// Only whole records are read, so with bsize 300 two records (260 bytes) are parsed and
		// the last 40 bytes are ignored.
		while (pos + recordSize <= icnt) {
			finUpdate_ListItem = false;
			lib_EventItem e =  new lib_EventItem();
			
			e.m_ID = ControlNum; ControlNum++;
			
			e.m_LogClass = logbuffer[pos]; 
			pos += 1;
			e.m_LogType = logbuffer[pos]; pos+=1;
			// Only the first byte of the 4-byte info field is read, sign-extended by the cast.
			e.m_Info = (int)logbuffer[pos]; pos+=4; // skip 4 byte
			
			try {
				// The 32-byte text is decoded as EUC-KR; pos only advances when decoding succeeds.
				e.m_Info2 = new String (logbuffer, pos, 32, "EUC-KR");					
				pos+=32;
			} catch (UnsupportedEncodingException e_) {					
				e_.printStackTrace();
			} 
			
			if(e.m_LogType == oEventType.eOMF_SYS_DISKFAIL && e.m_LogType == nEventType.eMF_EVNT_DISKFULL)
			{
				e.m_ch = 0;
				
				
				boolean bType = false;
				// Filter by spinner index: 0 keeps every type, each other index keeps only its own
				// type; POS entries are kept regardless.
				switch (req_EventType) {
						
					case 0:
						bType = true;
						break;
						
					case 4:
						bType = true;
						break;
						
					default:
						bType = false;
						break;						
				}
				
				bAdd = (bType)?true:false;
				
				
			}
			else if(e.m_LogType == oEventType.eOMF_EVNT_VIDLOSS && e.m_LogType == nEventType.eMF_EVNT_VLOSS)
			{
				int df;
				// The info field is a channel bit mask; the highest set bit below chMax wins, so
				// mask 0b0101 gives channel 2.
				for(int count = 0; count < connInfo.chMax; count++){
					df = (1<<(count));
					if((e.m_Info&df)>0){							
						e.m_ch = count;
						
						Log.i(DEBUG_TAG, "Event From "+e.m_ch);
					}
				}					
				
				boolean bType = false;
				switch (req_EventType) {
						
					case 0:
						bType = true;
						break;
						
					case 3:
						bType = true;
						break;
						
					default:
						bType = false;
						break;						
				}
				
				bAdd = (bType)?true:false;
			}
			else if(e.m_LogType == oEventType.eOMF_EVNT_MOT && e.m_LogType == nEventType.eMF_EVNT_MOTION)
			{					
				boolean bType = false;
				switch (req_EventType) {
						
					case 0:
						bType = true;
						break;
						
					case 2:
						bType = true;
						break;
						
					default:
						bType = false;
						break;						
				}
				
				bAdd = (bType)?true:false;
				e.m_ch = e.m_Info;
			}
			else if(e.m_LogType == oEventType.eOMF_EVNT_SENSOR && e.m_LogType == nEventType.eMF_EVNT_SENSOR)
			{
				boolean bType = false;
				switch (req_EventType) {
						
					case 0:
						bType = true;
						break;
						
					case 1:
						bType = true;
						break;
						
					default:
						bType = false;
						break;
				}
				
				bAdd = (bType)?true:false;					
				e.m_ch = e.m_Info;
				
			}
			else if(e.m_LogType == oEventType.eOMF_EVNT_POS && e.m_LogType == nEventType.eMF_EVNT_POS)
			{
				bAdd = true;
				
				e.m_ch = e.m_Info;
				
				Log.i(DEBUG_TAG, "Event From "+e.m_ch);
				
			}
			else
			{
				bAdd = false;
			}
			
			
			
			// The four data ints are read at consecutive 4-byte offsets through NetworkUtil.
			e.m_Data[0] = NetworkUtil.byteArrayToInt(logbuffer, pos); 
			pos += 4;			
			
			e.m_Data[1] = NetworkUtil.byteArrayToInt(logbuffer, pos); 
			pos += 4;
			
			e.m_Data[2] = NetworkUtil.byteArrayToInt(logbuffer, pos); 
			pos+=4; // skip 4 byte
			
			e.m_Data[3] = NetworkUtil.byteArrayToInt(logbuffer, pos);
			pos+=4; // skip 4 byte
			
			try {
				e.m_User = new String (logbuffer, pos, 32, "EUC-KR");					
				pos+=32;
			} catch (UnsupportedEncodingException e_) {					
				e_.printStackTrace();
			} 
			
			// Each time part is the low byte of a 4-byte field, in tm order: seconds, minutes,
			// hours, day, month, year.
			e.m_ss = logbuffer[pos];pos+=4; // skip 4 byte
			e.m_mn = logbuffer[pos];pos+=4; // skip 4 byte
			e.m_hh = logbuffer[pos];pos+=4; // skip 4 byte
			e.m_dd = logbuffer[pos];pos+=4; // skip 4 byte
			e.m_mm = logbuffer[pos];pos+=4; // skip 4 byte
			e.m_yy = logbuffer[pos];pos+=4; // skip 4 byte
			
			// Month is 0-based and year counts from 1900, so raw values 2 and 124 become 3 and
			// 2024.
			e.m_mm += 1;
			e.m_yy += 1900;	
			
			// Skips the rest of the time structure and the milliseconds field to reach the next
			// record.
			pos += (12 + (8));//tm struct items + mseconds structs
			
			
			if(bAdd){
				if(b1st){
					mLibEventList.m_ss = e.m_ss;mLibEventList.m_mn = e.m_mn;mLibEventList.m_hh = e.m_hh;
					mLibEventList.m_dd = e.m_dd;mLibEventList.m_mm = e.m_mm;mLibEventList.m_yy = e.m_yy;					
					b1st = false;
				} 
				mLibEventList.Add(e); 
			}
			
			// Reset so the next record starts as kept unless its branch says otherwise.
			bAdd = true;
		}
		
		mLibEventList.m_Cnt_Total = mLibEventList.getCount();
		
		runOnUiThread(updateUI);	
		}
	}
	
	
	
	/**
	 * Runs on the UI thread: refills the rows, rebuilds the adapter and click handler, scrolls to
	 * the end and updates the header count.
	 */
	private Runnable updateUI  = new Runnable() { 
		
		@Override
		public void run()
		{   
			try {      
			  	// Rows are rebuilt from the full accumulated list, so each page shows earlier
			  	// pages too.
			  	m_eItem_List.clear();
			  	
			  	m_eItem_List.addAll(mLibEventList.eList); 
				
				if(adapter != null){                     
                    adapter = null;
				} 
				
				
				// A new adapter is needed because EventListViewAdapter fixes its count when it is
				// constructed.
				adapter = new EventListViewAdapter(Act_EventList.this, R.layout.eventlistitem, m_eItem_List);	
				final ListView lvEvent = (ListView)findViewById(R.id.event_list);
				lvEvent.setAdapter(adapter);
			  	 
				// A tap opens playback for sensor, motion and LPR rows only; other rows are
				// ignored.
				lvEvent.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v, int position, long id)										
					{
						// bClicked blocks double taps until onResume or an ignored row clears it.
						if(bClicked == true) {
			                return;
			            } 
						bClicked = true;

						curPos = position;	
										
						lib_EventItem item = m_eItem_List.get(curPos);						
						
						if(item.m_LogType == nEventType.eMF_EVNT_SENSOR ||
                           item.m_LogType == nEventType.eMF_EVNT_MOTION  ||
                           item.m_LogType == nEventType.eMF_EVNT_LPR){
						}
						else {
						    bClicked = false;
							return;
						}
						
						int curEDate, curETime;					
						
						
						curEDate = curETime = 0;
						
						curEDate = item.m_yy * 10000 + item.m_mm * 100 + item.m_dd;					
						curETime = item.m_hh * 10000 + item.m_mn * 100 + item.m_ss;					
						
						// Playback starts 3 seconds before the event time, with rollover across
						// midnight handled by changeTime.
						changeTime(curEDate, curETime, -3);
						
						Intent playback = new Intent(getApplicationContext(), Act_Monitor.class);													
						playback.putExtra("PLAYMODE", lib_Play_Mode.VODMODE);
						playback.putExtra("DVRID", dvrId);
						playback.putExtra("PBDATE", req_date_adj);
						playback.putExtra("PBTIME", req_time_adj);
						playback.putExtra("EVENTCONNECT", 1);
						playback.putExtra("PREV_CH", item.m_ch);
						// The log session is closed before the monitor screen opens its own.
						disconnect();
						startActivityForResult(playback, 0);
					
					}
				
				});
				
				
				// Both branches go to the last row; a new search scrolls smoothly after 200 ms, a
				// further page jumps there.
				if(!bFirstSearch) {
				    lvEvent.setSelection(adapter.getCount()-1);
				}
				else {
				    Handler mHandler = new Handler(); 
				    mHandler.postDelayed(new Runnable() { 

				        @Override
				        public void run() {

				            lvEvent.smoothScrollToPosition(adapter.getCount()-1); 

				        }
				    },200); 
				}
			} 
		   	catch (Exception e) 
		   	{
		   		e.printStackTrace();			
		   	}
			
			((TextView)findViewById(R.id.header_title_elist)).setText( getString(R.string.act_eventlist_title) + "(" + adapter.getCount() + ")");			
			
		}
	};	
	
	
	/**
	 * Renders each event as a timestamp plus message and reveals the "more" row while mbMoreData
	 * is set.
	 */
	public class EventListViewAdapter extends ArrayAdapter<lib_EventItem> {

		private List<lib_EventItem> eList;
		private int rId;
		private int nSize;

		public EventListViewAdapter(Context context, int resId, List<lib_EventItem> objects) {
			super(context, resId, objects);
			eList = objects;
			rId = resId;
			nSize = eList.size();
		}

		/**
		 * Returns the size captured when the adapter was built, not the live list size.
		 */
		public int getCount(){
			return nSize;  
		}


		/**
		 * Reuses convertView when given and fills txtEventMsg from the item at position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if ( view == null ) {
				LayoutInflater infater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = infater.inflate(rId, null);                
			}

			lib_EventItem item = eList.get(position);

			if (item != null) {

				TextView txtEvent = null;        
				
				// Timestamp as "[yyyy-MM-dd HH:mm:ss] " with each part after the year zero-padded.
				String sTime = "["+ eList.get(position).m_yy + "-" + iTO_2s(eList.get(position).m_mm)
				+ "-" + iTO_2s(eList.get(position).m_dd) + " " + iTO_2s(eList.get(position).m_hh) 
				+ ":" + iTO_2s(eList.get(position).m_mn) + ":" + iTO_2s(eList.get(position).m_ss) + "] ";
				
				txtEvent = null;
				txtEvent = (TextView)view.findViewById(R.id.txtEventMsg);
				
				String evString = "";
				// LPR messages go on their own line; channels are shown 1-based (m_ch + 1).
				if(eList.get(position).m_LogType == nEventType.eMF_EVNT_LPR) {
	                evString = sTime + "\n" + FindLogString(eList.get(position).m_LogType, eList.get(position).m_ch + 1, eList.get(position).m_Info2);
	            } else {
	                evString = sTime + FindLogString(eList.get(position).m_LogType, eList.get(position).m_ch + 1, eList.get(position).m_Info2);
	            }
                txtEvent.setText(evString);
                Log.i(DEBUG_TAG, evString);
			}
			
			// Each drawn row posts a check that shows the "more" row when more data exists.
			uiHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    if(mbMoreData == true){
                        if(findViewById(R.id.search_more).getVisibility() == View.GONE) {
                            findViewById(R.id.search_more).setVisibility(View.VISIBLE);    
                        }
                    } 
                }    
            });
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public void update() {
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Set by a row tap, cleared in onResume or when a tapped row is not playable.
	 */
	boolean bClicked = false;
	
	
	/**
	 * Maps an old or new event code to its message; the first matching branch wins and unknown
	 * codes give "".
	 */
	public String FindLogString(int type, int usedata, String usedata2){	
		
		String ret = "";
		
		// Channel-type messages append "(ch:usedata)"; LPR also appends the plate text from
		// usedata2.
		if(type == oEventType.eOMF_SYS_START || type == nEventType.eMF_SYS_START){
			ret = getString(R.string.sys_start);
		}
		else if(type == oEventType.eOMF_SYS_END || type == nEventType.eMF_SYS_END){
			ret = getString(R.string.sys_end);
		}
		
		else if(type == oEventType.eOMF_SYS_RESTART || type == nEventType.eMF_SYS_RESTART){
			ret = getString(R.string.sys_restart);
		}
		
		else if(type == oEventType.eOMF_SYS_PANICBG || type == nEventType.eMF_SYS_EREC_START){
			ret = getString(R.string.sys_erec_start);
		}
		
		else if(type == oEventType.eOMF_SYS_PANICEND || type == nEventType.eMF_SYS_EREC_END){
			ret = getString(R.string.sys_erec_end);
		}
		else if(type == oEventType.eOMF_SYS_START_WATCHDOG_REBOOT || type == nEventType.eMF_SYS_START_WATCHDOG_REBOOT){
			ret = getString(R.string.sys_start_watchdog_reboot);
		}
		
		else if(type == oEventType.eOMF_SYS_START_WATCHDOG_RESET || type == nEventType.eMF_SYS_START_WATCHDOG_RESET){
			ret = getString(R.string.sys_start_watchdog_reset);
		}
		
		else if(type == nEventType.eMF_SYS_FACTORY_DEFAULT){
		            ret = getString(R.string.sys_factory_default);
		        }
		
		
		else if(type == oEventType.eOMF_SYS_DISKFAIL || type == nEventType.eMF_SYS_HDD_RECFAIL){
			ret = getString(R.string.sys_hdd_recfail);
		}
		else if(type == oEventType.eOMF_SYS_DISKFMAT || type == nEventType.eMF_SYS_HDD_FORMAT){
			ret = getString(R.string.sys_hdd_format);
		}
		else if(type == nEventType.eMF_SYS_HDD_SMART_WARN){
		    ret = getString(R.string.sys_hdd_smart_warn);
		}
		else if(type == oEventType.eOMF_EVNT_SENSOR || type == nEventType.eMF_EVNT_SENSOR){
			ret = getString(R.string.evt_sensor) + " (ch:" + usedata +")";
		}
		else if(type == oEventType.eOMF_EVNT_MOT || type == nEventType.eMF_EVNT_MOTION){
			ret = getString(R.string.evt_mot) + " (ch:" + usedata +")";
		}
		 
		else if(type == oEventType.eOMF_EVNT_VIDLOSS || type == nEventType.eMF_EVNT_VLOSS){
			ret = getString(R.string.evt_vidloss) + " (ch:" + usedata +")";
		}
		else if(type == nEventType.eMF_EVNT_DISKFULL){
			ret = getString(R.string.evt_diskfull);
		}
		else if(type == oEventType.eOMF_EVNT_RECFAIL){
			ret = getString(R.string.evt_recfail);
		}
		else if(type == oEventType.eOMF_EVNT_POS || type == nEventType.eMF_EVNT_POS){
			ret = getString(R.string.evt_pos) + " (ch:" + usedata +")";
		}
		else if(type == nEventType.eMF_EVNT_LPR) {
		    ret = getString(R.string.evt_lpr) + " (" + getString(R.string.lpr_plate) + ": " + usedata2 + "  ch:" + usedata +")"; 
		}
			
		return ret;		
	}
	

	
	/**
	 * True replaces any open progress dialog with a new cancelable one; false dismisses it and
	 * clears the field.
	 */
	public void showProgressiveMsg(String sMessage, boolean bShow) {
		try {
		if (bShow) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (progressDialog == null)
				progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(sMessage);
			progressDialog.setCancelable(true);
			progressDialog.show();
		} else {			
			progressDialog.dismiss();
			progressDialog = null;

		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	  /**
	   * Sends a keep-alive while the session reports alive; runs on the Timer thread, not the UI
	   * thread.
	   */
	  @SuppressWarnings("unused")
	
	private void OnCheckAlive(){
	   if(source != null && source.IsAlive()){
		  source.requestCheckAlive();		 
		  Log.i(DEBUG_TAG, "@@@@requestCheckAlive");	  
	   }
	
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	private Timer timerNet = new Timer();
	private TimerTask mTimerNetTask;
	/**
	 * Schedules OnCheckAlive at once and then every 5000 ms.
	 */
	private void TimerAlive_Net_Method(){
	      
	// A cancelled Timer cannot schedule again, so stopTimer nulls it and a new one is made here.
	if(timerNet == null) timerNet = new Timer();
	   mTimerNetTask = new TimerTask() {
	       @Override
	       public void run() {
	           try {
	       	   	OnCheckAlive();
	       	   
	       	   	
	           } catch (Exception e) {}
	       }
	   };
	   timerNet.schedule(mTimerNetTask, 0, 5000);	     
	}
	
	/**
	 * Cancels the timer and its task and nulls both so the next TimerAlive_Net_Method starts
	 * clean.
	 */
	private void stopTimer() {
		Log.i(DEBUG_TAG, "Stop Timer");
		if(timerNet != null) timerNet.cancel();
		if(mTimerNetTask != null) mTimerNetTask.cancel();
		
		timerNet = null;
		mTimerNetTask = null;
		
	}
	
	
	
}

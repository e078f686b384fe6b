package kr.co.telviren.lib.Act_View;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.source.PacketSource;

/**
 * Wires the monitor's PTZ buttons to PacketSource requests. Direction buttons use 101 to 108, zoom
 * 109/110, focus 111/112 and iris 113/114. Each sends its code on finger down and the code plus
 * 100 (201 to 214) on finger up.
 */
public class Act_Monitor extends ParentActivity implements 
						View.OnTouchListener {

    /**
     * This field has the same name as its type, so inside this class MultiScrView.mFocusScrNo
     * reads the field. While the field is null, commands go to screen 0.
     */
    MultiScrView MultiScrView;
    
        
    /**
     * Starts null. It must be assigned before the press-and-hold buttons are touched, because
     * their handlers call it without a null check.
     */
    private PacketSource paketSource = null;
        
    /**
     * Last start code sent, shared by every handler here. The finger-up branch adds 100 to
     * whatever it holds, so the stop code follows the most recent down or menu event from any
     * button. Example: down on p_l_u stores 104, and the up sends 204. Before any assignment it is
     * -1, and an up would send 99.
     */
    private int reqPTZCmd = -1;
    
    /**
     * Set when the current event should produce a request. It is reset at the start of every touch
     * event, so MOVE, CANCEL and other actions send nothing.
     */
    boolean bClickReqPTZ;
    /**
     * Picks the stop code (reqPTZCmd + 100) instead of the start code. Only ACTION_UP sets it.
     */
    boolean bTouchup;
    
    /**
     * Must run after the layout holding these ids is set. Otherwise findViewById returns null and
     * setting the listener fails.
     */
    public void setPTZBtnEventListener() {
    	findViewById(R.id.p_l_d).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				// Both flags are fields, so each event must clear them first. Otherwise an earlier
				// UP would make a later MOVE resend the stop code.
				bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					// Down-left uses 107. The arrow shifts by (-60, 60); the other corner buttons
					// use the same 60 with the signs flipped.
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
					// Release restores the neutral image and moves the arrow back to offset (0,
					// 0), whichever direction was pressed.
					move_View(findViewById(R.id.ptz_arrow), false, 0, 0, 300, 150);
				}
				
				if (bClickReqPTZ) {				
					int selectFocusScrNo = 0;
					// Without a MultiScrView the request goes to screen 0.
					if (MultiScrView != null)
						selectFocusScrNo = MultiScrView.mFocusScrNo;
				    
					// the stop command is the move command plus 100
					if (bTouchup)
						paketSource.requestPTZ(reqPTZCmd+ 100, selectFocusScrNo);
					else
						paketSource.requestPTZ(reqPTZCmd, selectFocusScrNo);
				}
				// Returning true consumes ACTION_DOWN. Android sends the matching ACTION_UP to
				// this listener only if DOWN was consumed, and the stop command is sent only on
				// that UP.
				return true;
			}
		});
    	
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
					// Horizontal buttons shift the arrow by 180, three times the 60 used by the
					// vertical and diagonal buttons.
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
    	
    	findViewById(R.id.p_m_m).setOnTouchListener(new View.OnTouchListener() {
    		@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				bClickReqPTZ = false;
				bTouchup = false;
				
				// The centre button opens the camera menu (51) through requestPTZ_Menu_Ctrl, the
				// same as p_menu_on. It has no stop code, and finger-up only logs.
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					if (paketSource == null) return true;
					// This also leaves 51 in reqPTZCmd, so an UP that reaches another button
					// without its own DOWN would send 151.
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
    	
    	findViewById(R.id.p_z_out).setOnTouchListener(new View.OnTouchListener() {
    		@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				bClickReqPTZ = false;
				bTouchup = false;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("hslee", "DOWN"); 
					
					// Zoom, focus and iris buttons only swap the arrow image and never move it, so
					// release needs no move back.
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
    	
    	// Menu on (51) and enter (52) are single clicks, so they use OnClickListener and send no
    	// stop code.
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
    
}

package kr.co.telviren.lib.Act_View;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_Play_Mode;
import kr.co.telviren.lib.source.PacketSource;

public class Act_Monitor extends ParentActivity implements View.OnTouchListener
{
	private lib_DeviceInfo connInfo;

	MultiScrView MultiScrView;
	private PacketSource paketSource = null;

	private boolean bPTZMode = false;
	private boolean bDZoomMode = false;
	private boolean bRelayMode = false;
	private boolean bScrMode = false;
	private boolean mbShowFunctBar	= true;
	private boolean[] relay_status;
	private int nRelayCnt;
	private int	mMonitorMode;

	TextView TimeTable;
	private float arrowX;
	private float arrowY;

	private boolean mbCaptureSaving;

	public void onClickScrMode(View v)
	{
		if (mMonitorMode == lib_Play_Mode.LIVEMODE)
		{
			if (findViewById(R.id.live_func_scrmode).isSelected())	// screen mode
			{
				findViewById(R.id.live_func_scrmode).setSelected(false);
				// Closing screen mode restores whichever panel it replaced. If neither PTZ nor
				// relay was open, the footer slides back down.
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

				// The footer slides up only when no PTZ or relay panel already holds it up.
				if ((bPTZMode == false) && (bRelayMode == false))
					Layout_Port_Sliding(findViewById(R.id.layout_port_footer_sub), true);

				bScrMode = true;
			}
		}
		else
		{
			// In VOD mode, screen mode takes the place of the play controls.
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

			// In landscape with the function bar shown, TimeTable moves up one bar height, or two
			// while the screen-mode row is also shown. For a 48 px bar that is -48 or -96.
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
			// In landscape VOD, screen mode takes the place of vodfunction_sub.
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

	public void onClickScrCapture(View v)
	{
		// A capture already being saved blocks a new one.
		if (mbCaptureSaving)
			return;
		if (checkScrMode(1) == false) {
			showToastMsg(getString(R.string.txt_capture_err));
			return;
		}

		onScreenCapture();
	}

	private boolean mbWaitRelaySet;

	public void onClickTalkback(View v)
	{
		if (v.isEnabled() == false) {
			return;
		}

		// The new state is the opposite of the button's current selection. It is applied before
		// the button is updated.
		mbTwowayAudio_On = !v.isSelected();
		onTWOWAY_OnOff(mbTwowayAudio_On);
		v.setSelected(mbTwowayAudio_On);
	}
	
	private boolean	mbTwowayAudio_On			= false;

	public void onClickRelay(View v
			)
	{
		if (paketSource != null) {

			if (findViewById(R.id.live_func_relay).isSelected()) // relay mode
			{
				// With screen mode open, the relay button first restores the relay panel and
				// closes screen mode. Relay mode stays on until the next press.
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
				// Relay states are requested every time relay mode is opened.
				paketSource.requestRelayInfo();

				findViewById(R.id.live_func_relay).setSelected(true);

				findViewById(R.id.live_ptzpreset).setVisibility(View.GONE);

				findViewById(R.id.relay_control).setVisibility(View.VISIBLE);

				// With PTZ open the footer is already up, so it slides only when relay is the
				// first panel.
				if (!bPTZMode) {
					Layout_Port_Sliding(findViewById(R.id.layout_port_footer_sub), true);
				}

				bRelayMode = true;

				// scrmode close
				findViewById(R.id.live_func_scrmode).setSelected(false);
				bScrMode = false;
			}
		}

	}

	private void setRelayStatus(boolean relay_exist)
	{
		// relay info
		if (relay_exist) {
			// Counts 1 to 4 show that many relays and disable the rest. Any other count reads all
			// four entries, so relay_status needs at least four elements then.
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

	public void onClickRelaySet(View v)
	{
		int	nID = v.getId();
		int	n	= -1;

		// After a request is sent, further relay taps are ignored while this flag is true.
		if (mbWaitRelaySet)
			return;

		// The button is toggled first, and the new selection is stored and sent.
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
					paketSource.requestRelayOnOff(n, relay_status[n]);
					mbWaitRelaySet = true;
				}
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	public void onClickPTZ(View v)
	{
		
		if (MultiScrView == null) return;
		// PTZ is refused when getScrModeNum reports more than one for the current screen mode.
		if (getScrModeNum(MultiScrView.mScrMode) > 1) return;
		
		// PTZ works only when the device reports PTZ and the camera shown in the focused screen
		// has PTZ. The array is indexed by that view's ID, so ptzExist must be at least as long as
		// the largest ID.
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

					// With screen mode open inside PTZ mode, this press only closes screen mode
					// and returns, so PTZ stays on. A second press leaves PTZ.
					if (bScrMode) {
						findViewById(R.id.scrmode_control).setVisibility(View.VISIBLE);
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
							findViewById(R.id.live_ptzpreset).setVisibility(View.GONE);
						
						findViewById(R.id.live_func_scrmode).setSelected(false);
						bScrMode = false;
						return;
					} else {
						findViewById(R.id.live_func_ptz).setSelected(false);
						bPTZMode = false;
						// Digital zoom and PTZ are exclusive. Leaving PTZ turns digital zoom on,
						// and entering PTZ turns it off.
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

				// In portrait, an open relay panel shares the footer with the PTZ preset panel, so
				// they are swapped instead of sliding the footer.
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
					// The arrow starts at the origin each time PTZ is entered.
					arrowX = 0;
					arrowY = 0;
				} else {
					findViewById(R.id.ptz_arrow).setVisibility(View.GONE);
				}

				// The touch listener is set again so touches on the screens reach this activity.
				// Failures are only logged and leave the mode flags as already set.
				try
				{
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
	
}

/*
 * Tracks the phone's call state. On each change it records the state in the static
 * ANEContext._phoneState and dispatches CALL_SETTING_STATUS_EVENT with the state name.
 */
package net.alsario.audioManager.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import net.alsario.audioManager.ANEContext;

public class PhoneState extends PhoneStateListener {
	private final ANEContext _telephonyContext;

	public PhoneState(ANEContext telephonyContext) {
		_telephonyContext = telephonyContext;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		
		// When the context is null, it returns before touching the shared state, so _phoneState
		// keeps its previous value.
		if(_telephonyContext == null)
			return;
		
		super.onCallStateChanged(state, incomingNumber);
		// Idle is the default, so any state other than off-hook or ringing is stored and reported
		// as idle.
		String val = "CALL_STATE_IDLE";
		
		ANEContext._phoneState = TelephonyManager.CALL_STATE_IDLE;

		if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
			ANEContext._phoneState = TelephonyManager.CALL_STATE_OFFHOOK;
			val = "CALL_STATE_OFFHOOK";
		} else if (TelephonyManager.CALL_STATE_RINGING == state) {
			ANEContext._phoneState = TelephonyManager.CALL_STATE_RINGING;
			val = "CALL_STATE_RINGING";
		}

		_telephonyContext.dispatchStatusEventAsync("CALL_SETTING_STATUS_EVENT", val );
	}
}

/*
 * Call-state listener that records each new state on the context and forwards it to the runtime as
 * a CALL_SETTING_STATUS_EVENT whose level is the matching constant string.
 */
package net.alsario.ane.telephony.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import net.alsario.ane.telephony.TelephonyANEConstant;
import net.alsario.ane.telephony.TelephonyANEContext;

public class PhoneState extends PhoneStateListener {
    private TelephonyANEContext _telephonyContext = null;

    public PhoneState(TelephonyANEContext telephonyContext) {
        _telephonyContext = telephonyContext;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Without a context there is nowhere to store or send the state, so the change is ignored.
        if(_telephonyContext == null){
            return;
        }

        super.onCallStateChanged(state, incomingNumber);
        String stateNotification = TelephonyANEConstant.PhoneStateIdle;
        // Starting from idle means any state other than off-hook or ringing is stored and reported
        // as idle.
        _telephonyContext._phoneState = TelephonyManager.CALL_STATE_IDLE;

        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            _telephonyContext._phoneState = TelephonyManager.CALL_STATE_OFFHOOK;
            stateNotification = TelephonyANEConstant.PhoneStateOffHook;
        }else if(state == TelephonyManager.CALL_STATE_RINGING){
            _telephonyContext._phoneState = TelephonyManager.CALL_STATE_RINGING;
            stateNotification = TelephonyANEConstant.PhoneStateRinging;
        }
        _telephonyContext.dispatchStatusEventAsync(TelephonyANEConstant.CallSettingStatusEvent, stateNotification);
    }
}

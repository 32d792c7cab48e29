/*
 * Broadcast receiver for phone-state intents. It maps the EXTRA_STATE string to a CALL_STATE_*
 * value on the context and sends the same event that PhoneState sends.
 */
package net.alsario.ane.telephony.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import net.alsario.ane.telephony.TelephonyANEConstant;
import net.alsario.ane.telephony.TelephonyANEContext;

public class PhoneStateReceiver extends BroadcastReceiver {
    private TelephonyANEContext _telephonyContext = null;

    public PhoneStateReceiver (TelephonyANEContext telephonyContext) {
        _telephonyContext = telephonyContext;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Same text as TelephonyANEConstant.CallSettingStatusEvent, written out literally.
        String eventNotification = "CALL_SETTING_STATUS_EVENT";
        // This may be null if the extra is absent; equals is called on the constants below, so a
        // null simply falls through to idle.
        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String stateNotification = TelephonyANEConstant.PhoneStateIdle;

        Log.i("TelephoneANE:PhoneStateReceiver.onReceive","eventReceived=" + phoneState);
        if(_telephonyContext != null) {
            _telephonyContext._phoneState = TelephonyManager.CALL_STATE_IDLE;
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
                _telephonyContext._phoneState = TelephonyManager.CALL_STATE_OFFHOOK;
                stateNotification = TelephonyANEConstant.PhoneStateOffHook;
            }else if(TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)){
                _telephonyContext._phoneState = TelephonyManager.CALL_STATE_RINGING;
                stateNotification = TelephonyANEConstant.PhoneStateRinging;
            }
            // Dispatched even for idle or unknown states; for example, a missing extra still sends
            // CALL_STATE_IDLE.
            _telephonyContext.dispatchStatusEventAsync(eventNotification, stateNotification);
        }
    }
}

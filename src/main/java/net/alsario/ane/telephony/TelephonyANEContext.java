/*
 * Gives the runtime access to the phone's call state and the vibrator. Call-state changes reach it
 * through PhoneState, which TelephonyStateFunction registers with TelephonyManager, or through a
 * PhoneStateReceiver passed to registerBroadcastReceiver. Both write _phoneState and dispatch a
 * CALL_SETTING_STATUS_EVENT. getPhoneState instead asks TelephonyManager directly and maps its int
 * to the constant strings. System services are fetched on first use and cached in static fields
 * shared by all instances.
 */
package net.alsario.ane.telephony;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

import net.alsario.ane.telephony.functions.TelephonyANEFunctions;
import net.alsario.ane.telephony.listener.PhoneStateReceiver;

public class TelephonyANEContext extends FREContext {
    /**
     * Fetched on first use by getTelephonyManager and cleared by dispose, so the next call fetches
     * it again.
     */
    public static TelephonyManager _telephonyManager = null;
    private static Vibrator _vibrator = null;
    /**
     * Last call state written by the listeners, as a CALL_STATE_* value. It starts at
     * CALL_STATE_IDLE.
     */
    public static int _phoneState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Guards registerBroadcastReceiver so one context registers a receiver at most once.
     */
    private boolean receiverRegistered = false;

    /**
     * Set to Initialised once the receiver is registered.
     */
    private String status = "Not Initialised";

    public TelephonyANEContext() {
        Log.i("TelephonyANE:TelephonyANEContext","TelephonyANEContext");
    }

    public void registerBroadcastReceiver(PhoneStateReceiver receiver) {
        if (receiverRegistered == false) {
            receiverRegistered = true;
            Log.i("TelephonyANE:TelephonyANEContext","registerReciever");
            // Listens only for ACTION_PHONE_STATE_CHANGED broadcasts, registered on the activity.
            IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            Activity activity = this.getActivity();
            activity.registerReceiver(receiver, filter);
            status = "Initialised";
        }
    }

    /**
     * duration goes straight to Vibrator.vibrate in milliseconds; the vibrator is fetched once and
     * reused.
     */
    public void onCallVibrateStart(int duration){

        if(_vibrator == null){
            _vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }
        _vibrator.vibrate(duration);
    }

    public TelephonyManager getTelephonyManager(){
        if(_telephonyManager == null){
            _telephonyManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        }
        return _telephonyManager;
    }

    public String getPhoneState(){
        // Idle is the default and is also returned when no TelephonyManager is available; for
        // example, getCallState() equal to CALL_STATE_RINGING yields the string
        // CALL_STATE_RINGING.
        String strReturn = TelephonyANEConstant.PhoneStateIdle;
        TelephonyManager telephoneManager = getTelephonyManager();
        if (telephoneManager != null){
            int callState = telephoneManager.getCallState();
            if(TelephonyManager.CALL_STATE_OFFHOOK == callState){
                strReturn = TelephonyANEConstant.PhoneStateOffHook;
            }else if(TelephonyManager.CALL_STATE_RINGING == callState){
                strReturn = TelephonyANEConstant.PhoneStateRinging;
            }
        }
        return strReturn;
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // The map keys are the names the runtime side calls these functions by.
        Map<String, FREFunction> func = new HashMap<String, FREFunction>();
        func.put(TelephonyANEConstant.StateListenerFunction, TelephonyANEFunctions.TelephonyStateFunction());
        func.put("onCallVibrateStart", TelephonyANEFunctions.CallVibrateStart());
        func.put("getPhoneState", TelephonyANEFunctions.GetPhoneState());
        return func;
    }

    @Override
    public void dispose() {
        // Only the telephony manager is dropped; the vibrator, _phoneState and the receiver flag
        // stay as they are.
        _telephonyManager = null;
    }
}

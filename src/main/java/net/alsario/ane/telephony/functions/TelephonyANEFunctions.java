/*
 * Creates the three native functions the context exposes: start call-state listening, vibrate, and
 * read the current call state. Each one casts the runtime context to TelephonyANEContext and
 * delegates to it. Each one also swallows any exception without logging, so on failure the runtime
 * only sees a null result.
 */
package net.alsario.ane.telephony.functions;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import net.alsario.ane.telephony.TelephonyANEContext;
import net.alsario.ane.telephony.listener.PhoneState;

public class TelephonyANEFunctions {

    public static FREFunction TelephonyStateFunction(){
        return new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] freObjects) {
                try {
                    Log.i("TelephoneANE.TelephonyANEFunction","init");
                    TelephonyANEContext telephoneCtx = (TelephonyANEContext) freContext;
                    if (telephoneCtx != null) {
                        Log.i("TelephoneANE.TelephonyANEFunction","initialise receiver");
                        TelephonyManager telephoneManager = telephoneCtx.getTelephonyManager();
                        // A new PhoneState is registered on each call, so calling this twice
                        // leaves two listeners that each dispatch every change.
                        PhoneState phoneState = new PhoneState(telephoneCtx);
                        telephoneManager.listen(phoneState, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                }
                catch(Exception ex){

                }
                return null;
            }
        };
    }

    public static FREFunction CallVibrateStart(){
        return new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] freObjects) {
                try {
                    TelephonyANEContext telephoneCtx = (TelephonyANEContext) freContext;
                    if (telephoneCtx != null) {
                        // Defaults to 1000 ms when no argument is passed; for example, an argument
                        // of 500 vibrates for 500 ms.
                        int duration = 1000;
                        if(freObjects != null && freObjects.length > 0){
                            FREObject freObject = freObjects[0];
                            duration = freObject.getAsInt();
                        }
                        telephoneCtx.onCallVibrateStart(duration);
                    }
                }
                catch(Exception ex){

                }
                return null;
            }
        };
    }

    public static FREFunction GetPhoneState(){
        return new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] freObjects) {
                FREObject freObject = null;
                try {
                    TelephonyANEContext telephoneCtx = (TelephonyANEContext) freContext;
                    if (telephoneCtx != null) {
                        String phoneState = telephoneCtx.getPhoneState();
                        freObject = FREObject.newObject(phoneState);
                    }
                }
                catch(Exception ex){

                }
                // Null when the context is null or anything throws; otherwise a string such as
                // CALL_STATE_IDLE.
                return freObject;
            }
        };
    }
}

/*
 * Builds the native function behind onProximityStart: with no arguments it starts the proximity
 * screen-off, and with a first argument of 1 it calls RemoveHandler.
 */
package net.alsario.ane.proximity.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import net.alsario.ane.proximity.ProximityANEContext;

public class ProximityANEFunctions {

    public static FREFunction proximityStart(){
        return new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] freObjects) {
                try {
                    ProximityANEContext proximityContext = (ProximityANEContext)freContext;
                    if (proximityContext != null) {
                        if(freObjects != null && freObjects.length > 0){
                            FREObject freObject = freObjects[0];
                            // Any first argument other than 1, such as 0, does nothing; a failing
                            // getAsInt lands in the catch below and is only logged.
                            int removeHandler = freObject.getAsInt();
                            if(1 == removeHandler) {
                                proximityContext.RemoveHandler();
                            }
                        }else{
                            proximityContext.onStartProximity();
                        }
                    }
                }
                catch(Exception e){
                    Log.d("OnStartProximity","OnStartProximityFunc function error " + e.getMessage());
                }
                // The result is null on every path, so the caller never gets a value back.
                return null;
            }
        };
    }
}

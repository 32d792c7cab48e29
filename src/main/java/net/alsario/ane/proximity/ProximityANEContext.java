/*
 * Turns the screen off while something is near the proximity sensor by holding a proximity
 * screen-off wake lock, driven from the runtime through one exposed function. Its state lives in
 * static fields, so every instance shares the sensor manager, power manager, wake lock and both
 * flags. onStartProximity runs onInitialise on first use, which checks that a proximity sensor
 * exists and creates a non-reference-counted wake lock, then acquires that lock once.
 * RemoveHandler and dispose release the lock and clear the registered flag.
 */
package net.alsario.ane.proximity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

import net.alsario.ane.proximity.functions.ProximityANEFunctions;

public class ProximityANEContext extends FREContext {

    /**
     * _isInitialise becomes true only after a proximity sensor was found; _isListenerRegister
     * means the wake lock was taken by onStartProximity and not yet released.
     */
    static boolean _isInitialise  = false;
    static boolean _isListenerRegister  = false;
    static SensorManager _sensorManager = null;
    static PowerManager _powerManager = null;
    static PowerManager.WakeLock _wakeLock = null;

    String _tag = "Proximity Context";
    void onInitialise() {
        if(!_isInitialise){
            _sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            _isInitialise = true;
            // With no proximity sensor the flag is reset, so each later start repeats this lookup
            // and no wake lock is created here.
            if(sensor == null) {
                Log.d(_tag, "Failed to create proximity sensor.");
                _isInitialise = false;
            } else {
                _powerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
                // The wake lock is only created when the device supports this level; otherwise
                // _wakeLock keeps whatever value it already had.
                if(_powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                    _wakeLock = _powerManager.newWakeLock(
                            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Alsario screen proximity");
                    // Without reference counting, one release frees the lock however many times it
                    // was acquired.
                    _wakeLock.setReferenceCounted(false);
                }
            }
        }
    }

    public void onStartProximity(){
        try{
            if(!_isInitialise){
                onInitialise();
            }
            // The flag makes repeated starts do nothing until RemoveHandler or dispose clears it.
            if(!_isListenerRegister){
                if(!_wakeLock.isHeld()){
                    _wakeLock.acquire();
                }
                _isListenerRegister = true;
            }
        }catch (Exception e){
            Toast.makeText(getActivity(), "Start proximity error " + e.getMessage() , Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Only onProximityStart is exposed; its argument chooses between starting and removing.
        Map<String, FREFunction> func = new HashMap<String, FREFunction>();
        func.put("onProximityStart", ProximityANEFunctions.proximityStart());
        return func;
    }

    public void RemoveHandler(){
        try {
            if(_isListenerRegister){
                if(_wakeLock.isHeld()){
                    _wakeLock.release();
                }
                _isListenerRegister = false;
            }
        }catch(Exception e){
            Toast.makeText(getActivity(), "unregister proximity error " + e.getMessage() , Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void dispose() {
        try {
            if(_isListenerRegister){
                if(_wakeLock.isHeld()){
                    _wakeLock.release();
                }
                _isListenerRegister = false;
            }
            // Clearing both flags makes the next start look up the sensor and acquire again.
            _sensorManager = null;
            _isInitialise = false;
        }catch (Exception e){
            Log.d(_tag,"Disposing Proximity context failed " + e.getMessage());
            Toast.makeText(getActivity(), "dispose error " + e.getMessage() , Toast.LENGTH_LONG).show();
        }
    }
}

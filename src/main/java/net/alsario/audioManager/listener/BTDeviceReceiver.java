/*
 * Receives Bluetooth broadcasts, logs each action, and forwards connection changes to the
 * ANEContext given at construction. An ACL connect calls setConnectedDevice with true and the
 * device name. An ACL disconnect calls it with false and null. A headset audio state of
 * disconnected dispatches the status event AudioOutputDeviceStatus with
 * DEVICE_HEADSET_DISCONNECTED. Headset connection-state and vendor-specific events are only
 * logged, and any other action passes through without effect.
 */
package net.alsario.audioManager.listener;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.alsario.audioManager.ANEContext;

public class BTDeviceReceiver extends BroadcastReceiver {

	private static Logger logger = Logger.getLogger("com.alsario.phonemanagermobile");
	
	/**
	 * This is the extension context that receives the connection updates and status events; it is
	 * distinct from the Android Context passed to onReceive.
	 */
	private ANEContext _context = null;
	
    public BTDeviceReceiver(ANEContext context){
        _context = context;
    }
    
    private boolean _btHeadsetConnected = false;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();

		logger.log(Level.INFO, "net.alsario.audioManager.listener.BTDeviceReceiver.onReceive action = " + action);
		
		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			logger.log(Level.INFO, "net.alsario.audioManager.listener.BTDeviceReceiver.onReceive action = ACTION_ACL_CONNECTED");
			
            // The connected device's name is sent on; the disconnect branch passes no name.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            updateDeviceCount(context, true, device.getName());
       
        }
        else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
     	   logger.log(Level.INFO, "net.alsario.audioManager.listener.BTDeviceReceiver.onReceive action = ACTION_ACL_DISCONNECTED");
     	   
        	updateDeviceCount(context, false, null);
        }
		else if(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
			// The value -1 marks a missing extra; it does not equal STATE_AUDIO_DISCONNECTED, so
			// it falls into the ignored branch.
			int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
			
			logger.log(Level.INFO, "net.alsario.audioManager.listener.BTDeviceReceiver.onReceive state = " + String.valueOf(state));
			
			if(state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
            	logger.log(Level.INFO, "net.alsario.audioManager.listener.BTDeviceReceiver.onReceive bluetooth headset state disconnected");
     	 	    _context.dispatchStatusEventAsync("AudioOutputDeviceStatus", "DEVICE_HEADSET_DISCONNECTED");
            }  
			else {
				logger.log(Level.INFO, "net.alsario.audioManager.listener.BTDeviceReceiver.onReceive bluetooth headset state IGNORED");
				
			}
		}
		else if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
			// The state is read here only for logging; nothing is forwarded to the extension
			// context.
			int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
			
			logger.log(Level.INFO, "net.alsario.audioManager.listener.BTDeviceReceiver.onReceive state = " + String.valueOf(state));			
		}
		else if(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(action)) {
    		String command = intent.getStringExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD);
    		int type = intent.getIntExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE, -1);
    		
    		logger.log(Level.INFO, "net.alsario.audioManager.listener.BTDeviceReceiver.onReceive command = " + command + " type = " + String.valueOf(type));
    	}

	}
	
	/**
	 * Forwards the connection flag and name to the extension context and does nothing when that
	 * context is null. Any exception is shown as a short toast built with the receiver's Android
	 * Context, so it is not rethrown into the broadcast.
	 */
	void updateDeviceCount(Context context, boolean connected, String bluetoothDeviceName) {
		
		logger.info("net.alsario.audioManager.listener.BTDeviceReceiver.updateDeviceCount");
		
		try {
			if(_context != null) {
				_context.setConnectedDevice(connected, bluetoothDeviceName);
			}
		}
		catch(Exception ex) {
			Toast.makeText(context, "Update device count erro " + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

}

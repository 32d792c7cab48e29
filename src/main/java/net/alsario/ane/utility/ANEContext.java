/*
 * Exposes the extension's native functions to the runtime by name and, when asked, listens for
 * screen on and off broadcasts through the host activity. listenForScreenEvents registers at most
 * one receiver. dispose unregisters it and clears the field, so a later call can start listening
 * again.
 */
package net.alsario.ane.utility;

import android.content.Intent;
import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

import net.alsario.ane.utility.function.ANEFunction;
import net.alsario.ane.utility.function.GetDeviceInfoFunction;
import net.alsario.ane.utility.listener.ScreenReceiver;

public class ANEContext extends FREContext {
	
	/**
	 * Non-null exactly while a receiver is registered, so the null checks prevent registering
	 * twice or unregistering one that was never registered.
	 */
	private ScreenReceiver _screenReceiver = null;
	
	public void listenForScreenEvents() {
		//If screenreceiver does not already exist, create and start listening
		if (_screenReceiver == null) {
			_screenReceiver = new ScreenReceiver(this);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			
			getActivity().registerReceiver(_screenReceiver, filter);
		}
	}
	
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> func = new HashMap<String, FREFunction>();
		func.put("onUtilityListenStart", ANEFunction.onUtilityListenStart());
		func.put("getDeviceInfo", new GetDeviceInfoFunction());
		return func;
	}
	
	@Override
	public void dispose() {
		if (_screenReceiver != null) {
			getActivity().unregisterReceiver(_screenReceiver);
			_screenReceiver = null;
		}
	}

}

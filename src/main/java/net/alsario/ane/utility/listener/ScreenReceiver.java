/*
 * Turns screen broadcasts into status events with code UTILITY_EVENT_HANDLER and level
 * Platform_Screen_On or Platform_Screen_Off. Any other action is sent as NOT_SET. Nothing is sent
 * when the receiver holds no context.
 */
package net.alsario.ane.utility.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.alsario.ane.utility.ANEContext;

public class ScreenReceiver extends BroadcastReceiver {
	
	ANEContext _aneContext = null;
	
	public ScreenReceiver(ANEContext aneContext) {
		_aneContext = aneContext;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
		String strReturn = "NOT_SET";

        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                strReturn = "Platform_Screen_Off";
                break;
            case Intent.ACTION_SCREEN_ON:
			    strReturn = "Platform_Screen_On";
                break;
        }
        
		if (_aneContext != null) {
			_aneContext.dispatchStatusEventAsync("UTILITY_EVENT_HANDLER", strReturn);
		}
    }
}

/*
 * Turns volume up and volume down key presses into onChangeVolume calls on the extension context,
 * with true for up and false for down.
 */
package net.alsario.audioManager.listener;

import android.view.KeyEvent;
import android.view.View;

import net.alsario.audioManager.ANEContext;

public class KeyEventListener implements View.OnKeyListener {

	/**
	 * The field is static, so each new listener replaces the context used by every instance.
	 */
	private static ANEContext _context; 
	
	public KeyEventListener(ANEContext context) {
		_context = context;
	}
    	    	    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)   {

        // Only key-down events are handled, so each press triggers one change. Returning true
        // consumes the volume keys, while other keys and key-up events return false and continue
        // normally.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    _context.onChangeVolume(true);
                    return true;
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                	_context.onChangeVolume(false);
                    return true;
                }
                default:
                    break;
            }  
        }     

      return false;
  }
}

/*
 * Extension entry point that hands out one ANEContext, created on the first request and reused
 * until dispose drops it.
 */
package net.alsario.audioManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ANEExtension implements FREExtension {
	ANEContext _aneContext = null;

	@Override
	public void initialize() {

	}
	
	@Override
	public FREContext createContext(String arg0) {
		if(_aneContext == null)
			_aneContext = new ANEContext();
		return _aneContext;
	}

	@Override
	public void dispose() {
		_aneContext = null;
	}

}

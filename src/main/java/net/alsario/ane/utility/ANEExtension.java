package net.alsario.ane.utility;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ANEExtension implements FREExtension {

	ANEContext _aneContext = null;

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String extName) {
		//Change code to not use singleton if maintain multiple contexts is requried
		if (_aneContext == null) {
			// One context is shared by every createContext call, whatever extName is.
			_aneContext = new ANEContext();
		}
		return _aneContext;
	}

	@Override
	public void dispose() {
		// Drops the reference without disposing the context.
		_aneContext = null;
	}

}

/*
 * Hands the runtime a single TelephonyANEContext, created on first request, and returns that same
 * instance for every createContext call; initialize and dispose do nothing.
 */
package net.alsario.ane.telephony;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class TelephonyANEExtension implements FREExtension {

    TelephonyANEContext _context = null;

    @Override
    public void initialize() {
    }

    @Override
    public FREContext createContext(final String extensionName) {
        if (_context == null) {
            _context = new TelephonyANEContext();
        }
        return _context;
    }

    @Override
    public void dispose() {
    }
}

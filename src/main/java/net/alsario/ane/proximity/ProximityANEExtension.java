package net.alsario.ane.proximity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ProximityANEExtension implements FREExtension {

    /**
     * Cached, so createContext returns the same context for every extension name.
     */
    ProximityANEContext _proximityContext = null;

    @Override
    public void initialize() {

    }
    /**
     * This method is called by the runtime to create an instance of the extension context.
     * A single context instance is created and reused.
     */
    @Override
    public FREContext createContext(String extName) {
        if(_proximityContext == null){
            _proximityContext = new ProximityANEContext();
        }
        return _proximityContext;
    }

    /**
     * This method is called by the runtime to tell the extension it is no longer needed.
     */
    @Override
    public void dispose() {
        // Drops the cached context; the next createContext builds a new one.
        _proximityContext = null;
    }
}

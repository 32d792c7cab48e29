// Stand-in for AIR's Java extension API (com.adobe.fre), which only the AIR runtime brings.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * An extension's context: its functions by name, the host's activity, and status events to the
 * host. How the host hands in its activity and event listener (setHost) is this stand-in's own.
 */
public abstract class FREContext {

    /** Receives each status event that the context dispatches. */
    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    private Activity activity;
    private StatusEventListener listener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public void setHost(Activity activity, StatusEventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (listener != null) {
            listener.onStatusEvent(code, level);
        }
    }
}

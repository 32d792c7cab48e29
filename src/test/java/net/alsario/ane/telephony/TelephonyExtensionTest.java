/*
 * Runs the shared call tests against the telephony extension, and checks that its phone-state
 * receiver maps call-state broadcasts to the static phone state and to one event each.
 */
package net.alsario.ane.telephony;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import host.PhoneCalls;
import net.alsario.ane.telephony.listener.PhoneStateReceiver;

import org.junit.Before;
import org.junit.Test;

public class TelephonyExtensionTest extends PhoneCalls {

    @Before
    public void setUp() {
        // Each test hosts a new extension; Hosted disposes the context after it.
        host(new TelephonyANEExtension(), MainActivity.class);
    }

    @Override
    protected TelephonyManager telephonyManager() {
        // The context's own manager, so the shadow changed by the tests is the one it reads.
        return ((TelephonyANEContext) context).getTelephonyManager();
    }

    @Override
    protected int phoneState() {
        return TelephonyANEContext._phoneState;
    }

    @Test
    public void registeredReceiverTurnsPhoneStateBroadcastsIntoOneEventEach() {
        TelephonyANEContext telephony = (TelephonyANEContext) context;
        // Registered twice, yet the events below hold one entry per broadcast, so the second
        // registration must not add a second delivery.
        telephony.registerBroadcastReceiver(new PhoneStateReceiver(telephony));
        telephony.registerBroadcastReceiver(new PhoneStateReceiver(telephony));

        // broadcast idles the main looper, so the receiver has run before the assertion.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals(TelephonyManager.CALL_STATE_RINGING, TelephonyANEContext._phoneState);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyANEContext._phoneState);
        // A broadcast without EXTRA_STATE counts as idle.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertEquals(TelephonyManager.CALL_STATE_IDLE, TelephonyANEContext._phoneState);

        assertEquals(Arrays.asList("CALL_SETTING_STATUS_EVENT CALL_STATE_RINGING",
                "CALL_SETTING_STATUS_EVENT CALL_STATE_OFFHOOK", "CALL_SETTING_STATUS_EVENT CALL_STATE_IDLE"), events);
    }
}

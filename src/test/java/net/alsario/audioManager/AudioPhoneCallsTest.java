/*
 * Runs the inherited PhoneCalls tests against ANEExtension hosted in MainActivity, taking the
 * telephony manager from the hosted context (as ANEContext) and the phone state from ANEContext's
 * static _phoneState.
 */
package net.alsario.audioManager;

import android.telephony.TelephonyManager;

import host.PhoneCalls;
import net.alsario.ane.telephony.MainActivity;

import org.junit.Before;

public class AudioPhoneCallsTest extends PhoneCalls {

    @Before
    public void setUp() {
        host(new ANEExtension(), MainActivity.class);
    }

    @Override
    protected TelephonyManager telephonyManager() {
        return ((ANEContext) context).getTelephonyManager();
    }

    @Override
    protected int phoneState() {
        return ANEContext._phoneState;
    }
}

/*
 * Tests shared by extensions that offer the same call functions. A subclass hosts its extension
 * and supplies the telephony manager and the static phone state to read. Each test drives the
 * shadow telephony manager or the Vibrator shadow and checks what the context reports.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The call functions that the telephony and the audio output extensions both offer. */
public abstract class PhoneCalls extends Hosted {

    /**
     * The manager whose shadow call state the tests change; it must be the one the context listens
     * on.
     */
    protected abstract TelephonyManager telephonyManager();

    /** The context's _phoneState. */
    protected abstract int phoneState();

    @Test
    public void callStateChangesGiveEventsAndSetPhoneState() throws Exception {
        // Listening starts with this call, and events is cleared so the list holds only the three
        // call-state changes that follow.
        call("TelephonyStateFunction");
        events.clear();
        ShadowTelephonyManager phone = shadowOf(telephonyManager());
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Each setCallState must reach phoneState at once, with no looper idling in between.
        assertEquals(TelephonyManager.CALL_STATE_RINGING, phoneState());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, phoneState());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(TelephonyManager.CALL_STATE_IDLE, phoneState());
        assertEquals(Arrays.asList("CALL_SETTING_STATUS_EVENT CALL_STATE_RINGING",
                "CALL_SETTING_STATUS_EVENT CALL_STATE_OFFHOOK", "CALL_SETTING_STATUS_EVENT CALL_STATE_IDLE"), events);
    }

    @Test
    public void vibrateRunsForTheGivenMillisecondsOr1000() throws Exception {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        call("onCallVibrateStart", "250");
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
        // With no argument the duration falls back to 1000 ms.
        call("onCallVibrateStart");
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void getPhoneStateReadsTheLiveCallState() throws Exception {
        assertEquals("CALL_STATE_IDLE", call("getPhoneState").getAsString());
        shadowOf(telephonyManager()).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("CALL_STATE_RINGING", call("getPhoneState").getAsString());
        shadowOf(telephonyManager()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("CALL_STATE_OFFHOOK", call("getPhoneState").getAsString());
    }
}

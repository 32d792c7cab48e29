package net.alsario.audioManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.PowerManager;

import java.time.Duration;

import host.Hosted;
import net.alsario.ane.telephony.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class AudioProximityTest extends Hosted {

    /**
     * One test: the lock is static, and a start without a sensor leaves the context marked as
     * started until a start with a sensor, then argument 1, clear that.
     */
    @Test
    public void startHoldsTheProximityLockFor100SecondsOnlyWithASensor() throws Exception {
        host(new ANEExtension(), MainActivity.class);
        call("onProximityStart");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Start proximity error"));
        assertNull(ShadowPowerManager.getLatestWakeLock());

        addProximitySensor();
        call("onProximityStart");
        call("onProximityStart", "1");

        call("onProximityStart");
        call("onProximityStart");
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("com.alsario.phonemanagermobile:Alsario screen proximity", shadowOf(lock).getTag());
        assertEquals(1, shadowOf(lock).getTimesHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(99));
        assertTrue(lock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(lock.isHeld());

        call("onProximityStart", "1");
        call("onProximityStart");
        assertTrue(lock.isHeld());
        context.dispose();
        assertFalse(lock.isHeld());
    }
}

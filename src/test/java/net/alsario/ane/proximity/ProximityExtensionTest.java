package net.alsario.ane.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import host.Hosted;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class ProximityExtensionTest extends Hosted {

    /**
     * One test: the context's state is static, and a start without a sensor leaves it marked as
     * started until a start with a sensor, then argument 1, clear that.
     */
    @Test
    public void startHoldsTheProximityLockOnlyWithASensor() throws Exception {
        host(new ProximityANEExtension(), MainActivity.class);
        call("onProximityStart");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Start proximity error"));
        assertNull(ShadowPowerManager.getLatestWakeLock());

        addProximitySensor();
        call("onProximityStart");
        call("onProximityStart", "1");

        call("onProximityStart");
        call("onProximityStart");
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("Alsario screen proximity", shadowOf(lock).getTag());
        assertTrue(lock.isHeld());
        assertEquals(1, shadowOf(lock).getTimesHeld());
        call("onProximityStart", "2");
        assertTrue(lock.isHeld());
        call("onProximityStart", "1");
        assertFalse(lock.isHeld());
        call("onProximityStart");
        assertTrue(lock.isHeld());
        context.dispose();
        assertFalse(lock.isHeld());
    }
}

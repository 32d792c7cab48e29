/*
 * Tests the proximity extension's wake lock: no lock without a sensor, one tagged lock held once
 * with a sensor, how the start argument holds or releases it, and that dispose releases it.
 */
package net.alsario.ane.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import host.Hosted;

import org.junit.Test;

public class ProximityExtensionTest extends Hosted {

    @Test
    public void startHoldsTheProximityLockOnlyWithASensor() throws Exception {
        host(new ProximityANEExtension(), MainActivity.class);
        PowerManager.WakeLock lock = startProximityWithoutThenWithSensor();
        assertEquals("Alsario screen proximity", shadowOf(lock).getTag());
        // An argument of 2 keeps the lock, 1 releases it, and no argument takes it again.
        call("onProximityStart", "2");
        assertTrue(lock.isHeld());
        call("onProximityStart", "1");
        assertFalse(lock.isHeld());
        call("onProximityStart");
        assertTrue(lock.isHeld());
        context.dispose();
        assertFalse(lock.isHeld());
        assertANewContextHoldsTheLock(new ProximityANEExtension(), MainActivity.class);
    }
}

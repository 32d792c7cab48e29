/*
 * Checks that starting proximity holds a wake lock with a fixed tag that is released after about
 * 100 seconds, is taken again by later starts, is released when the context is disposed, and is
 * taken by a fresh context.
 */
package net.alsario.audioManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.PowerManager;

import java.time.Duration;

import host.Hosted;
import net.alsario.ane.telephony.MainActivity;

import org.junit.Test;

public class AudioProximityTest extends Hosted {

    @Test
    public void startHoldsTheProximityLockFor100SecondsOnlyWithASensor() throws Exception {
        host(new ANEExtension(), MainActivity.class);
        PowerManager.WakeLock lock = startProximityWithoutThenWithSensor();
        assertEquals("com.alsario.phonemanagermobile:Alsario screen proximity", shadowOf(lock).getTag());
        // Idling 99 seconds and then 2 more brackets the timeout: the lock is still held at 99 s
        // and gone by 101 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(99));
        assertTrue(lock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(lock.isHeld());

        // The lock was released above, so after these two calls, first with "1" and then with no
        // argument, the held assertion shows proximity restarted.
        call("onProximityStart", "1");
        call("onProximityStart");
        assertTrue(lock.isHeld());
        // Disposing the context must release the lock even before its timer runs out.
        context.dispose();
        assertFalse(lock.isHeld());
        assertANewContextHoldsTheLock(new ANEExtension(), MainActivity.class);
    }
}

package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A test of one extension, started as the example host starts it; events holds "code level". */
@RunWith(RobolectricTestRunner.class)
public abstract class Hosted {
    protected final List<String> events = new ArrayList<>();
    protected Activity activity;
    protected FREContext context;

    protected void host(FREExtension extension, Class<? extends Activity> activityClass) {
        activity = Robolectric.buildActivity(activityClass).setup().get();
        context = AirHost.start(extension, activity, (code, level) -> events.add(code + " " + level));
    }

    protected FREObject call(String name, String... words) throws Exception {
        return AirHost.call(context, name, words);
    }

    /** A proximity sensor, and the power manager's support for its screen-off wake lock. */
    protected void addProximitySensor() {
        AirHost.addProximitySensor(activity);
    }

    /** onProximityStart without a sensor: only a toast. Then with one: two starts hold the lock, once. */
    protected PowerManager.WakeLock startProximityWithoutThenWithSensor() throws Exception {
        call("onProximityStart");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Start proximity error"));
        assertNull(ShadowPowerManager.getLatestWakeLock());
        addProximitySensor();
        call("onProximityStart");
        call("onProximityStart");
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(1, shadowOf(lock).getTimesHeld());
        return lock;
    }

    /** After dispose, a new context on a new activity holds a new lock at its first start. */
    protected void assertANewContextHoldsTheLock(FREExtension extension, Class<? extends Activity> activityClass)
            throws Exception {
        host(extension, activityClass);
        addProximitySensor();
        call("onProximityStart");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps as on a device of that API level, then restores the level. */
    protected void atApiLevel(int level, Steps steps) throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
        try {
            steps.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    protected void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Much of the contexts' state is static: each test leaves it disposed (and surefire gives each
     * test class a JVM of its own). */
    @After
    public void disposeContext() {
        if (context != null) {
            context.dispose();
        }
    }
}

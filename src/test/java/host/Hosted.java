package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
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
import org.robolectric.shadows.ShadowSensor;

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
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, true);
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

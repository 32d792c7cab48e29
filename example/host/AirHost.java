// The example host: it plays the AIR runtime's part for one extension, on Robolectric as the
// Android host. Arguments: an extension class, then calls separated by " , ", each a function
// name and its arguments (an integer is an int, a number with a point a double, true/false a
// boolean, anything else a string). Its device has a proximity sensor, and its media player plays
// each readable file that a call names; any other argument fails as a data source with an
// IOException, as an unreadable file does on a device.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AirHost {

    public static void main(String[] args) {
        System.setProperty("airhost.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(AirHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void host() throws Exception {
        List<String> words = new ArrayList<>(Arrays.asList(System.getProperty("airhost.args").split("\n")));
        String extensionClass = words.remove(0);
        Activity activity = Robolectric.buildActivity(mainActivityFor(extensionClass)).setup().get();
        addProximitySensor(activity);
        FREExtension extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
        FREContext context = start(extension, activity, (code, level) -> System.out.println("event " + code + " " + level));

        words.add(",");
        List<String> call = new ArrayList<>();
        for (String word : words) {
            if (!word.equals(",")) {
                call.add(word);
            } else if (!call.isEmpty()) {
                String name = call.remove(0);
                for (String path : call) {
                    File file = new File(path);
                    if (file.isFile() && file.canRead()) {
                        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo());
                    } else {
                        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));
                    }
                }
                if (context.getFunctions().containsKey(name)) {
                    System.out.println(name + " -> " + call(context, name, call.toArray(new String[0])));
                } else {
                    System.out.println(name + ": unknown function");
                }
                call.clear();
            }
        }
        context.dispose();
        extension.dispose();
    }

    /** Initialises the extension and hands its context the activity and the event listener. */
    public static FREContext start(FREExtension extension, Activity activity, FREContext.StatusEventListener listener) {
        extension.initialize();
        FREContext context = extension.createContext("");
        context.setHost(activity, listener);
        return context;
    }

    /** A proximity sensor, and the power manager's support for its screen-off wake lock. */
    public static void addProximitySensor(Activity activity) {
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, true);
    }

    /** Calls a function of the context by name, then runs the main looper for its events and dialogs. */
    public static FREObject call(FREContext context, String name, String... words) throws Exception {
        FREObject[] arguments = new FREObject[words.length];
        for (int i = 0; i < words.length; i++) {
            arguments[i] = argument(words[i]);
        }
        FREObject result = context.getFunctions().get(name).call(context, arguments);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** The MainActivity of the extension's package where there is one, else the telephony one. */
    private static Class<? extends Activity> mainActivityFor(String extensionClass) throws ClassNotFoundException {
        String activityClass = extensionClass.substring(0, extensionClass.lastIndexOf('.')) + ".MainActivity";
        try {
            return Class.forName(activityClass).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return net.alsario.ane.telephony.MainActivity.class;
        }
    }

    private static FREObject argument(String word) throws Exception {
        if (word.matches("-?\\d+")) {
            return FREObject.newObject(Integer.parseInt(word));
        }
        if (word.matches("-?\\d*\\.\\d+")) {
            return FREObject.newObject(Double.parseDouble(word));
        }
        if (word.equals("true") || word.equals("false")) {
            return FREObject.newObject(Boolean.parseBoolean(word));
        }
        return FREObject.newObject(word);
    }
}

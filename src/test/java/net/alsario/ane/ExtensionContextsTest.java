/*
 * Checks that each extension's createContext returns one cached context whatever the id, and that
 * dispose drops that cache for every extension but telephony's.
 */
package net.alsario.ane;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import net.alsario.ane.proximity.ProximityANEExtension;
import net.alsario.ane.telephony.TelephonyANEExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtensionContextsTest {

    @Test
    public void eachExtensionCachesOneContextWhichOnlyTelephonyKeepsPastDispose() {
        // Both ANEExtension classes are written with their packages because their simple names are
        // the same.
        FREExtension[] extensions = {new net.alsario.ane.utility.ANEExtension(), new ProximityANEExtension(),
                new net.alsario.audioManager.ANEExtension(), new TelephonyANEExtension()};
        for (FREExtension extension : extensions) {
            FREContext context = extension.createContext("first");
            // A different id still gives the first context.
            assertSame(context, extension.createContext("second"));
            extension.dispose();
            // Telephony hands back the same context even after dispose.
            if (extension instanceof TelephonyANEExtension) {
                assertSame(context, extension.createContext("first"));
            } else {
                assertNotSame(context, extension.createContext("first"));
            }
        }
    }
}

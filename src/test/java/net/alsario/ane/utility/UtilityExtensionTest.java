/*
 * Tests the utility extension: getDeviceInfo's properties against the Build values, its API
 * codename under a lowered SDK level, and that screen broadcasts give one event each until the
 * context is disposed.
 */
package net.alsario.ane.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import com.adobe.fre.FREObject;

import java.util.Arrays;

import host.Hosted;
import net.alsario.ane.telephony.MainActivity;

import org.junit.Before;
import org.junit.Test;

public class UtilityExtensionTest extends Hosted {

    @Before
    public void setUp() {
        host(new ANEExtension(), MainActivity.class);
    }

    @Test
    public void getDeviceInfoHoldsTheBuildValues() throws Exception {
        FREObject info = call("getDeviceInfo");
        // The returned object's text starts with the DeviceInfo class name and a space.
        assertTrue(info.toString().startsWith("net.alsario.ane.utility.DeviceInfo "));
        // The expected codename and the apiLevel of 35 both assume the tests run at API 35, whose
        // codename is VANILLA_ICE_CREAM.
        String[][] strings = {{"model", Build.MODEL}, {"manufacturer", Build.MANUFACTURER}, {"device", Build.DEVICE},
                {"product", Build.PRODUCT}, {"brand", Build.BRAND}, {"osName", Build.VERSION.BASE_OS},
                {"codename", Build.VERSION.CODENAME}, {"osVersion", Build.VERSION.RELEASE},
                {"apiCodename", "VANILLA_ICE_CREAM"}};
        for (String[] property : strings) {
            assertEquals(property[0], property[1], info.getProperty(property[0]).getAsString());
        }
        assertEquals(35, info.getProperty("apiLevel").getAsInt());
    }

    @Test
    public void apiCodenameNamesTheRunningLevelOnAnOlderVersion() throws Exception {
        // KITKAT_WATCH is level 20, and atApiLevel restores the real level even if the assertion
        // throws.
        atApiLevel(Build.VERSION_CODES.KITKAT_WATCH, () ->
                assertEquals("KITKAT_WATCH", call("getDeviceInfo").getProperty("apiCodename").getAsString()));
    }

    @Test
    public void screenBroadcastsGiveOneEventEachUntilDispose() throws Exception {
        call("onUtilityListenStart");
        // Two starts, yet one event per broadcast.
        call("onUtilityListenStart");
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        context.dispose();
        // Sent after dispose, this broadcast adds no event.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(Arrays.asList("UTILITY_EVENT_HANDLER Platform_Screen_Off", "UTILITY_EVENT_HANDLER Platform_Screen_On"),
                events);
    }
}

/*
 * Creates a runtime object of class net.alsario.ane.utility.DeviceInfo and fills it with hardware
 * and OS details read from android.os.Build. Each exception type listed in the catch clauses is
 * printed, and the caller then gets null instead of a partly filled object.
 */
package net.alsario.ane.utility.function;

import android.os.Build;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREReadOnlyException;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.lang.reflect.Field;

public class GetDeviceInfoFunction implements FREFunction {

	public static final String TAG = "alsario.utility.getDeviceInfo";

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		FREObject result = null;
		try {
			result = FREObject.newObject("net.alsario.ane.utility.DeviceInfo", null);
			result.setProperty("model", FREObject.newObject(Build.MODEL));
			result.setProperty("manufacturer", FREObject.newObject(Build.MANUFACTURER));
			result.setProperty("device", FREObject.newObject(Build.DEVICE));
			result.setProperty("product", FREObject.newObject(Build.PRODUCT));
			result.setProperty("brand", FREObject.newObject(Build.BRAND));
			result.setProperty("osName", FREObject.newObject(Build.VERSION.BASE_OS));
			result.setProperty("codename", FREObject.newObject(Build.VERSION.CODENAME));
			result.setProperty("osVersion", FREObject.newObject(Build.VERSION.RELEASE));
			// SDK_INT is an int, so apiLevel reaches the runtime as an integer rather than a
			// string.
			result.setProperty("apiLevel", FREObject.newObject(Build.VERSION.SDK_INT));

			// The codename is the name of the VERSION_CODES constant that equals the API level.
			Field[] fields = Build.VERSION_CODES.class.getFields();
			String apiCodename = null;
			// Each public field of VERSION_CODES is read as a static int. If several fields share
			// the current level, the last one in getFields order wins. If none match, apiCodename
			// stays null.
			for (Field field : fields) {
				if (field.getInt(null) == Build.VERSION.SDK_INT) apiCodename = field.getName();
			}
			result.setProperty("apiCodename", FREObject.newObject(apiCodename));
			return result;
		}
		catch (FREReadOnlyException e) {
			e.printStackTrace();
		}
		catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		catch (FRENoSuchNameException e) {
			e.printStackTrace();
		}
		catch (FREASErrorException e) {
			e.printStackTrace();
		}
		catch (FREInvalidObjectException e) {
			e.printStackTrace();
		}
		catch (FRETypeMismatchException e) {
			e.printStackTrace();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached only after a caught exception, because the try block returns on success.
		return null;
	}
}

/*
 * Supplies the function that casts the calling context to ANEContext and asks it to start
 * listening for screen events; the function returns null to the runtime.
 */
package net.alsario.ane.utility.function;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import net.alsario.ane.utility.ANEContext;

public class ANEFunction {
	
	public static FREFunction onUtilityListenStart() {
		
		return new FREFunction() {
			
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				ANEContext _context = (ANEContext) freContext;
				if (_context != null) {
					_context.listenForScreenEvents();
				}
				return null;
			}
		};
	}

}

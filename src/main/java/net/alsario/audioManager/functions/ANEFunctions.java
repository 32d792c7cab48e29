/*
 * Builds the FREFunction callbacks that ActionScript calls through the AIR native extension. Each
 * callback casts the incoming FREContext to ANEContext and forwards to one of its methods when it
 * is not null. ActionScript arguments are read from the FREObject array, and boolean or other
 * results are wrapped back with FREObject.newObject. Most callbacks swallow exceptions in empty
 * catch blocks, so a failure reaches ActionScript as a null or default result rather than an
 * error. TelephonyStateFunction attaches a PhoneState listener to the telephony manager, and
 * proximityStart either starts proximity handling or removes a handler, depending on its argument.
 */
package net.alsario.audioManager.functions;

import android.annotation.SuppressLint;
import android.telephony.PhoneStateListener;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import net.alsario.audioManager.ANEContext;
import net.alsario.audioManager.listener.PhoneState;

@SuppressLint({ "ShowToast", "InflateParams", "InlinedApi", "SimpleDateFormat" })
/**
 * This class contain the implementation of the functions from ActionScript
 * @see ANEContext
 */
public class ANEFunctions{

	/**
	 * The automatic connection functions.
	 */
	public static FREFunction connectToDevice() {
		return new FREFunction() {
			
			@SuppressLint("ShowToast")
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				// Casting a null context yields null, which the check below catches; this callback
				// has no catch, so any exception from connectToDevice reaches the runtime.
				ANEContext ext = (ANEContext) context;
				
				if(ext != null)
					ext.connectToDevice();
				
				// The return is always null, so ActionScript gets no value back from this call.
				return null;
			}
		};
	}
	
	/**
	 * Disconnect automatic from a device
	 */
	public static FREFunction disconnectFromDevice() {
		return new FREFunction() {
			
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				ANEContext ext = (ANEContext) context;
				
				if(ext != null)
					ext.disconnectFromDevice();
				
				return null;
			}
		};
	}
	
	/**
	 * Show a screen for selecting the output device. 
	 */
	public static FREFunction outputDeviceSelection() {
		
		return new FREFunction() {
			
			@SuppressLint("ShowToast")
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				ANEContext ext = (ANEContext) context;
				
				if(ext != null)
					ext.outputDeviceSelection();
				
				return null;
			}
		};
	}
	
	/**
	 * Returns if the player is connected to an external device.
	 */
	public static FREFunction hasExtenalDevice() {
		return new FREFunction() {
			
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				ANEContext ext = (ANEContext) context;
				
				// Stays null when the context is null or when building the FREObject throws, so
				// ActionScript then receives null instead of a boolean.
				FREObject asBoolean = null;
				
				if(ext != null) {
					try {
						asBoolean = FREObject.newObject(ext.hasExtenalDevice());
					} catch (Exception e) {};
				}
				
				return asBoolean;
			}
		};
	}
	
	/**
	 * Requests audio focus.
	 */
	public static FREFunction requestAudioFocus() {
		return new FREFunction() {
			
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				ANEContext ext = (ANEContext) context;
				
				if(ext != null) {
					try {
						ext.requestAudioFocus();
					} catch (Exception e) {};
				}
				
	
				return null;
			}
		};
	}
	
	/**
	 * Release the audiofocus
	 * @see #requestAudioFocus()
	 */
	public static FREFunction releaseAudioFocus() {
		return new FREFunction() {
			
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				ANEContext ext = (ANEContext) context;
				
				if(ext != null) {
					try {
						ext.releaseAudioFocus();
					} catch (Exception e) {};
					
				}
				
	
				return null;
			}
		};
	}
	
	/**
	 * Stop the video/audio
	 */
	public static FREFunction stopAudio() {
		return new FREFunction() {
			
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				ANEContext ext = (ANEContext) context;
				
				if(ext != null) {
					try {
						ext.stopAudio();
					} catch (Exception e) {};
					
				}
				
	
				return null;
			}
		};
	}
	
	/**
	 * Play audio and video.
	 */
	public static FREFunction playAudio() {
		return new FREFunction() {
			
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				ANEContext ext = (ANEContext) context;
				
				FREObject newObject = null;
				
				try {
					// Set to false first so that ActionScript gets false when the context is null,
					// the argument count is wrong, or reading an argument throws before the
					// reassignment below.
					newObject = FREObject.newObject(false);
					
					// Needs exactly five arguments, in this order: a string, a number narrowed to
					// float, two booleans and an int. Any other count skips playback and returns
					// false.
					if(ext != null && args.length == 5) {
						newObject = FREObject.newObject(ext.playAudio(args[0].getAsString(), (float)args[1].getAsDouble(), args[2].getAsBool(), args[3].getAsBool(), args[4].getAsInt()));
									
					}
				} catch (Exception e) {};
				
	
				return newObject;
			}
		};
	}
	
	/**
	 * Disable optimization
	 */
	public static FREFunction disableOptimizations() {
		return new FREFunction() {
			
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				ANEContext ext = (ANEContext) context;
				
				if(ext != null) {
					try {
						ext.disableOptimizations();
					} catch (Exception e) {};
				}
				
				return null;
			}
		};
	}
	
	public static FREFunction CallVibrateStart() {
		return new FREFunction() {
			
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				// Used as the duration when ActionScript passes no argument; only the first
				// argument is read, and any extra ones are ignored.
				int time = 1000;
				try {
					ANEContext ext = (ANEContext) context;

					if(ext != null) {
						if(args != null && args.length > 0)
							time = args[0].getAsInt();
						
						
						ext.onCallVibrateStart(time);
					}
				}
				catch(Exception e) {
					
				}
				
				return null;
			}
		};
	}
	
	public static FREFunction GetPhoneState() {
		return new FREFunction() {
			
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				
				FREObject retVal = null;
				
				try {
					ANEContext ext = (ANEContext) context;
				
					if(ext != null) {
						// The value from getPhoneState is wrapped into an FREObject; if the
						// context is null or wrapping fails, null is returned.
						retVal = FREObject.newObject(ext.getPhoneState());
					}
				}
				catch(Exception e) {
					
				}
				
				return retVal;
			}
		};
	}
	
	public static FREFunction TelephonyStateFunction() {
		return new FREFunction() {
			
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				
				try {
					ANEContext ext = (ANEContext) context;
				
					if(ext != null) {
						// Each call builds a new PhoneState for this context and subscribes it to
						// call-state changes only.
						ext.getTelephonyManager().listen(new PhoneState(ext),
								PhoneStateListener.LISTEN_CALL_STATE);
					}
				}
				catch(Exception e) {
					
				}
				
				return null;
			}
		};
	}
	
	public static FREFunction proximityStart() {
		return new FREFunction() {
			
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				
				try {
					ANEContext ext = (ANEContext) context;
				
					if(ext != null) {
						
						// With an argument, the value 1 calls RemoveHandler and any other value
						// does nothing. With no arguments, proximity handling starts. For example,
						// proximityStart(1) removes the handler, proximityStart(0) is a no-op, and
						// proximityStart() calls onStartProximity.
						if(args != null && args.length > 0) {
							int val = args[0].getAsInt();
							
							if(1 == val)
								ext.RemoveHandler();
						}
						else {
							ext.onStartProximity();
						}

					}
				}
				catch(Exception e) {
					
				}
				
				return null;
			}
		};
	}
}

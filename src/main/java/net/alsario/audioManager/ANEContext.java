/*
 * Exposes call-audio routing, audio focus, ringtone playback, vibration, call-state queries and a
 * proximity wake lock to the native-extension host through the map built in getFunctions.
 * connectToDevice runs initialise on demand. initialise fetches the AudioManager, builds the focus
 * listener and request, registers a Bluetooth broadcast receiver and prepares the proximity wake
 * lock. disconnectFromDevice and dispose undo this through finalise. State is split between static
 * fields shared by every instance (device name, connection flag, system managers, wake lock,
 * dialog builder) and per-instance fields such as _audioDevice and _isDialogTrigger. Most failures
 * are caught and logged or shown as toasts rather than thrown.
 */
package net.alsario.audioManager;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alsario.audioManager.functions.ANEFunctions;
import net.alsario.audioManager.listener.BTDeviceReceiver;
import net.alsario.audioManager.listener.KeyEventListener;

public class ANEContext extends FREContext {
	private static final String _tag = "AUDIOOUPUT_CONTEXT";
	private static final Logger logger = Logger.getLogger("com.alsario.phonemanagermobile");

	/**
	 * Label of the first entry in the selection dialog. setConnectedDevice writes it only while it
	 * is still null, so the first name received stays.
	 */
	private static String _deviceName = null;
	/**
	 * Written by setConnectedDevice. While true, connectToDevice leaves the current route alone
	 * even when a Bluetooth device is present.
	 */
	private static boolean _connected = false;
	/**
	 * Re-entry guard for outputDeviceSelection. It is held only while the dialog is being built.
	 */
	private static boolean _outputSelectionOn = false;
	private static AudioManager _audioManager = null;
	public static TelephonyManager _telephonyManager = null;
    private static Vibrator _vibrator = null;
    public static int _phoneState = TelephonyManager.CALL_STATE_IDLE;
	/**
	 * True between onStartProximity and RemoveHandler or dispose. Those two release the wake lock
	 * only while this flag is set.
	 */
	static boolean _isListenerRegister = false;
	static SensorManager _sensorManager = null;
	static PowerManager _powerManager = null;
	/**
	 * Created only when a proximity sensor exists and the screen-off proximity level is supported.
	 */
	static PowerManager.WakeLock _wakeLock = null;
    /**
     * Static, so one builder serves every call to GetAlertDialog.
     */
    private static AlertDialog.Builder _alertBuilder = null;

	private AudioAttributes _audioAttributes;
	/**
	 * Built only on API 26 and later. requestAudioFocus and releaseAudioFocus must use this same
	 * object to take and give back focus.
	 */
	private AudioFocusRequest _audioFocusRequest;
	/**
	 * Non-null only between a successful playAudio and the next stopAudio.
	 */
	private MediaPlayer _mediaplayer;

	private BluetoothAdapter _btAdapter = null;
	private AudioManager.OnAudioFocusChangeListener _audioFocusChangeListener = null;
	private BTDeviceReceiver _btDeviceReceiver = null;
	private KeyEventListener _keyEventListener = null;
	/**
	 * Set when the output dialog is shown and cleared by its click or cancel handler. While it is
	 * set, leaving the Bluetooth route does not stop SCO.
	 */
	private boolean _isDialogTrigger= false;
	/**
	 * Bound to the thread that constructs the context. On API 26 and later, focus changes are
	 * delivered through it.
	 */
	private final Handler _handler = new Handler();
	private boolean _isInitialise;

	/**
	 * The route starts as DEVICE_NOT_SET, which outputDeviceSelection treats as Speaker when it
	 * picks the preselected item.
	 */
	public ANEContext() {
		logger.setLevel(Level.ALL);
		_isInitialise = false;
		_audioDevice = AUDIO_DEVICE.DEVICE_NOT_SET;
	}

	/**
	 * Appends the exception's class, message and cause to the text, then shows it as a long toast
	 * on the activity.
	 */
	private void showMessage(String message, Exception e) {
	    if (e != null) {
	        message += e.getClass().getName() + " : " + e.getMessage() + " : " + e.getCause();
        }
		Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Runs the setup once, until finalise or dispose clears _isInitialise. Audio and Bluetooth are
	 * set up first, then the proximity sensor is looked up. If there is no sensor, the flag is
	 * cleared so the next call repeats the whole setup, and setupAudioManagerAndListener keeps the
	 * receiver it already registered. Exceptions become a toast.
	 */
	private void initialise() {
		try {
			if (!_isInitialise) {
			    _isInitialise = true;
				_outputSelectionOn = false;
				setupAudioManagerAndListener();

				// Proximity Sensor AREA
                _sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
                // getDefaultSensor returns null when the device has no proximity sensor.
                Sensor sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			    _isInitialise = true;
				if (sensor == null) {
					logger.info("Failed to create proximity sensor.");
					_isInitialise = false;
				} else {
					_powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			        if(_powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
			            _wakeLock = _powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
			            "com.alsario.phonemanagermobile:Alsario screen proximity");
			            // Without reference counting, one release frees the lock however many
			            // times it was acquired.
			            _wakeLock.setReferenceCounted(false);
			        }
				}
				// END Proximity sensor
			}
		} catch (Exception e) {
			Toast toast = Toast.makeText(getActivity(), "Initialise ANEContext failed " + e.getMessage(), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Acts only after initialise has run or while the Bluetooth receiver is registered.
	 * Unregistering the receiver here lets a later initialise register it again. Errors are logged,
	 * not rethrown.
	 */
	private void finalise() {
		try {
			if (_isInitialise || _btDeviceReceiver != null) {
			    Context context = getActivity();
				_keyEventListener = null;
				// Focus is released before the listener is dropped, because below API 26
				// abandonAudioFocus finds the request by that listener.
				releaseAudioFocus();
				_audioFocusChangeListener = null;
				if (_btDeviceReceiver != null) {
				    context.unregisterReceiver(_btDeviceReceiver);
					_btDeviceReceiver = null;
				}
				_isInitialise = false;
			}
		} catch (Exception e) {
			logger.info("net.alsario.audioManager.finalise: " + " Finalise ANEContext failed " + e.getMessage());
		}
	}

	/**
	 * Setup a AudioManager listener to handle changes to the various audio
	 * profile states and register a receiver for Bluetooth device events.
	 */
	private void setupAudioManagerAndListener() {
		try {
            Context ctx = getActivity();
			// Static and fetched once, so every instance shares it until dispose sets it back to
			// null.
			if (_audioManager == null)
				_audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			if (_audioFocusChangeListener == null) {
				// The listener only logs focus changes. It does not pause or lower playback.
				_audioFocusChangeListener = focusChange -> {
					if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
						logger.info("net.alsario.audioManager.onAudioFocusChange AUDIOFOCUS_LOSS");
					} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
						logger.info("net.alsario.audioManager.onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
					} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
						logger.info("net.alsario.audioManager.onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
					} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
						logger.info("net.alsario.audioManager.onAudioFocusChange AUDIOFOCUS_GAIN");
					}
				};
			}
            // AudioFocusRequest exists only from API 26. Older versions pass the listener directly
            // in requestAudioFocus.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                logger.info("net.alsario.audioManager.setupAudioManagerAndListener > api 26");
                _audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
                // Delayed gain is refused, so a request is answered at once as granted or failed.
                _audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(_audioAttributes).setAcceptsDelayedFocusGain(false).setOnAudioFocusChangeListener(_audioFocusChangeListener, _handler).build();
            }

			// Null on hardware without Bluetooth. hasBTProfileDevices checks for that before using
			// it.
			_btAdapter = BluetoothAdapter.getDefaultAdapter();
			// A second setup keeps the receiver that is already registered.
			if (_btDeviceReceiver != null) return;
			_btDeviceReceiver = new BTDeviceReceiver(this);
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			intentfilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intentfilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
			intentfilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			intentfilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);

			ctx.registerReceiver(_btDeviceReceiver, intentfilter);

		} catch (Exception e) {
                logger.info("net.alsario.audioManager.setupAudioManagerAndListener: failed " + e.getMessage());
		}
	}

    /**
     * Creates the AudioManager first if needed. Below API 26 it asks for transient focus on the
     * ring stream with the listener. On 26 and later it uses the voice-communication request and
     * switches to MODE_IN_COMMUNICATION only when the request is granted. The result is only
     * logged, and exceptions are swallowed.
     */
    public void requestAudioFocus() {
        logger.info("net.alsario.audioManager.ANEContext.requestAudioFocus: ");
        try {
            if (_audioManager == null) {
                setupAudioManagerAndListener();
            }
            // Checked again because the setup above can fail and leave the manager null.
            if (_audioManager != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    logger.info("net.alsario.audioManager.requestAudioFocus < api 26");
                    int requestAudioFocus = _audioManager.requestAudioFocus(_audioFocusChangeListener, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        logger.log(Level.INFO, "net.alsario.audioManager.requestAudioFocus: result AUDIOFOCUS_REQUEST_GRANTED");
                    } else if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                        logger.log(Level.INFO, "net.alsario.audioManager.requestAudioFocus: result AUDIOFOCUS_REQUEST_DELAYED");
                    } else if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                        logger.log(Level.INFO, "net.alsario.audioManager.requestAudioFocus: result AUDIOFOCUS_REQUEST_FAILED");
                    }
                } else {
                    logger.info("net.alsario.audioManager.requestAudioFocus > api 26");
                    int requestAudioFocus = _audioManager.requestAudioFocus(_audioFocusRequest);
                    if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                        logger.log(Level.INFO, "net.alsario.audioManager.requestAudioFocus: result AUDIOFOCUS_REQUEST_FAILED");
                    } else if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        logger.log(Level.INFO, "net.alsario.audioManager.requestAudioFocus: result AUDIOFOCUS_REQUEST_GRANTED");
                        _audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    } else if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                        logger.log(Level.INFO, "net.alsario.audioManager.requestAudioFocus: result AUDIOFOCUS_REQUEST_DELAYED");
                    }
                }
            } else {
                logger.log(Level.INFO, "net.alsario.audioManager.requestAudioFocus: _audioManager not initialised");
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "net.alsario.audioManager.requestAudioFocus: exception {0}", e);
            logger.log(Level.INFO,e.toString());
        }
    }

	/**
	 * Gives focus back with the same listener or request that took it. On API 26 and later the
	 * return value is not captured, so the logged result stays -1.
	 */
	public void releaseAudioFocus() {
	    try {
            if (_audioManager == null) {
                setupAudioManagerAndListener();
            }
	        logger.info("net.alsario.audioManager.ANEContext.releaseAudioFocus");
            if (_audioManager != null) {
                int result = -1;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    result = _audioManager.abandonAudioFocus(_audioFocusChangeListener);
                } else {
                    _audioManager.abandonAudioFocusRequest(_audioFocusRequest);
                }
                logger.log(Level.INFO, "net.alsario.audioManager.releaseAudioFocus: result {0}",result);
            } else {
                logger.log(Level.INFO, "net.alsario.audioManager.releaseAudioFocus: _audioManager not initialised");
            }
        } catch (Exception e) {
	        logger.log(Level.INFO, "net.alsario.audioManager.releaseAudioFocus: exception {0}" , e.toString());
	        logger.log(Level.INFO, e.toString());
        }
	}

    /**
     * If the package is not yet exempt from battery optimisation, opens the system prompt asking
     * the user to exempt it.
     */
    public void disableOptimizations() {
        Context ctx = getActivity().getApplicationContext();
        PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        String packageName = ctx.getPackageName();
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)){
            // ask for exemption
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

	/**
	 * Stops and releases the current player and turns the speakerphone off. With nothing playing,
	 * it only logs.
	 */
	public void stopAudio() {
		logger.log(Level.INFO, "net.alsario.audioManager.stopAudio");
	  	if (_mediaplayer != null) {
	        _mediaplayer.stop();
	    	_mediaplayer.release();
	    	_mediaplayer = null;
            _audioManager.setSpeakerphoneOn(false);
	    } else {
			logger.log(Level.INFO, "net.alsario.audioManager.stopAudio: NOT playing IGNORINGs");
		}

	}

    /**
     * Stops any current playback, then plays the file on the speaker or the normal route, chosen
     * by mixWithOthers. Returns false only when setDataSource or prepare throws IOException. In
     * that case the half-built player is released.
     */
    public boolean playAudio(String mediafilename, final float vol, boolean doloop, boolean mixWithOthers, int usage) {
		boolean result = true;
		if (_mediaplayer != null) {
			stopAudio();
		}
		float realvolume = vol;
		// Clamps the volume to 0..1. For example, 1.4 becomes 1 and -0.2 becomes 0.
		if (realvolume < 0) realvolume = 0;
		if (realvolume > 1) realvolume = 1;
		// Usage 0 means no usage was given, so the ringtone usage is used.
		if(usage==0)
            usage = AudioAttributes.USAGE_NOTIFICATION_RINGTONE;
		try {
    		logger.log(Level.INFO, "net.alsario.audioManager.playAudio: volume=" + realvolume + ",looping " + doloop + ",media " + mediafilename);
            _audioManager.setSpeakerphoneOn(mixWithOthers);
            _mediaplayer = new MediaPlayer();
    		_mediaplayer.setDataSource(mediafilename);
    		if (realvolume > 0) _mediaplayer.setVolume(realvolume, realvolume);
            AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder().setUsage(usage).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            _mediaplayer.setAudioAttributes(attributesBuilder.build());
    		_mediaplayer.setLooping(doloop);
    		// prepare is synchronous and blocks until the source is ready, so start can follow at
    		// once.
    		_mediaplayer.prepare();
    		_mediaplayer.start();
		} catch(IOException e) {
			logger.log(Level.INFO,"net.alsario.audioManager.playAudio: exception=" + e.toString());
			_mediaplayer.release();
			_mediaplayer = null;
			result = false;
    	}
		return result;
	}

	/**
	 * Sets or removes the key listener on the currently focused view.
	 * 
	 * @param setOnClickListener
	 */
	private void setRemoveOnClickListener(boolean setOnClickListener) {
		try {
			if (setOnClickListener) {
				// Only the first listener is attached. Repeated calls with true keep it.
				if (_keyEventListener == null) {
					_keyEventListener = new KeyEventListener(this);
					getActivity().getCurrentFocus().setOnKeyListener(_keyEventListener);
				}
			} else {
				if (_keyEventListener != null) {
					_keyEventListener = null;
					getActivity().getCurrentFocus().setOnClickListener(null);
				}
			}
		} catch (Exception e) {
			showMessage("Error setting on click listener ", e);
		}
	}

	/**
	 * Helper function to route audio to or away from the Bluetooth device
	 * 
	 * @param turnOn
	 *            true to route audio to the Bluetooth device, else false
	 */
	private void setAudioDeviceOnOff(boolean turnOn) {
		// The mode changes even without a Bluetooth device. SCO and the speakerphone change only
		// while a headset or A2DP device is connected or connecting.
		_audioManager.setMode(turnOn ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
		if (hasBTProfileDevices()) {
			if (turnOn) {
				_audioManager.setBluetoothScoOn(turnOn);
				_audioManager.startBluetoothSco();
				_audioDevice = AUDIO_DEVICE.DEVICE;
            } else {
				// Keep SCO running while the selection dialog changes the output
				if (!_isDialogTrigger)
					_audioManager.stopBluetoothSco();
				_audioDevice = AUDIO_DEVICE.SPEAKER;
            }
			// The speakerphone is always the opposite of the Bluetooth route: off when entering
			// it, on when leaving it.
			_audioManager.setSpeakerphoneOn(!turnOn);
		}
	}

	/**
	 * DEVICE is the Bluetooth route. DEVICE_NOT_SET is the state before any route has been
	 * applied.
	 */
	private enum AUDIO_DEVICE {
		DEVICE_NOT_SET, DEVICE, PHONE, SPEAKER
	}

	/**
	 * Last route applied. outputDeviceSelection reads it to choose the preselected dialog item.
	 */
	private AUDIO_DEVICE _audioDevice; 

	/**
	 * DEVICE_NOT_SET returns without changing anything. PHONE and SPEAKER first leave Bluetooth,
	 * then choose the earpiece or the speaker. PHONE also points the volume keys at the voice-call
	 * stream.
	 */
	private void setAudioDeviceOutput(AUDIO_DEVICE device) {
		switch (device) {
			case DEVICE_NOT_SET:
				return;
			case DEVICE:
				setAudioDeviceOnOff(true);
				break;
			case PHONE:
				setAudioDeviceOnOff(false);
				getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				_audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				_audioManager.setSpeakerphoneOn(false);
				break;
			case SPEAKER:
				setAudioDeviceOnOff(false);
				_audioManager.setSpeakerphoneOn(true);
				break;
			default:
				break;
		}
		// Overwrites the value set by setAudioDeviceOnOff. For example, PHONE passes through
		// SPEAKER there and is stored here as PHONE.
		_audioDevice = device;
	}

	/**
	 * True when Bluetooth is enabled and the headset or A2DP profile is connected or connecting.
	 * False when there is no adapter.
	 */
	private boolean hasBTProfileDevices() {
		boolean result = false;
        boolean bluetoothIsEnabled = _btAdapter != null && _btAdapter.isEnabled();
		if(bluetoothIsEnabled) {
			int profileConnectionStateHEADSET = _btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
			int profileConnectionStateA2DP = _btAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
			result = (profileConnectionStateHEADSET == BluetoothProfile.STATE_CONNECTED)
					|| (profileConnectionStateHEADSET == BluetoothProfile.STATE_CONNECTING)
					|| (profileConnectionStateA2DP == BluetoothProfile.STATE_CONNECTED)
					|| (profileConnectionStateA2DP == BluetoothProfile.STATE_CONNECTING);
		}
		return result;
	}

	/**
	 * Runs the setup, which does nothing if it already ran. Routes to Bluetooth when a device is
	 * present and _connected is false, and otherwise to the earpiece.
	 */
	public void connectToDevice() {
        initialise();
		if (hasBTProfileDevices()) {
			if (!_connected)
				setAudioDeviceOutput(AUDIO_DEVICE.DEVICE);
		} else {
			setAudioDeviceOutput(AUDIO_DEVICE.PHONE);
		}
	}

	/**
	 * Routes to the earpiece, then finalise releases focus and unregisters the receiver.
	 * MODE_NORMAL comes last so it replaces the communication mode the PHONE route just set.
	 * finalise does not null the AudioManager, so this call still works.
	 */
	public void disconnectFromDevice() {
		setAudioDeviceOutput(AUDIO_DEVICE.PHONE);
		_outputSelectionOn = false;
		finalise();
		_audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * Builds the list of routes, preselects the current one and shows the dialog. The choice is
	 * applied later by the handler built in GetAlertDialog. Errors become a toast.
	 */
	public void outputDeviceSelection() {
		if (_outputSelectionOn) {
			return;
        }
		try {
			CharSequence[] items;
			boolean hasBluetoothDevice = hasBTProfileDevices();
			int checkedItem;
			if (hasBluetoothDevice) {
				items = new CharSequence[4];
				items[0] = _deviceName == null ? "Device" : _deviceName;
				items[1] = "Phone";
				items[2] = "Speaker";
				items[3] = "Cancel";
				// With Bluetooth, the index is 0 for DEVICE, 1 for PHONE and 2 otherwise.
				// DEVICE_NOT_SET and SPEAKER both preselect Speaker.
				checkedItem = _audioDevice != AUDIO_DEVICE.DEVICE ? (_audioDevice == AUDIO_DEVICE.PHONE ? 1 : 2) : 0;

			} else {
				items = new CharSequence[3];
				items[0] = "Phone";
				items[1] = "Speaker";
				items[2] = "Cancel";
				// Without Bluetooth, the index is 0 for PHONE and 1 otherwise, so DEVICE_NOT_SET
				// preselects Speaker.
				checkedItem = _audioDevice != AUDIO_DEVICE.PHONE ? 1 : 0;
			}
			
			if (!_outputSelectionOn) {
				_outputSelectionOn = true;
				_isDialogTrigger = true;
				AlertDialog alert = GetAlertDialog(items, checkedItem);
				alert.show();
				// show() returns before the user picks, so this flag only guards building the
				// dialog. _isDialogTrigger stays set until the click or cancel handler clears it.
				_outputSelectionOn = false;
			}

		} catch (Exception e) {
			showMessage("OnSpeakerOnOff Error ", e);
		}
	}

	public boolean hasExtenalDevice() {
		return hasBTProfileDevices();
	}

	/**
	 * Raises or lowers the music stream by one step and shows the system volume panel. Does
	 * nothing before the AudioManager exists.
	 */
	public void onChangeVolume(Boolean increase) {

		if (_audioManager == null)
			return;

		if (increase)
			_audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		else
			_audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

	/**
	 * The name is kept once set, but the connection flag follows every call.
	 */
	public void setConnectedDevice(boolean connected, String device) {
		if (_deviceName == null) _deviceName = device;
		_connected = connected;
	}

    /**
     * Fetches the vibrator on first use. The duration is passed to Vibrator.vibrate in
     * milliseconds.
     */
    public void onCallVibrateStart(int duration) {
        if (_vibrator == null) {
            _vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }
        _vibrator.vibrate(duration);
    }
	
    /**
     * Cached in a static field until dispose clears it.
     */
    public TelephonyManager getTelephonyManager() {
        if (ANEContext._telephonyManager == null) {
            ANEContext._telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        }
        return _telephonyManager;
    }

    /**
     * Maps the call state to its constant's name. Any other state, or no TelephonyManager, gives
     * CALL_STATE_IDLE.
     */
    public String getPhoneState() {
	    String result = "CALL_STATE_IDLE";
        TelephonyManager telephonyManager = getTelephonyManager();
        if (telephonyManager != null) {
            int callState = telephonyManager.getCallState();
            if (TelephonyManager.CALL_STATE_OFFHOOK == callState) {
                result = "CALL_STATE_OFFHOOK";
            } else if (TelephonyManager.CALL_STATE_RINGING == callState) {
                result = "CALL_STATE_RINGING";
            }
        }
        return result;
    }

	@Override
	public Map<String, FREFunction> getFunctions() {
		// The keys are the names the host side calls. Each entry comes from a factory in
		// ANEFunctions.
		HashMap<String, FREFunction> functionMapping = new HashMap<String, FREFunction>();
		/** Add native functions */
		functionMapping.put("connectToDevice", ANEFunctions.connectToDevice());
		functionMapping.put("disconnectFromDevice", ANEFunctions.disconnectFromDevice());
		functionMapping.put("outputDeviceSelection", ANEFunctions.outputDeviceSelection());
		functionMapping.put("hasExtenalDevice", ANEFunctions.hasExtenalDevice());
        functionMapping.put("requestAudioFocus", ANEFunctions.requestAudioFocus());
        functionMapping.put("releaseAudioFocus", ANEFunctions.releaseAudioFocus());
        functionMapping.put("stopAudio", ANEFunctions.stopAudio());
        functionMapping.put("playAudio", ANEFunctions.playAudio());
        functionMapping.put("disableOptimizations", ANEFunctions.disableOptimizations());
        functionMapping.put("onCallVibrateStart", ANEFunctions.CallVibrateStart());
        functionMapping.put("getPhoneState", ANEFunctions.GetPhoneState());
        functionMapping.put("TelephonyStateFunction", ANEFunctions.TelephonyStateFunction());

        functionMapping.put("onProximityStart", ANEFunctions.proximityStart());

		return functionMapping;
	}

	/**
	 * Undoes initialise, stops playback, restores normal mode with the speakerphone on and drops
	 * cached managers. It then releases the proximity wake lock if it was registered. An exception
	 * skips the remaining steps and is shown as a toast.
	 */
	@Override
	public void dispose() {
	    try {
	        finalise();
	        stopAudio();
	        _audioManager.setMode(AudioManager.MODE_NORMAL);
	        _audioManager.setSpeakerphoneOn(true);
	        _audioManager = null;
	        _vibrator = null;
	        _telephonyManager = null;
	        if (_isListenerRegister) {
	            if (_wakeLock.isHeld()) {
	                _wakeLock.release();
	            }
	            _isListenerRegister = false;
	        }
	        _sensorManager = null;
			_isInitialise=false;
	    } catch (Exception e) {
	        logger.log(Level.INFO, "Disposing Proximity context failed " + e.getMessage());
	        Toast toast = Toast.makeText(getActivity(), "dispose error " + e.getMessage(), Toast.LENGTH_LONG);
	        toast.show();
	    }
	}

	/**
	 * The builder is static and reused, so it stays tied to the activity of the first call. Each
	 * call replaces the items, the click handler and the cancel handler.
	 */
	private AlertDialog GetAlertDialog(CharSequence[] items, int checkedItem) {
        if (_alertBuilder==null) {
			_alertBuilder = new AlertDialog.Builder(getActivity());
		}
		_alertBuilder.setSingleChoiceItems(items, checkedItem, (dialog, which) -> {
			int length = ((AlertDialog) dialog).getListView().getCount();
			dialog.dismiss();
			// With four items the Bluetooth entry comes first, so shifting by one gives both
			// layouts the same codes: -1 device, 0 phone, 1 speaker. Cancel lands on 2 in both
			// layouts and only dismisses the dialog.
			if (length == 4) which--;
			if (-1 == which) {
				setAudioDeviceOutput(AUDIO_DEVICE.DEVICE);
			} else if (which == 0) {
				setAudioDeviceOutput(AUDIO_DEVICE.PHONE);
			} else if (1 == which) {
				setAudioDeviceOutput(AUDIO_DEVICE.SPEAKER);
			}
			// Cleared only after the route is applied, so setAudioDeviceOnOff kept SCO running
			// during the switch.
			_isDialogTrigger = false;
		});
		// Back or a tap outside the dialog cancels it without a choice.
		_alertBuilder.setOnCancelListener(dialog -> _isDialogTrigger = false);
		return _alertBuilder.create();
	}

    /**
     * Runs the setup if needed, then acquires the wake lock once, until RemoveHandler. The timeout
     * is 100000 ms, so the lock lapses by itself after 100 seconds.
     */
    public void onStartProximity() {
        try {
            if (!_isInitialise) initialise();
            if (!_isListenerRegister) {
                if (!_wakeLock.isHeld())
					_wakeLock.acquire(100000);
                _isListenerRegister = true;
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this.getActivity(), "Start proximity error " + e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Releases the wake lock if it is held and clears the flag so onStartProximity can acquire it
     * again.
     */
    public void RemoveHandler() {
        try {
            if (_isListenerRegister) {
                if (_wakeLock.isHeld())
                    _wakeLock.release();
                _isListenerRegister=false;
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this.getActivity(), "unregister proximity error " + e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
    }
}

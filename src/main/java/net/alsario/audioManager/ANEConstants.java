/*
 * String constants for telephony state reporting: a listener function identifier, a call-setting
 * status event name and three call-state values.
 */
package net.alsario.audioManager;

public class ANEConstants
{
  public static final String StateListenerFunction = "TelephonyStateFunction";
  public static final String CallSettingStatusEvent = "CALL_SETTING_STATUS_EVENT";
  public static final String PhoneStateIdle = "CALL_STATE_IDLE";
  public static final String PhoneStateOffHook = "CALL_STATE_OFFHOOK";
  public static final String PhoneStateRinging = "CALL_STATE_RINGING";
}

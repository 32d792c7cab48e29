/*
 * String keys shared with the runtime side: call-state names sent as event levels, the listener
 * function name and the status event code.
 */
package net.alsario.ane.telephony;

public class TelephonyANEConstant {
    public static final String PhoneStateIdle = "CALL_STATE_IDLE";
    public static final String PhoneStateOffHook = "CALL_STATE_OFFHOOK";
    public static final String PhoneStateRinging = "CALL_STATE_RINGING";
    public static final String StateListenerFunction = "TelephonyStateFunction";
    public static final String CallSettingStatusEvent = "CALL_SETTING_STATUS_EVENT";
}

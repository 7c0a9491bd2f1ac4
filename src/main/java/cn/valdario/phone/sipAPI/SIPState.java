/*
 * Integer call-state codes, from 0 for no call through calling, incoming, connecting and
 * disconnected to 5 for a confirmed call.
 */
package cn.valdario.phone.sipAPI;

public class SIPState {
    public static final int SIP_STATE_NULL = 0;
    public static final int SIP_STATE_CALLING = 1;
    public static final int SIP_STATE_INCOMING = 2;
    public static final int SIP_STATE_CONNECTING = 3;
    public static final int SIP_STATE_DISCONNECTED = 4;
    public static final int SIP_STATE_CONFIRMED = 5;

    public SIPState() {
    }
}

/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): buddy presence status.
 */
package org.pjsip.pjsua2;

public enum pjsua_buddy_status {
    PJSUA_BUDDY_STATUS_UNKNOWN(0),
    PJSUA_BUDDY_STATUS_ONLINE(1),
    PJSUA_BUDDY_STATUS_OFFLINE(2);

    private final int swigValue;

    pjsua_buddy_status(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public static pjsua_buddy_status swigToEnum(int swigValue) {
        for (pjsua_buddy_status e : values()) {
            if (e.swigValue == swigValue) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsua_buddy_status.class + " with value " + swigValue);
    }
}

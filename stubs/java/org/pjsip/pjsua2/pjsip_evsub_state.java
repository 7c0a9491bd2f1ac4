/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): presence subscription states.
 */
package org.pjsip.pjsua2;

public enum pjsip_evsub_state {
    PJSIP_EVSUB_STATE_NULL(0),
    PJSIP_EVSUB_STATE_ACTIVE(4);

    private final int swigValue;

    pjsip_evsub_state(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public static pjsip_evsub_state swigToEnum(int swigValue) {
        for (pjsip_evsub_state e : values()) {
            if (e.swigValue == swigValue) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsip_evsub_state.class + " with value " + swigValue);
    }
}

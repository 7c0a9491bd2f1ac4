/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): SIP status codes. A type-safe enum class as SWIG makes them, so any code a server
 * sends maps to a value (swigToEnum).
 */
package org.pjsip.pjsua2;

import java.util.Map;
import java.util.TreeMap;

public final class pjsip_status_code {
    private static final Map<Integer, pjsip_status_code> byValue = new TreeMap<>();

    public final static pjsip_status_code PJSIP_SC_RINGING = new pjsip_status_code("PJSIP_SC_RINGING", 180);
    public final static pjsip_status_code PJSIP_SC_OK = new pjsip_status_code("PJSIP_SC_OK", 200);
    public final static pjsip_status_code PJSIP_SC_MOVED_TEMPORARILY = new pjsip_status_code("PJSIP_SC_MOVED_TEMPORARILY", 302);
    public final static pjsip_status_code PJSIP_SC_DECLINE = new pjsip_status_code("PJSIP_SC_DECLINE", 603);

    private final String swigName;
    private final int swigValue;

    private pjsip_status_code(String swigName, int swigValue) {
        this.swigName = swigName;
        this.swigValue = swigValue;
        byValue.put(swigValue, this);
    }

    public final int swigValue() {
        return swigValue;
    }

    public String toString() {
        return swigName;
    }

    /**
     * Codes without a name here (any 1xx-6xx a server may answer) get a value of their own, kept so
     * the same code always gives the same object.
     */
    public static pjsip_status_code swigToEnum(int swigValue) {
        synchronized (byValue) {
            pjsip_status_code code = byValue.get(swigValue);
            return code != null ? code : new pjsip_status_code("PJSIP_SC_" + swigValue, swigValue);
        }
    }
}

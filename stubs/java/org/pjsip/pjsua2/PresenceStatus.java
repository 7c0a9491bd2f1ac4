/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): a buddy's presence status.
 */
package org.pjsip.pjsua2;

public class PresenceStatus {
    public pjsua_buddy_status getStatus() {
        return pjsua_buddy_status.PJSUA_BUDDY_STATUS_UNKNOWN;
    }

    public String getStatusText() {
        return "";
    }
}

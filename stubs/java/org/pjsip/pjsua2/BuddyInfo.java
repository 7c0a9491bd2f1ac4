/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): buddy information; with no presence subscription the state is null and the status unknown.
 */
package org.pjsip.pjsua2;

public class BuddyInfo {
    private final PresenceStatus presStatus = new PresenceStatus();

    public pjsip_evsub_state getSubState() {
        return pjsip_evsub_state.PJSIP_EVSUB_STATE_NULL;
    }

    public PresenceStatus getPresStatus() {
        return presStatus;
    }
}

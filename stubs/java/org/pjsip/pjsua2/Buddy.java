/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): a buddy. Presence is a plain stand-in: no subscription is made, so the state stays unknown.
 */
package org.pjsip.pjsua2;

public class Buddy {
    public BuddyInfo getInfo() throws Exception {
        return new BuddyInfo();
    }

    public void onBuddyState() {
    }
}

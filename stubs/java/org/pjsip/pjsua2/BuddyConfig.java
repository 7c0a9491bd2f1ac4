/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): buddy configuration.
 */
package org.pjsip.pjsua2;

public class BuddyConfig {

    public void setUri(String uri) {
    }
}

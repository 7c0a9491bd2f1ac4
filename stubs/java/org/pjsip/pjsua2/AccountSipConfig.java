/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): SIP part of the account configuration.
 */
package org.pjsip.pjsua2;

public class AccountSipConfig {
    private final AuthCredInfoVector authCreds = new AuthCredInfoVector();

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }
}

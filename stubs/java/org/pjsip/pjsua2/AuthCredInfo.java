/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): digest credentials; realm "*" answers any realm, data type 0 is a plain password.
 */
package org.pjsip.pjsua2;

public class AuthCredInfo {
    private final String realm;
    private final String username;
    private final String data;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.realm = realm;
        this.username = username;
        this.data = data;
    }

    public String getRealm() {
        return realm;
    }

    public String getUsername() {
        return username;
    }

    public String getData() {
        return data;
    }
}

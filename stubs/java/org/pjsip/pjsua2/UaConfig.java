/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): user agent configuration.
 */
package org.pjsip.pjsua2;

public class UaConfig {
    private String userAgent = "pjsua2";

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setThreadCnt(long threadCnt) {
    }

    public void setMainThreadOnly(boolean mainThreadOnly) {
    }
}

/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): transport configuration; port 0 takes any free port.
 */
package org.pjsip.pjsua2;

public class TransportConfig {
    private long port;

    public long getPort() {
        return port;
    }
}

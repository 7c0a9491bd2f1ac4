/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): parameter of Call.vidSetStream.
 */
package org.pjsip.pjsua2;

public class CallVidSetStreamParam {
    public void setMedIdx(int medIdx) {
    }

    public void setCapDev(int capDev) {
    }
}

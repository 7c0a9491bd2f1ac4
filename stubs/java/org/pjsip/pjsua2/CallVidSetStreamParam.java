/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): parameter of Call.vidSetStream.
 */
package org.pjsip.pjsua2;

public class CallVidSetStreamParam {
    private int medIdx = -1;
    private int capDev;

    public void setMedIdx(int medIdx) {
        this.medIdx = medIdx;
    }

    public void setCapDev(int capDev) {
        this.capDev = capDev;
    }
}

/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): media configuration; a plain stand-in (no media is processed), the values go nowhere.
 */
package org.pjsip.pjsua2;

public class MediaConfig {
    public void setEcOptions(long ecOptions) {
    }

    public void setEcTailLen(long ecTailLen) {
    }

    public void setIlbcMode(long ilbcMode) {
    }

    public void setNoVad(boolean noVad) {
    }

    public void setJbInit(int jbInit) {
    }

    public void setSndPlayLatency(long sndPlayLatency) {
    }
}

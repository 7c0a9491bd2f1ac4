/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): media configuration; a plain stand-in (no media is processed), the values are only kept.
 */
package org.pjsip.pjsua2;

public class MediaConfig {
    private long ecOptions;
    private long ecTailLen = 200;
    private long ilbcMode = 30;
    private boolean noVad;
    private int jbInit = -1;
    private long sndPlayLatency = 160;

    public void setEcOptions(long ecOptions) {
        this.ecOptions = ecOptions;
    }

    public void setEcTailLen(long ecTailLen) {
        this.ecTailLen = ecTailLen;
    }

    public void setIlbcMode(long ilbcMode) {
        this.ilbcMode = ilbcMode;
    }

    public void setNoVad(boolean noVad) {
        this.noVad = noVad;
    }

    public void setJbInit(int jbInit) {
        this.jbInit = jbInit;
    }

    public void setSndPlayLatency(long sndPlayLatency) {
        this.sndPlayLatency = sndPlayLatency;
    }
}

/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): a snapshot of a call: state, URIs, last status code, setting, media, and the video ports,
 * payload type and codec name negotiated in SDP (getLocalvideoport, getRevideoport, getPt and
 * getVideocode are members this build adds).
 */
package org.pjsip.pjsua2;

public class CallInfo {
    pjsip_inv_state state;
    String localUri;
    String remoteUri;
    pjsip_status_code lastStatusCode;
    CallSetting setting;
    final CallMediaInfoVector media = new CallMediaInfoVector();
    long remVideoCount;
    long localvideoport;
    long revideoport;
    long pt;
    String videocode;

    public pjsip_inv_state getState() {
        return state;
    }

    public String getLocalUri() {
        return localUri;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public CallSetting getSetting() {
        return setting;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }

    public long getRemVideoCount() {
        return remVideoCount;
    }

    public long getLocalvideoport() {
        return localvideoport;
    }

    public long getRevideoport() {
        return revideoport;
    }

    public long getPt() {
        return pt;
    }

    public String getVideocode() {
        return videocode;
    }
}

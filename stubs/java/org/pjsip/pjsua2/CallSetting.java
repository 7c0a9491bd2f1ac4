/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): call setting: audio and video stream counts and flags.
 */
package org.pjsip.pjsua2;

public class CallSetting {
    private long flag;
    private long audioCount = 1;
    private long videoCount = 1;

    CallSetting copy() {
        CallSetting c = new CallSetting();
        c.flag = flag;
        c.audioCount = audioCount;
        c.videoCount = videoCount;
        return c;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public long getFlag() {
        return flag;
    }

    public void setAudioCount(long audioCount) {
        this.audioCount = audioCount;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }

    public long getVideoCount() {
        return videoCount;
    }
}

/*
 * Stand-in for org.webrtc.MediaStreamTrack of the WebRTC Java layer (old API): the base of audio
 * and video tracks, holding the engine's track handle and the enabled flag. Plain Java, no media.
 */
package org.webrtc;

public class MediaStreamTrack {
    public final long nativeTrack;
    private boolean enabled = true;

    public MediaStreamTrack(long nativeTrack) {
        this.nativeTrack = nativeTrack;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void dispose() {
    }
}

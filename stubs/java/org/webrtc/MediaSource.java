/*
 * Stand-in for org.webrtc.MediaSource of the WebRTC Java layer (old API): the base of audio and
 * video sources, holding the engine's source handle. Plain Java, no media.
 */
package org.webrtc;

public class MediaSource {
    public final long nativeSource;

    public MediaSource(long nativeSource) {
        this.nativeSource = nativeSource;
    }

    /**
     * Nothing to free here: the engine stand-in keeps no media for a source.
     */
    public void dispose() {
    }
}

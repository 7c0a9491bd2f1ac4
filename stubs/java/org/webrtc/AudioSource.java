/*
 * Stand-in for org.webrtc.AudioSource of the WebRTC Java layer (old API): an audio source over the
 * engine's source handle. Plain Java, no media.
 */
package org.webrtc;

public class AudioSource extends MediaSource {
    public AudioSource(long nativeSource) {
        super(nativeSource);
    }
}

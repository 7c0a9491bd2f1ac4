/*
 * Stand-in for org.webrtc.AudioTrack of the WebRTC Java layer (old API). Plain Java, no media.
 */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    public AudioTrack(long nativeTrack) {
        super(nativeTrack);
    }
}

/*
 * Stand-in for org.webrtc.VideoRenderer of the WebRTC Java layer (old API): ties a track to the
 * view that draws its frames. No media here: no frames arrive.
 */
package org.webrtc;

public class VideoRenderer {

    /**
     * A view that draws a track's frames.
     */
    public interface Callbacks {
    }

    private Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void dispose() {
        callbacks = null;
    }
}

/*
 * Stand-in for org.webrtc.VideoSource of the WebRTC Java layer (old API): a video source over the
 * engine's source handle. Plain Java, no media.
 */
package org.webrtc;

public class VideoSource extends MediaSource {
    public VideoSource(long nativeSource) {
        super(nativeSource);
    }

    /**
     * Frames from the capturer are to be scaled to this size and rate before they are sent.
     */
    public void adaptOutputFormat(int width, int height, int fps) {
    }
}

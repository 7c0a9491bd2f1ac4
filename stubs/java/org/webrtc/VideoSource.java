/*
 * Stand-in for org.webrtc.VideoSource of the WebRTC Java layer (old API): a video source over the
 * engine's source handle that keeps the output format asked of it. Plain Java, no media.
 */
package org.webrtc;

public class VideoSource extends MediaSource {
    private int outputWidth;
    private int outputHeight;
    private int outputFps;

    public VideoSource(long nativeSource) {
        super(nativeSource);
    }

    /**
     * Frames from the capturer are to be scaled to this size and rate before they are sent.
     */
    public void adaptOutputFormat(int width, int height, int fps) {
        outputWidth = width;
        outputHeight = height;
        outputFps = fps;
    }
}

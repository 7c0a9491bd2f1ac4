/*
 * Stand-in for org.webrtc.VideoTrack of the WebRTC Java layer (old API): a video track with the
 * renderers it feeds. Plain Java, no media: no frames reach the renderers.
 */
package org.webrtc;

import java.util.LinkedList;

public class VideoTrack extends MediaStreamTrack {
    private final LinkedList<VideoRenderer> renderers = new LinkedList<>();

    public VideoTrack(long nativeTrack) {
        super(nativeTrack);
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    @Override
    public void dispose() {
        while (!renderers.isEmpty()) {
            renderers.removeFirst().dispose();
        }
        super.dispose();
    }
}

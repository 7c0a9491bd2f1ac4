/*
 * Stand-in for org.webrtc.RendererCommon of the WebRTC Java layer (old API): the renderer's event
 * listener and scaling types.
 */
package org.webrtc;

public class RendererCommon {

    /**
     * Listener of a renderer's frame events; with no media no event comes.
     */
    public interface RendererEvents {
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT
    }
}

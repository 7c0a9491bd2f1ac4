/*
 * VideoRenderer subclass that passes its callbacks straight to the base class.
 */
package com.valdario.media;

import org.webrtc.VideoRenderer;

public class SMVideoRenderer extends VideoRenderer {

    public SMVideoRenderer(VideoRenderer.Callbacks callbacks) {
        super(callbacks);
    }

}

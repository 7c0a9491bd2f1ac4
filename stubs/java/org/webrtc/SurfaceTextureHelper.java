/*
 * Stand-in for org.webrtc.SurfaceTextureHelper of the WebRTC Java layer (old API): owns the
 * SurfaceTexture a camera previews into. No GL here: the texture is never drawn.
 */
package org.webrtc;

import android.graphics.SurfaceTexture;

public class SurfaceTextureHelper {
    private final SurfaceTexture surfaceTexture;

    private SurfaceTextureHelper() {
        surfaceTexture = new SurfaceTexture(0);
    }

    /**
     * threadName and sharedContext name the frame thread and the EGL context of the real helper;
     * neither is needed without GL.
     */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }
}

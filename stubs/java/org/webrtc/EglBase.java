/*
 * Stand-in for org.webrtc.EglBase of the WebRTC Java layer (old API): the EGL context holder the
 * renderers and the engine share. No GL here: a context is a plain token.
 */
package org.webrtc;

public class EglBase {

    public interface Context {
    }

    private final Context eglBaseContext = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    /**
     * A new base sharing sharedContext (null for none).
     */
    public static EglBase create(Context sharedContext) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }

    /**
     * Nothing to free without GL.
     */
    public void release() {
    }
}

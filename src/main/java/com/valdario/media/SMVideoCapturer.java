/*
 * Camera1Capturer subclass whose static create methods return null, instead of throwing, when the
 * capturer cannot be built.
 */
package com.valdario.media;

import org.webrtc.Camera1Capturer;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.Logging;

public class SMVideoCapturer extends  Camera1Capturer{
    private static final String TAG = "SMVideoCapturer";

    public SMVideoCapturer(String cameraName, CameraVideoCapturer.CameraEventsHandler eventsHandler, boolean captureToTexture) {
        super(cameraName, eventsHandler, captureToTexture);
    }

    /**
     * Defaults captureToTexture to false.
     */
    public static SMVideoCapturer create(String cameraName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return SMVideoCapturer.create(cameraName, eventsHandler, false);
    }

    @Deprecated
    public static SMVideoCapturer create(String cameraName, CameraVideoCapturer.CameraEventsHandler eventsHandler, boolean captureToTexture) {
        // Only a RuntimeException is caught; it is logged and turned into a null result, so
        // callers must check for null.
        try {
            return new SMVideoCapturer(cameraName, eventsHandler, captureToTexture);
        } catch (RuntimeException e) {
            Logging.e(TAG, "Couldn't create camera.", e);
            return null;
        }
    }
}

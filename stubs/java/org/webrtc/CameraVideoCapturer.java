/*
 * Stand-in for org.webrtc.CameraVideoCapturer of the WebRTC Java layer (old API): a capturer over
 * a device camera, with its camera events and the camera switch.
 */
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    /**
     * Moves to the next camera; the handler (may be null) hears the result.
     */
    void switchCamera(CameraSwitchHandler switchEventsHandler);
}

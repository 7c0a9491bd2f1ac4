/*
 * Stand-in for org.webrtc.VideoCapturer of the WebRTC Java layer (old API, with the media engine's
 * six-argument byte-buffer frame call): a frame producer the engine initializes with a texture
 * helper, the application context and the observer of its source.
 */
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {

    interface CapturerObserver {
        void onCapturerStarted(boolean success);

        void onCapturerStopped();

        /**
         * One frame as bytes; flag is passed on to the engine with the frame as the caller gives
         * it.
         */
        void onByteBufferFrameCaptured(byte[] data, int width, int height, boolean flag, int rotation,
                long timeStampNs);
    }

    /**
     * The observer the engine gives a capturer for one of its video sources: frames go to the
     * source whose handle it holds. The engine stand-in carries no media, so frames end here.
     */
    class AndroidVideoTrackSourceObserver implements CapturerObserver {
        private final long nativeSource;

        public AndroidVideoTrackSourceObserver(long nativeSource) {
            this.nativeSource = nativeSource;
        }

        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }

        @Override
        public void onByteBufferFrameCaptured(byte[] data, int width, int height, boolean flag, int rotation,
                long timeStampNs) {
        }
    }

    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
            CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int framerate);

    void dispose();

    boolean isScreencast();
}

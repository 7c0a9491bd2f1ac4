/*
 * Stand-in for org.webrtc.Camera1Capturer of the WebRTC Java layer (old API): captures NV21
 * preview frames from a device camera through android.hardware.Camera and hands them to the
 * capturer observer. The work runs on the caller's thread.
 */
package org.webrtc;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Opens the camera on each startCapture at the supported preview size nearest the request, and
 * feeds frames through three reused byte buffers. Unlike the WebRTC class, which reports a camera
 * freeze when frames stop arriving, this one never calls onCameraFreezed or onCameraDisconnected.
 */
public class Camera1Capturer implements CameraVideoCapturer {
    private static final String TAG = "Camera1Capturer";
    private static final int NUMBER_OF_CAPTURE_BUFFERS = 3;

    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private int cameraId;

    private SurfaceTextureHelper surfaceHelper;
    private CapturerObserver capturerObserver;

    private Camera camera;
    private int width;
    private int height;
    private int framerate;
    private boolean firstFrameReported;

    /**
     * Frames always come as byte buffers here, whatever captureToTexture asks.
     */
    public Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        this.cameraId = Camera1Enumerator.getCameraIndex(cameraName);
        if (cameraName == null || cameraId < 0) {
            throw new IllegalArgumentException("Camera name " + cameraName + " does not match any known camera device.");
        }
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
            CapturerObserver capturerObserver) {
        this.surfaceHelper = surfaceTextureHelper;
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (capturerObserver == null) {
            throw new IllegalStateException("startCapture before initialize");
        }
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        if (camera != null) {
            closeCamera();
        }
        openCamera();
    }

    private void openCamera() {
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
            reportError("Failed to open camera " + cameraName + ": " + e.getMessage());
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            width = size.width;
            height = size.height;
        }
        parameters.setPreviewSize(width, height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        // Sets one fixed preview rate, where the WebRTC camera session sets a frame-rate range
        // chosen from the camera's supported ranges.
        parameters.setPreviewFrameRate(framerate);
        camera.setParameters(parameters);
        try {
            if (surfaceHelper != null) {
                camera.setPreviewTexture(surfaceHelper.getSurfaceTexture());
            }
        } catch (IOException e) {
            camera.release();
            camera = null;
            reportError("Failed to set preview texture: " + e.getMessage());
            return;
        }
        final int frameSize = width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        for (int i = 0; i < NUMBER_OF_CAPTURE_BUFFERS; i++) {
            camera.addCallbackBuffer(new byte[frameSize]);
        }
        final int frameWidth = width;
        final int frameHeight = height;
        final int rotation = frameRotation();
        firstFrameReported = false;
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera callbackCamera) {
                synchronized (Camera1Capturer.this) {
                    if (callbackCamera != camera) {
                        return;
                    }
                    if (!firstFrameReported) {
                        firstFrameReported = true;
                        if (eventsHandler != null) {
                            eventsHandler.onFirstFrameAvailable();
                        }
                    }
                    long ns = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
                    capturerObserver.onByteBufferFrameCaptured(data, frameWidth, frameHeight, false, rotation, ns);
                    camera.addCallbackBuffer(data);
                }
            }
        });
        camera.startPreview();
        capturerObserver.onCapturerStarted(true);
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size s : sizes) {
            if (best == null || Math.abs(s.width - width) + Math.abs(s.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height)) {
                best = s;
            }
        }
        return best;
    }

    private int frameRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    private void reportError(String message) {
        Logging.e(TAG, message, null);
        if (eventsHandler != null) {
            eventsHandler.onCameraError(message);
        }
        capturerObserver.onCapturerStarted(false);
    }

    private void closeCamera() {
        camera.stopPreview();
        camera.setPreviewCallbackWithBuffer(null);
        camera.release();
        camera = null;
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public synchronized void stopCapture() {
        if (camera != null) {
            closeCamera();
            capturerObserver.onCapturerStopped();
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        if (camera != null) {
            startCapture(width, height, framerate);
        }
    }

    /**
     * Moves to the next camera index and, when capturing, reopens the capture on it at the same
     * format.
     */
    @Override
    public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler) {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        cameraId = (cameraId + 1) % count;
        cameraName = Camera1Enumerator.getDeviceName(cameraId);
        boolean capturing = camera != null;
        if (capturing) {
            closeCamera();
            openCamera();
        }
        if (switchEventsHandler != null) {
            if (capturing && camera == null) {
                switchEventsHandler.onCameraSwitchError("Failed to open camera " + cameraName);
            } else {
                switchEventsHandler.onCameraSwitchDone(Camera1Enumerator.isFrontFacing(cameraId));
            }
        }
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}

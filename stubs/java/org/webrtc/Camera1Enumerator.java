/*
 * Stand-in for org.webrtc.Camera1Enumerator of the WebRTC Java layer (old API): names the device
 * cameras of android.hardware.Camera ("Camera <index>, Facing <front|back>, Orientation <deg>").
 */
package org.webrtc;

import android.content.Context;
import android.hardware.Camera;

public class Camera1Enumerator {
    public static void init(Context context) {
    }

    /**
     * The name of the camera at index, or null when there is no such camera.
     */
    public static String getDeviceName(int index) {
        if (index < 0 || index >= Camera.getNumberOfCameras()) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
        return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
    }

    /**
     * The index of the camera with that name, or -1.
     */
    static int getCameraIndex(String deviceName) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            if (getDeviceName(i).equals(deviceName)) {
                return i;
            }
        }
        return -1;
    }

    static boolean isFrontFacing(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
}

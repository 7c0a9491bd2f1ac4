/*
 * Stand-in for com.serenegiant.usb.IFrameCallback of the UVC camera library: receives each preview
 * frame of a UVCCamera.
 */
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    /**
     * The frame in the pixel format the callback was set with; valid only during the call.
     */
    void onFrame(ByteBuffer frame);
}

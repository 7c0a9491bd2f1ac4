/*
 * Stand-in for com.serenegiant.usb.Size of the UVC camera library: one frame size a camera
 * offers.
 */
package com.serenegiant.usb;

public class Size {
    /** UVCCamera.FRAME_FORMAT_* of the size */
    public final int type;
    /** UVC frame descriptor subtype (5 uncompressed, 7 MJPEG) */
    public final int frameType;
    /** 1-based frame index within its format */
    public final int index;
    public final int width;
    public final int height;

    public Size(int type, int frameType, int index, int width, int height) {
        this.type = type;
        this.frameType = frameType;
        this.index = index;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}

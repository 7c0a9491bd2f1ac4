/*
 * Stand-in for com.serenegiant.usb.UVCCamera of the UVC camera library: a plain USB video camera
 * opened over a USBMonitor.UsbControlBlock. It offers a small fixed size list (MJPEG 640x480 and
 * 1280x720, YUYV 640x480), keeps its preview size, and while previewing hands a blank frame of
 * the preview size to the frame callback about 30 times a second from its own thread. No video.
 */
package com.serenegiant.usb;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class UVCCamera {
    private static final String TAG = "UVCCamera";

    public static final int FRAME_FORMAT_YUYV = 0;
    public static final int FRAME_FORMAT_MJPEG = 1;

    /** NV12-style YUV420 semi-planar, 12 bits a pixel */
    public static final int PIXEL_FORMAT_YUV420SP = 4;

    private static final int FRAME_INTERVAL_MS = 33;

    /** The format getSupportedSizeList reports sizes for. */
    int mCurrentFrameFormat = FRAME_FORMAT_MJPEG;

    private USBMonitor.UsbControlBlock mCtrlBlock;
    private int mPreviewWidth = 640;
    private int mPreviewHeight = 480;
    private volatile IFrameCallback mFrameCallback;
    private Thread mPreviewThread;
    private volatile boolean mPreviewing;

    /**
     * Throws when the control block has no open connection to the device.
     */
    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null || ctrlBlock.getConnection() == null) {
            throw new UnsupportedOperationException("device is not open");
        }
        mCtrlBlock = ctrlBlock;
        Log.d(TAG, "open " + ctrlBlock.getDevice().getDeviceName());
    }

    /**
     * The sizes of the current frame format; empty while the camera is not open.
     */
    public synchronized List<Size> getSupportedSizeList() {
        List<Size> sizes = new ArrayList<>();
        if (mCtrlBlock == null) {
            return sizes;
        }
        if (mCurrentFrameFormat == FRAME_FORMAT_MJPEG) {
            sizes.add(new Size(FRAME_FORMAT_MJPEG, 7, 1, 640, 480));
            sizes.add(new Size(FRAME_FORMAT_MJPEG, 7, 2, 1280, 720));
        } else if (mCurrentFrameFormat == FRAME_FORMAT_YUYV) {
            sizes.add(new Size(FRAME_FORMAT_YUYV, 5, 1, 640, 480));
        }
        return sizes;
    }

    /**
     * Throws IllegalArgumentException when the camera does not offer that size in that format.
     */
    public synchronized void setPreviewSize(int width, int height, int frameFormat) {
        int saved = mCurrentFrameFormat;
        mCurrentFrameFormat = frameFormat;
        List<Size> sizes = getSupportedSizeList();
        mCurrentFrameFormat = saved;
        for (Size size : sizes) {
            if (size.width == width && size.height == height) {
                mPreviewWidth = width;
                mPreviewHeight = height;
                return;
            }
        }
        throw new IllegalArgumentException("Failed to set preview size " + width + "x" + height
                + " format " + frameFormat);
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
    }

    public void setPreviewTexture(SurfaceTexture texture) {
    }

    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        mFrameCallback = callback;
    }

    public synchronized void startPreview() {
        if (mCtrlBlock == null || mPreviewing) {
            return;
        }
        mPreviewing = true;
        final int frameSize = mPreviewWidth * mPreviewHeight * 3 / 2;
        mPreviewThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer frame = ByteBuffer.allocateDirect(frameSize);
                while (mPreviewing) {
                    IFrameCallback callback = mFrameCallback;
                    if (callback != null) {
                        frame.clear();
                        callback.onFrame(frame);
                    }
                    try {
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "UVCPreview");
        mPreviewThread.start();
    }

    /**
     * Returns after the last frame callback has finished.
     */
    public synchronized void stopPreview() {
        mPreviewing = false;
        if (mPreviewThread != null) {
            mPreviewThread.interrupt();
            if (mPreviewThread != Thread.currentThread()) {
                try {
                    mPreviewThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            mPreviewThread = null;
        }
    }

    /**
     * Stops the preview and lets the device go; its control block stays with its owner.
     */
    public synchronized void destroy() {
        stopPreview();
        mFrameCallback = null;
        mCtrlBlock = null;
    }
}

/*
 * Runs one USB (Universal Serial Bus) video camera on its own looper thread, and also acts as that
 * thread's Handler. Public calls such as open, startPreview and setPreviewSize only post messages,
 * and handleMessage then runs the matching CameraThread handle method on the camera thread.
 * Opening takes two steps: open(listener) asks USBMonitor for permission on a device that matches
 * the filter, and onConnect later passes a control block to open(ctrlBlock), which posts MSG_OPEN.
 * The int field state orders these calls: INITED 1, CLOSE 2, OPEN 3, RELEASE 4. It is compared
 * numerically, so release works from any earlier state and open works only below OPEN.
 */
package com.serenegiant.usb;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import valdario.mediaenginelibv2.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SMUVCCamera extends Handler implements USBMonitor.OnDeviceConnectListener
{
    private static final boolean DEBUG = false;
    private static final String TAG = "SMUVCCamera";

    public static final int ERROR_CODE_DEV_NOT_FONUD	= -1;
    public static final int ERROR_CODE_NO_PERMISSION	= -2;
    public static final int ERROR_CODE_BUS_ERROR 		= -3;

    public interface CameraListener {
        void onOpenSuccess( SMUVCCamera device );
        void onError( SMUVCCamera device, int error );
    }

    /**
     * Identifies one attached camera by its device id, with a label built from four device fields.
     */
    public static class SMUVCCameraID {
        private int 	mID;
        private String	mName;

        protected SMUVCCameraID( UsbDevice device ) {
            mID = device.getDeviceId();
            // Each field is printed as four hex digits and then upper-cased, so a vendor id of
            // 0x1a2b appears as "1A2B".
            mName = String.format("UVC(%04x:%04x:%04x:%04x)", device.getDeviceClass(), device.getDeviceSubclass(), device.getVendorId(), device.getProductId()).toUpperCase();
        }

        public int getID() { return mID; }

        public String toString() { return mName; }
    }

    private static final int MSG_OPEN = 0;
    private static final int MSG_CLOSE = 1;
    private static final int MSG_PREVIEW_START = 2;
    private static final int MSG_PREVIEW_STOP = 3;
    private static final int MSG_PREVIEW_SET = 4;
    private static final int MSG_PREVIEW_CALLBACK = 5;
    private static final int MSG_PREVIEW_SIZE = 6;
    private static final int MSG_CAPTURE_STILL = 7;
    private static final int MSG_RELEASE = 9;

    private static final int STATE_INITED = 1;
    private static final int STATE_CLOSE = 1<<1;
    /**
     * Equal to INITED|CLOSE, and ordered between them and RELEASE, which is what the < comparisons
     * in open and release rely on.
     */
    private static final int STATE_OPEN = 3;
    private static final int STATE_RELEASE = 1<<2;

    private final WeakReference<CameraThread> mWeakThread;
    private USBMonitor mUsbMonitor;
    private DeviceFilter mDevfilter;
    protected CameraListener mListener;
    private int state;

    /**
     * Holds the single live camera; release clears it so that create can build a new one.
     */
    private static SMUVCCamera instance;

    /**
     * Returns the camera only on the first call since the last release, and null on every later
     * call. It blocks until the new thread has built its handler.
     */
    public static synchronized SMUVCCamera create ( Context context ) {
        // should be used with single camera!!
        if( instance == null ) {
            final CameraThread thread = new CameraThread(context);
            thread.start();
            instance = thread.getHandler();
            return instance;
        }

        return null;
    }

    /**
     * Runs on the camera thread from CameraThread.run, so this Handler is bound to that thread's
     * looper. It registers for USB events and uses the first filter from the device_filter
     * resource.
     */
    private SMUVCCamera( Context context, CameraThread thread ) {
        mWeakThread = new WeakReference<>( thread );

        if( mUsbMonitor == null ) {
            mUsbMonitor = new USBMonitor(context, this);
            mUsbMonitor.register();
        }

        List<DeviceFilter> list = DeviceFilter.getDeviceFilters( context, R.xml.device_filter );
        mDevfilter = list.get( 0 );

        state = STATE_INITED;
    }

    public List<SMUVCCameraID> getCameraList() {

        // Returns null, not an empty list, when no matching device is attached.
        List<UsbDevice> devList = mUsbMonitor.getDeviceList( mDevfilter );
        if( devList.size() == 0 )
            return null;

        List<SMUVCCameraID> camList = new ArrayList<SMUVCCameraID>();

        for( UsbDevice device : devList ) {
            camList.add( new SMUVCCameraID( device ) );
        }

        return camList;
    }

    public List<Size> getSupportedSize()  {
        CameraThread thread = mWeakThread.get();
        if( thread != null ) {
            return thread.getSupportedSize();
        }
        return null;
    }

    /**
     * OnDeviceConnectListener interface
     * @param device
     */
    @Override
    public void onAttach(final UsbDevice device) {
        // Any newly attached device starts a permission request with the last listener given.
        open( mListener );
    }

    @Override
    public void onDettach(final UsbDevice device) {}

    @Override
    public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
        open( ctrlBlock );
    }

    @Override
    public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
        // Posts a close only when the state is OPEN and a camera exists.
        close();
    }

    @Override
    public void onCancel(final UsbDevice device) {
    }

    /**
     * message related method
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Posts MSG_RELEASE, which closes the camera and ends the looper. The monitor is unregistered
     * and the singleton cleared right away, while the release message is still in the queue.
     */
    public void release() {

        if( state < STATE_RELEASE ) {
            sendEmptyMessage( MSG_RELEASE );
            mUsbMonitor.unregister();
            instance = null;
            state = STATE_RELEASE;
        }
    }

    /**
     * Only asks for permission for the first matching device. The camera opens later, when
     * onConnect delivers a control block. Nothing is reported when no device matches.
     */
    public void open( CameraListener listener ) {
        if( listener != mListener ) {
            mListener = listener;
        }

        List<UsbDevice> devList = mUsbMonitor.getDeviceList( mDevfilter );
        if( devList == null || devList.size() == 0 ) {
            return;
        }
        mUsbMonitor.requestPermission( devList.get( 0 ) );
    }

    /**
     * Replaces the listener even with null, then asks for permission for the device whose id
     * equals devID. If no device has that id, onError receives ERROR_CODE_DEV_NOT_FONUD.
     */
    public void open( int devID, CameraListener listener ) {
        Log.d(TAG, "open camera:" + devID );

        mListener = listener;
        boolean found = false;
        for( UsbDevice usbDev : mUsbMonitor.getDeviceList( mDevfilter ) ) {
            if( usbDev.getDeviceId() == devID ) {
                mUsbMonitor.requestPermission( usbDev );
                found = true;
                break;
            }
        }

        if( !found && listener != null ) {
            listener.onError(this, ERROR_CODE_DEV_NOT_FONUD  );
        }
    }

    /**
     * Called from onConnect. When the thread already has a camera, the state still becomes OPEN
     * but no MSG_OPEN is posted.
     */
    protected void open(final USBMonitor.UsbControlBlock ctrlBlock) {
        if( state < STATE_OPEN ) {
            CameraThread thread = mWeakThread.get();
            if( !thread.isOpened() ) {
                sendMessage(obtainMessage(MSG_OPEN, ctrlBlock));
            }
            state = STATE_OPEN;
        }
    }

    public void close() {
        // Messages on this handler run in order, so the preview stop posted by stopPreview is
        // handled before MSG_CLOSE.
        if( state == STATE_OPEN ) {
            final CameraThread thread = mWeakThread.get();
            if( thread != null ) {
                if( thread.isOpened() ) {
                    stopPreview();
                    sendEmptyMessage(MSG_CLOSE);
                    state = STATE_CLOSE;
                }
            }
        }
    }

    public boolean isOpened() {
        final CameraThread thread = mWeakThread.get();
        if( thread == null ) return false;
        else return thread.isOpened();
    }

    public void startPreview() {
        sendMessage(obtainMessage(MSG_PREVIEW_START));
    }

    public void stopPreview() {
        sendEmptyMessage(MSG_PREVIEW_STOP);
    }

    public void setPreviewTexture(SurfaceTexture texture) {
        sendMessage(obtainMessage(MSG_PREVIEW_SET, texture));
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        sendMessage(obtainMessage(MSG_PREVIEW_SET, holder));
    }

    public void setFrameCallback( IFrameCallback callback ) {
        sendMessage(obtainMessage(MSG_PREVIEW_CALLBACK, callback));
    }

    public void setPreviewSize( int width, int height  ) {
        // handleSetPreviewSize reads only the width and height of this Size.
        sendMessage(obtainMessage(MSG_PREVIEW_SIZE, new Size( -1, -1, -1, width, height )));
    }

    @Override
    public void handleMessage(Message msg) {
        final CameraThread thread = mWeakThread.get();
        // If the thread object has been collected, every message is dropped without any effect.
        if( thread == null ) return;
        switch( msg.what ) {
            case MSG_OPEN:
                thread.handleOpen((USBMonitor.UsbControlBlock)msg.obj);
                break;
            case MSG_CLOSE:
                thread.handleClose();
                break;
            case MSG_PREVIEW_START:
                thread.handleStartPreview();
                break;
            case MSG_PREVIEW_STOP:
                thread.handleStopPreview();
                break;
            case MSG_PREVIEW_SET:
                thread.handleSetPreview(msg.obj);
                break;
            case MSG_PREVIEW_CALLBACK:
                thread.handleSetPreviewCallBack( (IFrameCallback)msg.obj );
                break;
            case MSG_PREVIEW_SIZE:
                thread.handleSetPreviewSize( (Size)msg.obj );
                break;
            case MSG_RELEASE:
                thread.handleRelease();
                break;
            default:
                // Any what value not listed above, such as 8, throws on the camera thread.
                throw new RuntimeException("unsupported message:what=" + msg.what);
        }
    }

    /**
     * Thread to open/close camera.
     */
    private static final class CameraThread extends Thread {
        private static final String TAG_THREAD = "SMUVCCamera";
        /**
         * Guards mUVCCamera and the handoff of mHandler between run and getHandler.
         */
        private final Object mSync = new Object();

        private UVCCamera mUVCCamera;
        private List<Size> mSizes;

        private SMUVCCamera mHandler;
        private USBMonitor.UsbControlBlock mCtrlBlock;
        private boolean mIsRecording;

        private Context mContext;

        // Constructor
        private CameraThread( Context context ) {
            super("CameraThread");
            mContext = context;
        }

        public List<Size> getSupportedSize() { return mSizes; }

        /**
         * Called from create on the caller's thread. It waits until run has built the handler and
         * then returns it.
         */
        public SMUVCCamera getHandler() {
            synchronized (mSync) {
                if (mHandler == null)
                    try {
                        mSync.wait();
                    } catch (final InterruptedException e) {
                    }
            }
            return mHandler;
        }

        public boolean isOpened () {
            synchronized (mSync) {
                return mUVCCamera != null;
            }
        }

        public void handleOpen( final USBMonitor.UsbControlBlock ctrlBlock ) {
            // Closing first makes a second open replace the current camera and control block
            // rather than leak them.
            handleClose();
            mCtrlBlock = ctrlBlock;

            try {
                synchronized (mSync) {

                    mUVCCamera = new UVCCamera();
                    mUVCCamera.open( ctrlBlock );

                    mSizes = mUVCCamera.getSupportedSizeList();

                    // No sizes found: retry with the YUYV frame format, otherwise unsupported
                    if( mSizes.size() == 0 ) {
                        mUVCCamera.mCurrentFrameFormat = UVCCamera.FRAME_FORMAT_YUYV;
                        mSizes = mUVCCamera.getSupportedSizeList();
                    }

                    // When neither format lists a size, or when open throws, the listener gets
                    // error -100 and the camera object is kept.
                    if( mSizes.size() == 0 ) {
                        if (mHandler.mListener != null)
                            mHandler.mListener.onError(mHandler, -100);
                    } else {
                        if (mHandler.mListener != null)
                            mHandler.mListener.onOpenSuccess(mHandler);
                    }
                }
            }catch ( Exception e ) {
                if (mHandler.mListener != null)
                    mHandler.mListener.onError(mHandler, -100);
            }
        }

        public void handleClose() {
            synchronized (mSync) {
                if (mUVCCamera != null) {
                    mUVCCamera.stopPreview();
                    mUVCCamera.destroy();
                    mUVCCamera = null;
                }
            }

            if (mCtrlBlock != null) {
                mCtrlBlock.close();
                mCtrlBlock = null;
            }
        }

        public void handleSetPreviewCallBack( IFrameCallback callback ) {
            // A null callback, or a call made before the camera opens, is ignored.
            if (mUVCCamera != null && callback != null) {
                mUVCCamera.setFrameCallback( callback, UVCCamera.PIXEL_FORMAT_YUV420SP );
            }
        }

        public void handleSetPreviewSize( Size size ) {
            if (mUVCCamera != null && size != null) {
                try {
                    mUVCCamera.setPreviewSize( size.width, size.height, UVCCamera.FRAME_FORMAT_MJPEG );
                } catch (final IllegalArgumentException e) {
                    try {
                    // fallback to YUYV.
                        mUVCCamera.setPreviewSize( size.width, size.height, UVCCamera.FRAME_FORMAT_YUYV );
                    } catch (final IllegalArgumentException e1) {
                    // neither format works: close the camera and its control block; the outer
                    // state goes back to CLOSE first, so a later open starts it again.
                        mHandler.state = STATE_CLOSE;
                        handleClose();
                    }
                }
            }
        }

        /**
         * Accepts either a SurfaceHolder or a SurfaceTexture. Any other object, and any call made
         * before the camera opens, is ignored.
         */
        public void handleSetPreview( Object surface ) {
            if (mUVCCamera != null && surface != null) {
                if (surface instanceof SurfaceHolder)
                    mUVCCamera.setPreviewDisplay((SurfaceHolder) surface);
                else if (surface instanceof SurfaceTexture)
                    mUVCCamera.setPreviewTexture((SurfaceTexture) surface);
            }
        }

        public void handleStartPreview( ) {
            if (mUVCCamera != null) {
                mUVCCamera.startPreview();
            }
        }

        public void handleStopPreview() {
            synchronized (mSync) {
                if (mUVCCamera != null) {
                    mUVCCamera.stopPreview();
                }
                // Wakes any thread that is waiting on mSync.
                mSync.notifyAll();
            }
        }

        /**
         * Quitting the looper ends run's loop. After that, run clears mHandler and no further
         * messages are handled.
         */
        public void handleRelease() {
            handleClose();
            if (!mIsRecording) {
                Looper.myLooper().quit();
            }
        }

        @Override
        public void run() {
            // Must come before new SMUVCCamera, because the Handler's no-argument constructor
            // binds to the looper of the current thread.
            Looper.prepare();
            synchronized (mSync) {
                mHandler = new SMUVCCamera( mContext, this );
                // The context is needed only to build the handler, so the thread drops it
                // afterwards.
                mContext = null;
                mSync.notifyAll();
            }

            Looper.loop();

            synchronized (mSync) {
                mHandler = null;
                mSync.notifyAll();
            }
        }
    }

}

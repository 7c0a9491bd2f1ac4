/*
 * Stand-in for com.serenegiant.usb.USBMonitor of the UVC camera library, over Android's
 * UsbManager: lists the attached devices a DeviceFilter matches, asks the user's permission with a
 * PendingIntent broadcast, opens a permitted device (one UsbControlBlock per device) and reports
 * attach, detach, connect, disconnect and refusal to its listener.
 */
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class USBMonitor {
    private static final String TAG = "USBMonitor";
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        /**
         * createNew is false when the device was already open and its control block is reused.
         */
        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        /**
         * Permission was refused.
         */
        void onCancel(UsbDevice device);
    }

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mListener;
    private final Map<UsbDevice, UsbControlBlock> mCtrlBlocks = new HashMap<>();
    private PendingIntent mPermissionIntent;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    processConnect(device);
                } else {
                    mListener.onCancel(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mListener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbControlBlock ctrlBlock;
                synchronized (mCtrlBlocks) {
                    ctrlBlock = mCtrlBlocks.get(device);
                }
                if (ctrlBlock != null) {
                    mListener.onDisconnect(device, ctrlBlock);
                    ctrlBlock.close();
                }
                mListener.onDettach(device);
            }
        }
    };

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context.getApplicationContext();
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    /**
     * Starts listening for the permission answer and for devices coming and going.
     */
    public synchronized void register() {
        if (mPermissionIntent != null) {
            return;
        }
        // The system adds the device and the answer to this intent, so it must stay mutable.
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), flags);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    public synchronized void unregister() {
        if (mPermissionIntent == null) {
            return;
        }
        mContext.unregisterReceiver(mReceiver);
        mPermissionIntent = null;
    }

    /**
     * The attached devices the filter matches (all of them for a null filter).
     */
    public List<UsbDevice> getDeviceList(DeviceFilter filter) {
        List<UsbDevice> result = new ArrayList<>();
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (filter == null || filter.matches(device)) {
                result.add(device);
            }
        }
        return result;
    }

    /**
     * A permitted device is connected at once; otherwise the user is asked and the answer comes
     * back as a broadcast. Without register() nobody can hear the answer, so that counts as
     * refused.
     */
    public synchronized void requestPermission(UsbDevice device) {
        if (mUsbManager.hasPermission(device)) {
            processConnect(device);
        } else if (mPermissionIntent != null) {
            mUsbManager.requestPermission(device, mPermissionIntent);
        } else {
            mListener.onCancel(device);
        }
    }

    private void processConnect(UsbDevice device) {
        UsbControlBlock ctrlBlock;
        boolean createNew;
        synchronized (mCtrlBlocks) {
            ctrlBlock = mCtrlBlocks.get(device);
            createNew = ctrlBlock == null;
            if (createNew) {
                ctrlBlock = new UsbControlBlock(this, device);
                mCtrlBlocks.put(device, ctrlBlock);
            }
        }
        Log.d(TAG, "connect " + device.getDeviceName() + " new=" + createNew);
        mListener.onConnect(device, ctrlBlock, createNew);
    }

    /**
     * One open device: its UsbDeviceConnection (null when UsbManager could not open it).
     */
    public static final class UsbControlBlock {
        private final USBMonitor mMonitor;
        private final UsbDevice mDevice;
        private UsbDeviceConnection mConnection;

        private UsbControlBlock(USBMonitor monitor, UsbDevice device) {
            mMonitor = monitor;
            mDevice = device;
            mConnection = monitor.mUsbManager.openDevice(device);
        }

        public UsbDevice getDevice() {
            return mDevice;
        }

        public synchronized UsbDeviceConnection getConnection() {
            return mConnection;
        }

        /**
         * Closes the connection; a second call does nothing.
         */
        public void close() {
            synchronized (this) {
                if (mConnection != null) {
                    mConnection.close();
                    mConnection = null;
                }
            }
            synchronized (mMonitor.mCtrlBlocks) {
                if (mMonitor.mCtrlBlocks.get(mDevice) == this) {
                    mMonitor.mCtrlBlocks.remove(mDevice);
                }
            }
        }
    }
}

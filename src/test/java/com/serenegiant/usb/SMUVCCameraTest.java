/*
 * Exercises SMUVCCamera against Robolectric's shadow UsbManager. Devices are added to the shadow
 * with or without a recorded permission. The permission answer, attach and detach broadcasts are
 * sent by hand and delivered by idling the main looper. Opens are signalled through the listener
 * and awaited with timeouts, and closes are found by polling isOpened, since neither is checked
 * right after its call. A live SMUVCCamera blocks a second create, so each test releases what it
 * made.
 */
package com.serenegiant.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The USB camera found through res/xml/device_filter.xml, opened after the user's permission,
 * previewed and released.
 */
@RunWith(RobolectricTestRunner.class)
public class SMUVCCameraTest {

    /**
     * Every device made here has the same vendor and product ids and serial. Only the path, class
     * and subclass differ, so those are all that can make the device filter accept one and not the
     * other.
     */
    private static UsbDevice device(String name, int clasz, int subclass) {
        return new UsbDevice.Builder(name, 0x046d, 0x0825, clasz, subclass, 1, "maker", "product", "1.0",
                new UsbConfiguration[0], "SN", false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN";
                    }
                });
    }

    @Test
    public void opensTheMatchingCameraPreviewsAndReleases() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The class 8, subclass 6 device is permitted but must not be listed. The camera starts
        // without permission, so open has to ask.
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 8, 6), true);
        UsbDevice camera = device("/dev/bus/usb/001/003", 239, 2);
        shadowOf(usb).addOrUpdateUsbDevice(camera, false);

        SMUVCCamera uvc = SMUVCCamera.create(app);
        assertNull("one camera at a time", SMUVCCamera.create(app));
        assertEquals("only the UVC device matches the filter", 1, uvc.getCameraList().size());
        assertEquals(camera.getDeviceId(), uvc.getCameraList().get(0).getID());

        CountDownLatch opened = new CountDownLatch(1);
        AtomicInteger error = new AtomicInteger();
        uvc.open(new SMUVCCamera.CameraListener() {
            @Override
            public void onOpenSuccess(SMUVCCamera device) {
                opened.countDown();
            }

            @Override
            public void onError(SMUVCCamera device, int code) {
                error.set(code);
            }
        });
        // No permission is recorded yet, so open only asks and the listener stays silent for these
        // 300 ms.
        assertFalse("asks the user first", opened.await(300, TimeUnit.MILLISECONDS));
        // The user allows it: the system records the grant and answers the permission request.
        shadowOf(usb).addOrUpdateUsbDevice(camera, true);
        // setPackage keeps the permission answer within the app. The extras carry the device and
        // the grant, as the system's permission result does.
        app.sendBroadcast(new Intent("com.serenegiant.USB_PERMISSION").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, camera).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The broadcast reaches the camera's receiver only when the main looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(opened.await(5, TimeUnit.SECONDS));
        assertEquals(0, error.get());
        assertTrue(uvc.isOpened());
        assertFalse(uvc.getSupportedSize().isEmpty());

        CountDownLatch frame = new CountDownLatch(1);
        uvc.setPreviewSize(1280, 720);
        uvc.setFrameCallback(buffer -> frame.countDown());
        uvc.startPreview();
        // Getting a frame shows 1280x720 was accepted; the second test shows that an unsupported
        // size closes the camera instead.
        assertTrue(frame.await(5, TimeUnit.SECONDS));

        uvc.release();
        // isOpened may stay true for a while after release returns, so it is polled for up to five
        // seconds.
        long end = System.currentTimeMillis() + 5000;
        while (uvc.isOpened() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(uvc.isOpened());
        // Releasing the first camera frees the single slot, so create succeeds again. next is
        // released at once so that it does not keep the slot.
        SMUVCCamera next = SMUVCCamera.create(app);
        assertNotNull("released: a new camera can be made", next);
        next.release();
    }

    @Test
    public void cameraPluggedInLaterOpensAndASizeItLacksClosesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SMUVCCamera uvc = SMUVCCamera.create(app);
        // A semaphore rather than a latch, because the camera opens twice in this test and each
        // tryAcquire takes one open.
        Semaphore opened = new Semaphore(0);
        uvc.open(new SMUVCCamera.CameraListener() {
            @Override
            public void onOpenSuccess(SMUVCCamera device) {
                opened.release();
            }

            @Override
            public void onError(SMUVCCamera device, int code) {
            }
        });
        // With no device matching the filter, the list is null, not empty.
        assertNull("no camera yet", uvc.getCameraList());

        // The camera is plugged in (permitted before); the system announces it.
        UsbDevice camera = device("/dev/bus/usb/001/004", 239, 2);
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The permission is recorded before the attach broadcast, so the camera can open without a
        // permission request.
        shadowOf(usb).addOrUpdateUsbDevice(camera, true);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera);
        app.sendBroadcast(attached);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(opened.tryAcquire(5, TimeUnit.SECONDS));

        // Asking for a size the camera lacks makes it close itself, and the loop waits up to five
        // seconds to see that.
        uvc.setPreviewSize(320, 240);
        long end = System.currentTimeMillis() + 5000;
        while (uvc.isOpened() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse("neither MJPEG nor YUYV offers 320x240", uvc.isOpened());
        // Unplugged and plugged in again, it opens anew.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        app.sendBroadcast(attached);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(opened.tryAcquire(5, TimeUnit.SECONDS));
        uvc.release();
    }
}

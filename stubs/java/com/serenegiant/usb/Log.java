/*
 * Stand-in for com.serenegiant.usb.Log of the UVC camera library: writes to android.util.Log.
 */
package com.serenegiant.usb;

public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}

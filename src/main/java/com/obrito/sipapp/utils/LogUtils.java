/*
 * Logs error, debug and info messages under the single tag sipapp, gated by the compile-time flag
 * Constants.LOG_ENABLE.
 */
package com.obrito.sipapp.utils;

import android.util.Log;

import com.obrito.sipapp.Constants;

/**
 * App log under one tag, silent when Constants.LOG_ENABLE is false.
 */
public final class LogUtils {

    private static final String TAG = "sipapp";

    private LogUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void e(String msg) {
        if (Constants.LOG_ENABLE) {
            // String.valueOf turns a null message into the text "null", since Log refuses a null
            // message.
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (Constants.LOG_ENABLE) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (Constants.LOG_ENABLE) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}

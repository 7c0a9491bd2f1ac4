/*
 * Application subclass that, at process start, keeps the application context in a static field and
 * initializes the SIP engine, with a SipMonitor for callbacks, before the media engine's globals.
 */
package com.obrito.sipapp;

import android.app.Application;
import android.content.Context;

import cn.valdario.phone.sipAPI.SIPEngine;

import com.valdario.media.SMMediaEngine;
import com.obrito.sipapp.ui.sip.SipMonitor;

public class App extends Application {

    private volatile static Context instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = getApplicationContext();

        String appName = "meet_test";
        String appVersion = "1.0";
        SIPEngine.init(this, appName, new SipMonitor(), appVersion);

        boolean captureUnCaughtExceptions = true;
        boolean enableSipFileTransport = true;
        boolean startConfService = false;
        SMMediaEngine.initializeGlobals(this, captureUnCaughtExceptions, enableSipFileTransport, startConfService);
    }

    public static Context getInstance() {
        // A null context means onCreate has not run yet, so callers fail fast instead of getting
        // null.
        if (instance == null) {
            throw new IllegalStateException("Error occurred when starting app.");
        }
        return instance;
    }

}

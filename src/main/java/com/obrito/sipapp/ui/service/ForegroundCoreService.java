/*
 * Keeps the app in the foreground for as long as this service lives. onCreate builds a
 * ForegroundNotification and posts it, each start command with a non-null intent posts it again,
 * and onDestroy removes it. The service cannot be bound, and a restart with a null intent returns
 * START_NOT_STICKY.
 */
package com.obrito.sipapp.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ForegroundCoreService extends Service {
    private ForegroundNotification notification = null;

    @Override
    public void onCreate() {
        super.onCreate();
        notification = new ForegroundNotification(this);
        notification.startForegroundNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        if (intent==null){
            return START_NOT_STICKY;
        }
        if (notification!=null) {
            notification.startForegroundNotification();
        }
        return super.onStartCommand(intent, flag, startId);
    }

    @Override
    public void onDestroy() {
        if (notification!=null) {
            notification.stopForegroundNotification();
        }
        super.onDestroy();
    }
}

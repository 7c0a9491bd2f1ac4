/*
 * Checks start-up under Robolectric. The first test checks that the Application built from the
 * manifest has made the SIP engine and bound it to SipService. It then checks that the launcher
 * intent resolves to SplashActivity, which starts ForegroundCoreService and LoginActivity and
 * finishes itself. The second test starts ForegroundCoreService directly and checks the
 * notification it holds in the foreground, where a tap on it leads, and that destroying the
 * service clears it.
 */
package com.obrito.sipapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.valdario.phone.sipAPI.SIPEngine;

import com.obrito.sipapp.testing.Host;
import com.obrito.sipapp.ui.LoginActivity;
import com.obrito.sipapp.ui.SplashActivity;
import com.obrito.sipapp.ui.service.ForegroundCoreService;
import com.obrito.sipapp.ui.service.ForegroundNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The launcher start and the keep-alive service.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherIntentOpensSplashWhichStartsServiceAndLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // A non-null engine here, before any activity exists, shows the singleton was made during
        // App.onCreate.
        assertNotNull("App.onCreate initialises the SIP engine", SIPEngine.getInstance());
        // Binding completes asynchronously, so Host.sipReady is given up to 20 seconds to see the
        // engine bound; a false answer fails the test.
        assertTrue("the SIP engine is bound to SipService", Host.sipReady(20000));

        // The intent is asked for the way the home screen would, from the manifest's launcher
        // entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // The cast is unchecked, hence the suppression; the assertEquals below is what verifies
        // the class.
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        assertEquals(SplashActivity.class, cls);

        // setup() takes the activity through create, start and resume, so whatever the splash does
        // on opening has already happened.
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        Intent service;
        // Started and bound services queue up in order; the loop drains them until the
        // ForegroundCoreService intent appears, and running out (null) fails at once instead of
        // looping forever.
        do {
            service = shadowOf(splash).getNextStartedService();
            assertNotNull("ForegroundCoreService not started", service);
        } while (!ForegroundCoreService.class.getName().equals(service.getComponent().getClassName()));
        // startedIntent skips other started activities until it meets LoginActivity.
        assertNotNull(AppTesting.startedIntent(splash, LoginActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serviceNotificationOpensSplashAndGoesWithTheService() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // create() then onStartCommand with flags 0 and start id 1, as the system would start it.
        ServiceController<ForegroundCoreService> controller =
                Robolectric.buildService(ForegroundCoreService.class).create().startCommand(0, 1);

        // The notification is looked up by START_ID, which must also be the id given to
        // startForeground, as the next check shows.
        Notification posted = shadowOf(nm).getNotification(ForegroundNotification.START_ID);
        assertNotNull(posted);
        assertEquals(ForegroundNotification.CHANNEL_ID, posted.getChannelId());
        assertEquals(ForegroundNotification.START_ID,
                shadowOf(controller.get()).getLastForegroundNotificationId());
        // getSavedIntent yields the Intent inside the PendingIntent, so the tap target is checked
        // without firing it.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        // Destroying the service must take its notification with it: nothing is left posted.
        controller.destroy();
        assertEquals(0, shadowOf(nm).size());
    }
}

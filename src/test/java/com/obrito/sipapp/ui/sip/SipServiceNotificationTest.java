/*
 * Drives the SIP library the way an outside caller would. It initialises SIPEngine with an icon
 * and a title, points the first account at a registrar, then places a call and hangs it up. After
 * each step it polls the notification the service posts until the title or text matches. The
 * helpers read that notification through the Robolectric shadow, so each check sees what the
 * service posted last.
 */
package com.obrito.sipapp.ui.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.valdario.phone.sipAPI.SIPAccount;
import cn.valdario.phone.sipAPI.SIPAccountConfig;
import cn.valdario.phone.sipAPI.SIPCall;
import cn.valdario.phone.sipAPI.SIPEngine;
import cn.valdario.phone.sipAPI.SIPEngineMonitor;

import com.obrito.sipapp.R;
import com.obrito.sipapp.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A caller of the SIP library that binds SipService with a notification icon and title
 * sees the service's notification follow the registration and the call state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SipServiceNotificationTest {
    private static final String PHONE = SipFlow.PHONE;

    @Test
    public void notificationFollowsRegistrationAndCall() {
        Host.backend();
        Application app = RuntimeEnvironment.getApplication();
        SIPEngine.init(app, "sip_notify", new SIPEngineMonitor() {
            public void onCreateAccount(SIPAccount account) {
            }

            public void onInitComplete(Context context, boolean success) {
            }
        }, R.mipmap.ic_launcher, "探视");
        assertTrue(Host.sipReady(20000));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title comes straight from the last argument of init, before any account is
        // registered.
        assertEquals("探视", text(nm, Notification.EXTRA_TITLE));

        SIPEngine engine = SIPEngine.getInstance();
        SIPAccount account = engine.getAllAccount().get(0);
        engine.updateAccount(account, new SIPAccountConfig("sip.prison-a.example", 5060, PHONE, "sip123456"));
        String registered = app.getString(R.string.registNumber) + PHONE;
        // Registration sets the text to the registNumber string followed by the phone number;
        // until then text() gives null and the poll keeps waiting.
        assertTrue(Host.idleUntil(() -> registered.equals(text(nm, Notification.EXTRA_TEXT)), 15000));

        SIPCall call = account.makeCallWithOptions("3001", true);
        call.setCallEventListener(SipFlow.NO_EVENTS);
        String confirmed = app.getString(R.string.confirmed);
        assertTrue(Host.idleUntil(() -> confirmed.equals(text(nm, Notification.EXTRA_TEXT)), 15000));
        // While the call is confirmed, the notification's content intent carries this action.
        assertEquals("cn.scc.action.VIDEOCONFIRMED", shadowOf(notification(nm).contentIntent).getSavedIntent().getAction());

        // The call ends: the registration text comes back.
        assertTrue(SipFlow.reaches("BYE " + PHONE, call::hangup));
        // After the BYE the service falls back to the same registration text checked above.
        assertTrue(Host.idleUntil(() -> registered.equals(text(nm, Notification.EXTRA_TEXT)), 10000));
    }

    private static Notification notification(NotificationManager nm) {
        // The notification is read under id 1; any other id would make every text() call return
        // null.
        return shadowOf(nm).getNotification(1);
    }

    private static String text(NotificationManager nm, String key) {
        Notification n = notification(nm);
        // Both a missing notification and a missing extra give null instead of throwing, so the
        // polling lambdas can run before the service has posted anything.
        CharSequence text = n == null ? null : n.extras.getCharSequence(key);
        return text == null ? null : text.toString();
    }
}

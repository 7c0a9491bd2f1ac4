/*
 * Checks an incoming call end to end against the back-end's SIP server. Once the cached user is
 * registered, the server rings the phone, and the test catches the call screen the app starts,
 * checks its extras, opens it and taps answer and hang-up. SipFlow.reaches confirms each tap
 * produces the matching event on the server, and the screen finishes afterwards.
 */
package com.obrito.sipapp.ui.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.obrito.sipapp.R;
import com.obrito.sipapp.testing.Host;
import com.obrito.sipapp.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The prison's server rings the registered user; the call screen opens with the caller's
 * number, and its answer and hang-up reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private static final String PHONE = SipFlow.PHONE;

    @Test
    public void ringOpensTheCallScreenWhoseButtonsReachTheServer() {
        // Waits until the back-end is up and the SIP engine has its accounts, before any user is
        // cached.
        assertTrue(SipFlow.ready());
        SipFlow.loggedIn("sip123456");
        // Starting the home screen with the cached user is what makes the app register with the
        // server.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(Host.idleUntil(() -> SipFlow.sip().isRegistered(PHONE), 15000));

        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(SipFlow.sip().ring(PHONE, true));
        // A one-element array lets the lambda keep the intent it takes, since
        // getNextStartedActivity hands each started activity out once.
        Intent[] started = new Intent[1];
        assertTrue(Host.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        assertEquals(VideoMeetActivity.class.getName(), started[0].getComponent().getClassName());
        assertFalse(started[0].getBooleanExtra("is_call_out", true));
        // The ring was made with true, and the screen is to open as an incoming video call.
        assertTrue(started[0].getBooleanExtra("is_video", false));
        assertEquals("3001", started[0].getStringExtra("coming_number"));

        // Opens the screen from the captured intent, so it sees the same extras the app sent.
        VideoMeetActivity meet = Robolectric.buildActivity(VideoMeetActivity.class, started[0]).setup().get();
        TextView info = meet.findViewById(R.id.calling_monitor_textView2);
        assertTrue(info.getText().toString().contains("3001"));
        // reaches counts the event before the tap and waits up to 15 s for one more.
        assertTrue(SipFlow.reaches("RING-ANSWERED " + PHONE,
                () -> meet.findViewById(R.id.calling_monitor_button).performClick()));
        assertTrue(SipFlow.reaches("BYE " + PHONE, () -> meet.findViewById(R.id.hangup).performClick()));
        assertTrue(Host.idleUntil(meet::isFinishing, 10000));
    }
}

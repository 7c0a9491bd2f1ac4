package com.obrito.sipapp.ui.sip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrito.sipapp.R;
import com.obrito.sipapp.testing.Host;
import com.obrito.sipapp.ui.HomeActivity;
import com.obrito.sipapp.ui.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * SIP registration: after a login through the login screen, the home screen registers the user's
 * SIP account with the prison's registrar, and its status label shows the registrar's answer, even
 * one that came before the screen started.
 */
@RunWith(RobolectricTestRunner.class)
public class SipRegistrationTest {

    @Test
    public void homeStatusShowsTheRegistrarsAnswer() {
        assertTrue(SipFlow.ready());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner prisons = login.findViewById(R.id.spChoosePrison);
        assertTrue(Host.idleUntil(() -> prisons.getAdapter().getCount() > 0, 15000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the layout pass picks the first
        ((EditText) login.findViewById(R.id.etPhoneNumber)).setText(SipFlow.PHONE);
        login.findViewById(R.id.tvGetCode).performClick();
        assertTrue(Host.idleUntil(() -> Host.backend().smsCode(SipFlow.PHONE) != null, 10000));
        ((EditText) login.findViewById(R.id.etCode)).setText(Host.backend().smsCode(SipFlow.PHONE));
        login.findViewById(R.id.tvLogin).performClick();
        assertTrue(Host.idleUntil(login::isFinishing, 10000));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);

        // The home screen registers in onCreate; the registrar's answer comes before its tab starts.
        ShadowToast.reset();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).create();
        assertTrue(Host.idleUntil(() -> ShadowToast.showedToast("账号登录成功"), 10000));
        TextView status = home.start().postCreate(null).resume().visible().get().findViewById(R.id.tvStatus);
        assertTrue(Host.idleUntil(() -> "在线".contentEquals(status.getText()), 5000));
        assertTrue(SipFlow.sip().isRegistered(SipFlow.PHONE));

        // A cached user whose SIP password the server no longer takes: the registrar answers 403.
        SipFlow.loggedIn("not-the-password");
        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class);
        assertTrue(SipFlow.reaches("REGISTER " + SipFlow.PHONE + " 403", again::create));
        TextView status2 = again.start().postCreate(null).resume().visible().get().findViewById(R.id.tvStatus);
        assertTrue(Host.idleUntil(() -> status2.getVisibility() == View.VISIBLE
                && "离线".contentEquals(status2.getText()), 5000));
        assertFalse(SipFlow.sip().isRegistered(SipFlow.PHONE));
    }
}

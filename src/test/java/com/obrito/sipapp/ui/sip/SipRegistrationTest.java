package com.obrito.sipapp.ui.sip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.obrito.sipapp.R;
import com.obrito.sipapp.testing.Host;
import com.obrito.sipapp.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 12: the home screen registers the user's SIP account with the prison's registrar, and its
 * status label shows the registrar's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SipRegistrationTest {

    @Test
    public void homeStatusShowsTheRegistrarsAnswer() {
        assertTrue(SipFlow.ready());
        SipFlow.loggedIn("sip123456");
        HomeActivity[] home = new HomeActivity[2];
        SipFlow.whileSipBusy(() -> home[0] = Robolectric.buildActivity(HomeActivity.class).setup().get());
        TextView status = home[0].findViewById(R.id.tvStatus);
        assertTrue(Host.idleUntil(() -> "在线".contentEquals(status.getText()), 15000));
        assertTrue(SipFlow.sip().isRegistered(SipFlow.PHONE));

        // Wrong SIP password: the account is updated, the registrar refuses it with 403.
        SipFlow.loggedIn("not-the-password");
        SipFlow.whileSipBusy(() -> home[1] = Robolectric.buildActivity(HomeActivity.class).setup().get());
        TextView status2 = home[1].findViewById(R.id.tvStatus);
        assertTrue(Host.idleUntil(() -> status2.getVisibility() == View.VISIBLE
                && "离线".contentEquals(status2.getText()), 15000));
        assertTrue(SipFlow.sip().events().contains("REGISTER " + SipFlow.PHONE + " 403"));
        assertFalse(SipFlow.sip().isRegistered(SipFlow.PHONE));
    }
}

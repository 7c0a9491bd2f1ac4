package com.obrito.sipapp.ui.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.valdario.phone.sipAPI.SIPAccount;
import cn.valdario.phone.sipAPI.SIPAccountConfig;
import cn.valdario.phone.sipAPI.SIPCall;
import cn.valdario.phone.sipAPI.SIPEngine;

import com.obrito.sipapp.testing.Host;
import com.obrito.sipapp.ui.HomeActivity;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.pjsua_call_media_status;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * SIPEngine's message, DTMF, hold / resume, transfer, forced end, account deletion and exit
 * reach the prison's server, a connectivity change registers the accounts again, and an added
 * account takes one free slot.
 */
@RunWith(RobolectricTestRunner.class)
public class SipEngineCallsTest {
    private static final String PHONE = SipFlow.PHONE;

    @Test
    public void engineCallsReachTheServer() throws Exception {
        assertTrue(SipFlow.ready());
        SipFlow.loggedIn("sip123456");
        Robolectric.buildActivity(HomeActivity.class).setup();
        SIPEngine engine = SIPEngine.getInstance();
        assertTrue(Host.idleUntil(() -> engine.getDefaultAccount().isOnline(), 15000));
        SIPAccount account = engine.getDefaultAccount();

        SIPCall call = account.makeCallWithOptions("3001", false);
        call.setCallEventListener(SipFlow.NO_EVENTS);
        assertTrue(Host.idleUntil(() -> call.state == SIPCall.STATE_CONNECTED, 15000));

        assertTrue(SipFlow.reaches("MESSAGE " + PHONE + " 3001 hello",
                () -> engine.sendMessage("3001", "hello", "text/plain", account)));
        // Digits sent back to back all reach the server, in order.
        engine.sendDtmf(call.callID, "2580*#");
        engine.sendDtmf(call.callID, "13579");
        assertTrue(Host.idleUntil(() -> "2580*#13579".equals(dtmfDigits()), 15000));
        assertTrue(SipFlow.reaches("HOLD " + PHONE, call::hold));
        assertTrue(Host.idleUntil(() -> audioStatus(call) == pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD, 5000));
        assertTrue(SipFlow.reaches("RESUME " + PHONE, call::resume));
        assertTrue(SipFlow.reaches("REFER " + PHONE + " 3002", () -> call.xfer("3002")));
        // A forced end (302) of the answered call is a BYE.
        assertTrue(SipFlow.reaches("BYE " + PHONE, call::forced));

        assertTrue(SipFlow.reaches("UNREGISTER " + PHONE, () -> engine.deleteAccount(account)));
        assertTrue(Host.idleUntil(() -> !account.isOnline(), 5000));
        // The network comes back: every account registers again.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        assertTrue(SipFlow.reaches("REGISTER " + PHONE + " 200", () -> RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi))));
        assertTrue(Host.idleUntil(account::isOnline, 5000));
        assertFalse(SipFlow.sip().hangup(PHONE));
        // A second account takes one free slot, not all of them.
        engine.addAccount(new SIPAccountConfig("sip.prison-a.example", 5060, "13800000002", "sip654321"));
        assertTrue(Host.executorDrained(5000));
        assertEquals(1, engine.getAllAccount().stream().filter(a -> "13800000002".equals(a.getUsername())).count());

        // Exit shuts the SIP stack down: its registered account leaves the registrar.
        assertTrue(SipFlow.reaches("UNREGISTER " + PHONE, engine::exit));
    }

    private static String dtmfDigits() {
        return SipFlow.sip().events().stream().filter(e -> e.startsWith("DTMF " + PHONE + " "))
                .map(e -> e.substring(("DTMF " + PHONE + " ").length())).collect(Collectors.joining());
    }

    private static pjsua_call_media_status audioStatus(SIPCall call) {
        try {
            return call.getCallInternel().getInfo().getMedia().get(0).getStatus();
        } catch (Exception e) {
            return null;
        }
    }
}

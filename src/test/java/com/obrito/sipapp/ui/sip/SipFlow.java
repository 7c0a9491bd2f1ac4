package com.obrito.sipapp.ui.sip;

import com.google.gson.Gson;
import com.obrito.sipapp.CacheManager;
import com.obrito.sipapp.bean.PrisonBean;
import com.obrito.sipapp.bean.User;
import com.obrito.sipapp.testing.Host;

import java.lang.reflect.Field;

import backend.SipServer;
import cn.valdario.phone.sipAPI.SIPCall;

/**
 * What the SIP tests share: the user LoginActivity caches after a login, and the back-end's SIP
 * server with the events it saw.
 */
final class SipFlow {
    static final String PHONE = "13800000001";

    /** The listener a call screen sets; the SIP library waits for one before it places the call. */
    static final SIPCall.CallEventListener NO_EVENTS = new SIPCall.CallEventListener() {
        public void onCalling(SIPCall c) {
        }

        public void onConnecting(SIPCall c) {
        }

        public void onAnswer(SIPCall c) {
        }

        public void onHangup(SIPCall c, int statusCode) {
        }

        public void onMediaState(SIPCall c) {
        }
    };

    private SipFlow() {
    }

    static SipServer sip() {
        return Host.backend().sip();
    }

    /** The back-end is up and the app's SIP engine has made its accounts. */
    static boolean ready() {
        return sip() != null && Host.sipReady(20000);
    }

    /** Prison 1 of the back-end and its seeded user, as LoginActivity caches them. */
    static void loggedIn(String sipPassword) {
        Gson gson = new Gson();
        CacheManager.getInstance().savePrison(gson.fromJson("{\"id\":\"1\",\"name\":\"第一监狱\","
                + "\"sipServer\":\"sip.prison-a.example:5060\",\"baseApiUrl\":\"https://prison-a.example:9528/campus\"}",
                PrisonBean.class));
        CacheManager.getInstance().saveUser(gson.fromJson("{\"phone\":\"" + PHONE + "\",\"familyName\":\"张三\","
                + "\"prisonName\":\"李四\",\"sipPassword\":\"" + sipPassword + "\",\"examineStatus\":1}", User.class));
    }

    static long count(String event) {
        return sip().events().stream().filter(event::equals).count();
    }

    /** Runs the action, then the app until the server has seen that event once more. */
    static boolean reaches(String event, Runnable action) {
        long before = count(event);
        action.run();
        return Host.idleUntil(() -> count(event) > before, 15000);
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}

package com.obrito.sipapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import backend.PrisonBackend;
import cn.valdario.phone.sipAPI.SIPAccount;
import cn.valdario.phone.sipAPI.SIPEngine;

/**
 * The part of Android's host that the tests need: the prison back-end stand-in, and running the
 * main looper while the app's background work (HTTP, SIP) answers.
 */
public final class Host {

    private static PrisonBackend backend;

    private Host() {
    }

    /**
     * Starts the back-end stand-in once per test JVM.
     */
    public static synchronized PrisonBackend backend() {
        if (backend == null) {
            try {
                backend = PrisonBackend.start();
            } catch (Exception e) {
                throw new IllegalStateException("back-end stand-in did not start", e);
            }
        }
        return backend;
    }

    /**
     * Runs the main looper until the condition holds or the time is up; returns its last value.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Waits until SIPEngine is bound to SipService, the SIP stack has made its accounts and the
     * service's executor has finished the init it queued (onInitComplete delivered).
     */
    public static boolean sipReady(long timeoutMs) {
        boolean bound = idleUntil(() -> {
            SIPEngine engine = SIPEngine.getInstance();
            List<SIPAccount> accounts = engine == null ? null : engine.getAllAccount();
            return accounts != null && !accounts.isEmpty();
        }, timeoutMs);
        return bound && executorDrained(timeoutMs);
    }

    /**
     * Runs a marker through SipService's executor thread, so every task queued before it is done.
     */
    public static boolean executorDrained(long timeoutMs) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && "SipService.Executor".equals(t.getName())) {
                AtomicBoolean done = new AtomicBoolean();
                new Handler(((HandlerThread) t).getLooper()).post(() -> done.set(true));
                return idleUntil(done::get, timeoutMs);
            }
        }
        return false;
    }
}

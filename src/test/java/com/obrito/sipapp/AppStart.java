package com.obrito.sipapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.valdario.phone.sipAPI.SipService;

import com.obrito.sipapp.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): Robolectric has created the Application from the manifest and run its
 * onCreate; this starts the launcher intent as Android would, does the host's part for the screens
 * and services the app starts, and prints the screen it reaches with the texts on it. Run with the
 * back-end stand-in started. Not part of the test run (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = startActivity(launch);
        // Follow the screens and services the app opens, as the host would, until it rests.
        for (int i = 0; i < 10; i++) {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                if (cls == SipService.class) {
                    // Bound, not started: Robolectric lists the bind intent here too, and has
                    // created the service already (robolectric.bindRealServices).
                    continue;
                }
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
                System.out.println("service started: " + cls.getName());
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                break;
            }
            screen = startActivity(next);
        }
        final Activity shown = screen;
        // Let the screen's requests (the prison list) answer.
        Host.idleUntil(() -> hasSpinnerItems(shown.getWindow().getDecorView()), 10000);
        System.out.println("screen: " + shown.getClass().getName());
        print(shown.getWindow().getDecorView(), "  ");
    }

    private static Activity startActivity(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static boolean hasSpinnerItems(View view) {
        if (view instanceof Spinner) {
            return ((Spinner) view).getCount() > 0;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasSpinnerItems(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < spinner.getCount(); i++) {
                items.append(i == 0 ? "" : " | ").append(spinner.getItemAtPosition(i));
            }
            System.out.println(indent + "[Spinner] " + items);
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : (text.getHint() != null ? "(" + text.getHint() + ")" : "");
            if (!shown.isEmpty()) {
                System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}

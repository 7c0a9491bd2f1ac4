package com.obrito.sipapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obrito.sipapp.bean.PrisonBean;
import com.obrito.sipapp.bean.User;
import com.obrito.sipapp.http.Api;
import com.obrito.sipapp.http.PrisonListApi;
import com.obrito.sipapp.http.retrofit.RetrofitUtils;
import com.obrito.sipapp.http.retrofit.RxUtils;
import com.obrito.sipapp.testing.Host;
import com.obrito.sipapp.utils.ClickUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app's tests share: a signed-in session made through the app's own Api, clicks that
 * respect the double-click guard, the activity an activity started, toasts, HTTP status of a URL.
 */
final class AppTesting {

    private AppTesting() {
    }

    /**
     * Picks the first prison (SIPHelper) and logs phone in with a real SMS code, as LoginActivity
     * does; the User is cached.
     */
    static User signIn(String phone) {
        Map<String, Object> page = new HashMap<>();
        page.put("pageNum", 1);
        page.put("pageSize", 20);
        PrisonBean prison = RetrofitUtils.createApi(PrisonListApi.class, Constants.PRISONS_URL)
                .getPrisonList(RxUtils.createBody(page)).blockingFirst().getData().getRecords().get(0);
        SIPHelper.saveData(prison);
        RetrofitUtils.createApi(Api.class).getCode(phone).blockingFirst();
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("msgCode", Host.backend().smsCode(phone));
        User user = RetrofitUtils.createApi(Api.class).login(RxUtils.createBody(body)).blockingFirst().getData();
        assertNotNull(user);
        CacheManager.getInstance().saveUser(user);
        return user;
    }

    /**
     * A click the guard lets through: waits out ClickUtils.CLICK_INTERVAL first.
     */
    static void click(View view) {
        try {
            Thread.sleep(ClickUtils.CLICK_INTERVAL + 20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
    }

    /**
     * The next activity of that class that from started, created the way Android would.
     */
    static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent intent = startedIntent(from, cls);
        assertNotNull(cls.getSimpleName() + " not started", intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent startedIntent(Activity from, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Runs the main looper until that text was toasted (ShadowToast.reset() before the action).
     */
    static boolean toasted(String text, long ms) {
        return Host.idleUntil(() -> ShadowToast.showedToast(text), ms);
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lays a list out at a phone's width, so its rows exist.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * A finger drags down the whole height of the view, from its top, and lifts.
     */
    static void pull(View view) {
        layout(view);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 10, 0));
        for (int y = 100; y <= 1900; y += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 540, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 540, 1900, 0));
    }

    static int httpStatus(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.code();
        }
    }
}

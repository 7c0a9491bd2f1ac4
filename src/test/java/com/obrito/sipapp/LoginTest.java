/*
 * Exercises LoginActivity against the back end from Host.backend(). The first test covers picking
 * a prison, which sets the base URL, the code button's countdown, and login with the sent code,
 * which caches the user and opens HomeActivity. The second test replaces RxJava's io scheduler
 * with a TestScheduler, so requests run only on triggerActions. This shows the field checks before
 * and after the prison list arrives, and how failed requests report. The @After hook resets
 * RxJavaPlugins so that swap cannot reach other tests.
 */
package com.obrito.sipapp;

import static com.obrito.sipapp.AppTesting.click;
import static com.obrito.sipapp.AppTesting.lastToast;
import static com.obrito.sipapp.AppTesting.startedIntent;
import static com.obrito.sipapp.AppTesting.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import backend.PrisonBackend;

import com.obrito.sipapp.testing.Host;
import com.obrito.sipapp.ui.HomeActivity;
import com.obrito.sipapp.ui.LoginActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Login against the back-end stand-in: the prison list, the code countdown, login opening home,
 * the field checks in order, and back twice to exit.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String PHONE = "13800000001";

    @After
    public void tearDown() {
        // Undoes the io scheduler handler; without it later tests would queue requests that never
        // run.
        RxJavaPlugins.reset();
    }

    @Test
    public void prisonListCodeCountdownAndLoginOpenHome() {
        PrisonBackend backend = Host.backend();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner prisons = a.findViewById(R.id.spChoosePrison);
        // The spinner fills once the prison list answers, and loading it already applies the first
        // prison's URL.
        assertTrue(Host.idleUntil(() -> prisons.getAdapter().getCount() >= 2, 15000));
        assertEquals("第一监狱", prisons.getAdapter().getItem(0));
        assertEquals("https://prison-a.example:9528/campus/app/", Constants.BASE_URL);

        prisons.setSelection(1);
        // The selection reaches the listener on a later layout pass, so the looper is advanced a
        // little before the cached prison is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the layout pass reports the pick
        assertEquals("2", CacheManager.getInstance().getPrison().getId());
        assertEquals("https://prison-b.example:9528/campus/app/", Constants.BASE_URL);
        assertEquals(Constants.BASE_URL, CacheManager.getInstance().getBaseUrl());

        TextView getCode = a.findViewById(R.id.tvGetCode);
        ((EditText) a.findViewById(R.id.etPhoneNumber)).setText(PHONE);
        ShadowToast.reset();
        click(getCode);
        assertTrue(toasted("验证码已发送", 10000));
        // The code is read back from the back end, which keeps what it sent for that phone.
        String code = backend.smsCode(PHONE);
        assertNotNull(code);
        assertFalse(getCode.isClickable());
        // The countdown starts at 60 and drops by one for each second of looper time; after a
        // further 60 s the text resets and the button is clickable again.
        assertEquals("60秒", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("59秒", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        ((EditText) a.findViewById(R.id.etCode)).setText(code);
        click(a.findViewById(R.id.tvLogin));
        // Login answers asynchronously, so the looper is idled until the user has been cached.
        assertTrue(Host.idleUntil(() -> CacheManager.getInstance().getUser() != null, 10000));
        assertEquals(PHONE, CacheManager.getInstance().getUser().getPhone());
        assertEquals("张三", CacheManager.getInstance().getUser().getFamilyName());
        assertNotNull(startedIntent(a, HomeActivity.class));
        assertTrue(a.isFinishing());
    }

    @Test
    public void fieldChecksInOrderAndFailedRequestsGiveTheirToasts() {
        Host.backend();
        TestScheduler io = new TestScheduler();
        // From here every io-scheduled request waits in io until triggerActions is called.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView login = a.findViewById(R.id.tvLogin);
        TextView getCode = a.findViewById(R.id.tvGetCode);

        // With the prison list still queued, the first check to fail is the prison choice.
        click(login); // the prison list has not come yet
        assertEquals("请选择监狱", lastToast());
        // Running the queued list request and idling delivers it, so the prison check passes and
        // the phone check is the next to fail.
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        click(login);
        assertEquals("请输入手机号", lastToast());
        // The code button checks the phone too, and stays clickable when that check fails.
        click(getCode);
        assertEquals("请输入手机号", lastToast());
        assertTrue(getCode.isClickable());

        ((EditText) a.findViewById(R.id.etPhoneNumber)).setText(PHONE);
        click(login);
        assertEquals("请输入验证码", lastToast());

        ((EditText) a.findViewById(R.id.etCode)).setText("000000");
        // A wrong code reaches the server; its rejection shows as a toast, and the screen neither
        // opens home nor finishes.
        click(login);
        io.triggerActions();
        assertTrue(toasted("验证码错误", 10000));
        assertNull(startedIntent(a, HomeActivity.class));
        assertFalse(a.isFinishing());

        // A code request that cannot reach the server stops the countdown at once.
        Constants.BASE_URL = "http://127.0.0.1:1/";
        click(getCode);
        // The countdown starts before the request runs; the failure, delivered after
        // triggerActions, stops it and restores the button and its text.
        assertFalse(getCode.isClickable());
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastToast(), lastToast().startsWith("网络错误"));
        assertTrue(getCode.isClickable());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void backTwiceToExit() {
        Host.backend();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first press only shows a toast; a second press straight after finishes the activity.
        a.onBackPressed();
        assertEquals("再点击一次返回退出程序", lastToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}

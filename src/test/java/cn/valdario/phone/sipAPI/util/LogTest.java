package cn.valdario.phone.sipAPI.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SIP library's log levels: a call logs only when the level is at least its threshold
 * (e 1, w 2, i 3, d 4, v 5); it starts at 5, and 0 silences everything.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void levelGatesEachCall() {
        assertEquals(5, Log.getLogLevel());
        Log.v("SipLog", "v5");

        Log.setLogLevel(3);
        Log.e("SipLog", "e3");
        Log.w("SipLog", "w3", new IllegalStateException());
        Log.i("SipLog", "i3");
        Log.d("SipLog", "d3");
        Log.v("SipLog", "v3");

        Log.setLogLevel(0);
        Log.e("SipLog", "e0");

        Log.setLogLevel(1);
        Log.e("SipLog", "e1");
        Log.w("SipLog", "w1");
        Log.setLogLevel(5);

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SipLog")) {
            logged.add(item.msg);
        }
        assertEquals(Arrays.asList("v5", "e3", "w3", "i3", "e1"), logged);
    }
}

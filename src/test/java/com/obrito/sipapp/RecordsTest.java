/*
 * Checks the call records, appointment records, recharge centre and notifications screens, each
 * built fresh after AppTesting.signIn has cached a user. The record lists fill asynchronously, so
 * the main looper is idled until the adapter has rows or the empty view shows, and the list is
 * laid out before row 0 is read. The appointment test also pulls the SwipeRefreshLayout with
 * BASE_URL pointed at an unreachable port, to show that a failed refresh stops the spinner and
 * keeps the rows already shown.
 */
package com.obrito.sipapp;

import static com.obrito.sipapp.AppTesting.click;
import static com.obrito.sipapp.AppTesting.field;
import static com.obrito.sipapp.AppTesting.lastToast;
import static com.obrito.sipapp.AppTesting.signIn;
import static com.obrito.sipapp.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrito.sipapp.testing.Host;
import com.obrito.sipapp.ui.AppointmentNotificationsActivity;
import com.obrito.sipapp.ui.AppointmentRecordsActivity;
import com.obrito.sipapp.ui.CallRecordsActivity;
import com.obrito.sipapp.ui.RechargeCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The record lists, the recharge centre and the notifications screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @Test
    public void callRecordsListTheUsersCallsOrShowTheEmptyView() {
        Host.backend();
        signIn("13800000001");
        CallRecordsActivity a = Robolectric.buildActivity(CallRecordsActivity.class).setup().get();
        assertEquals("通话记录", text(a.getWindow().getDecorView(), R.id.tvTitle));
        RecyclerView list = a.findViewById(R.id.rvList);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        assertEquals(View.GONE, a.findViewById(R.id.flEmpty).getVisibility());
        // RecyclerView makes view holders only after measure and layout, so row 0 exists only
        // after this.
        AppTesting.layout(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The date, the duration and the charge are checked as the row formats them.
        assertEquals("2024-06-03 09:02", text(row, R.id.tvDate));
        assertEquals("25:40", text(row, R.id.tvTime));
        assertEquals("13.0", text(row, R.id.tvMoney));

        // The second user has no calls, so a fresh screen shows the empty view and hides the list.
        signIn("13800000002");
        CallRecordsActivity empty = Robolectric.buildActivity(CallRecordsActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> empty.findViewById(R.id.flEmpty).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, empty.findViewById(R.id.rvList).getVisibility());
    }

    @Test
    public void appointmentRecordsListRefreshAndKeepRowsWhenRefreshFails() {
        Host.backend();
        signIn("13800000001");
        AppointmentRecordsActivity a = Robolectric.buildActivity(AppointmentRecordsActivity.class).setup().get();
        assertEquals("预约记录", text(a.getWindow().getDecorView(), R.id.tvTitle));
        RecyclerView list = a.findViewById(R.id.rvList);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        // The row count is kept to compare with after the failed refresh.
        int rows = list.getAdapter().getItemCount();
        AppTesting.layout(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2024-05-20 10:12:30", text(row, R.id.tvDateTime));
        assertEquals("100.0", text(row, R.id.tvStatus));

        // A pull starts the spinner and calls onRefresh, which asks again; a failed answer keeps the rows.
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
        assertTrue(swipe.isEnabled());
        // The private mListener field shows that the activity itself is the refresh listener, so
        // calling a.onRefresh() below is what a finished pull would do.
        assertSame(a, field(swipe, "mListener"));
        // Nothing is expected to listen on port 1, so the refresh request fails.
        Constants.BASE_URL = "http://127.0.0.1:1/";
        ShadowToast.reset();
        // The drag runs the full height, far enough for the layout to start refreshing.
        AppTesting.pull(swipe);
        assertTrue(swipe.isRefreshing());
        a.onRefresh(); // what the spinner's animation calls when it ends; the host draws no frames
        assertTrue(Host.idleUntil(() -> lastToast() != null, 10000));
        assertTrue(lastToast(), lastToast().startsWith("网络错误"));
        // The failure stops the spinner but leaves the list visible with the same row count.
        assertFalse(swipe.isRefreshing());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(rows, list.getAdapter().getItemCount());

        signIn("13800000002");
        AppointmentRecordsActivity empty = Robolectric.buildActivity(AppointmentRecordsActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> empty.findViewById(R.id.flEmpty).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, empty.findViewById(R.id.rvList).getVisibility());
    }

    @Test
    public void rechargeCentreHighlightsOneAmountAtATime() {
        Host.backend();
        signIn("13800000001");
        RechargeCenterActivity a = Robolectric.buildActivity(RechargeCenterActivity.class).setup().get();
        assertEquals("充值中心", text(a.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("余额:\u00a50.0", text(a.getWindow().getDecorView(), R.id.tvBalance));
        // The 50 amount is highlighted on opening; each click moves the highlight, and
        // assertHighlighted checks the other three labels too.
        assertHighlighted(a, R.id.tv50);
        click(a.findViewById(R.id.rl100));
        assertHighlighted(a, R.id.tv100);
        click(a.findViewById(R.id.rl200));
        assertHighlighted(a, R.id.tv200);
        click(a.findViewById(R.id.rlOther));
        assertHighlighted(a, R.id.tvOther);
        click(a.findViewById(R.id.tvCharge));
        assertEquals("暂不支持充值！", lastToast());
    }

    @Test
    public void notificationsScreenOpensWithTitleBarAndRefreshLayoutAndGoesBack() {
        // This test does no sign-in or back-end setup before opening the screen.
        AppointmentNotificationsActivity a =
                Robolectric.buildActivity(AppointmentNotificationsActivity.class).setup().get();
        assertEquals("预约通知", text(a.getWindow().getDecorView(), R.id.tvTitle));
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
        AppTesting.pull(swipe); // refresh does nothing here: a pull starts no spinner
        assertFalse(swipe.isRefreshing());
        // The title bar's left image acts as back and finishes the screen.
        click(a.findViewById(R.id.ivLeftImage));
        assertTrue(a.isFinishing());
    }

    /**
     * Exactly the selected label must be white and the other three blue; an id outside the four
     * would make every label expected blue.
     */
    private static void assertHighlighted(Activity a, int selected) {
        int white = ContextCompat.getColor(a, R.color.text_white);
        int blue = ContextCompat.getColor(a, R.color.text_blue);
        for (int id : new int[] {R.id.tv50, R.id.tv100, R.id.tv200, R.id.tvOther}) {
            assertEquals(id == selected ? white : blue, ((TextView) a.findViewById(id)).getCurrentTextColor());
        }
    }
}

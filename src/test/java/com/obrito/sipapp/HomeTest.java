/*
 * Drives HomeActivity and its three tab fragments, after AppTesting.signIn has cached a user and
 * set the base URL. The first test covers the home tab's user name, the SIP status text, its
 * tiles, tab switching with label colours, and that a recreated activity shows exactly one page.
 * The second covers the appointment tab's list for one user and its empty view for another. The
 * third covers the mine tab and an exit dialog that ends the process only on the positive button.
 * Fragments are found by tag, and the main looper is idled after clicks so fragment transactions
 * and posted results land before checks.
 */
package com.obrito.sipapp;

import static com.obrito.sipapp.AppTesting.click;
import static com.obrito.sipapp.AppTesting.lastToast;
import static com.obrito.sipapp.AppTesting.signIn;
import static com.obrito.sipapp.AppTesting.startedIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obrito.sipapp.event.CommonMessageEvent;
import com.obrito.sipapp.testing.Host;
import com.obrito.sipapp.ui.AppointmentRecordsActivity;
import com.obrito.sipapp.ui.CallRecordsActivity;
import com.obrito.sipapp.ui.HomeActivity;
import com.obrito.sipapp.ui.RechargeCenterActivity;

import java.security.Permission;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Home with its tabs, the appointment notices tab and the mine tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsUserAndSipStatusTilesOpenTheirScreensTabsSwitch() {
        // Host.backend() comes before signIn, which talks to that back end through the app's Api.
        Host.backend();
        signIn("13800000001");
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity a = screen.get();
        Fragment home = a.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        assertTrue(home.isVisible());
        View view = home.requireView();
        // The name comes from the cached user, so this shows the fragment read the signed-in
        // session.
        assertEquals("张三", text(view, R.id.tvName));

        // The SIP status as SipMonitor posts it: the registration's answer, then an offline event.
        TextView status = view.findViewById(R.id.tvStatus);
        // The status changes only when SIP registration answers, off the test thread, so the
        // looper is idled for up to 15 s until the online text shows.
        assertTrue(Host.idleUntil(() -> "在线".equals(status.getText().toString()), 15000));
        assertEquals(View.VISIBLE, status.getVisibility());
        // The register event with false goes through EventBus; idling the main looper delivers it,
        // after which the offline text shows.
        EventBus.getDefault().post(new CommonMessageEvent("sip_register", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("离线", status.getText().toString());

        // The appointment tile only shows a toast; each of the other three starts its screen,
        // found by startedIntent.
        view.findViewById(R.id.llAppointment).performClick();
        assertEquals("预约申请", lastToast());
        view.findViewById(R.id.llRecharge).performClick();
        assertNotNull(startedIntent(a, RechargeCenterActivity.class));
        view.findViewById(R.id.llCallRecord).performClick();
        assertNotNull(startedIntent(a, CallRecordsActivity.class));
        view.findViewById(R.id.llAppointmentRecord).performClick();
        assertNotNull(startedIntent(a, AppointmentRecordsActivity.class));

        // Colours are read from resources so the check does not depend on their values: the chosen
        // tab's label is blue, the others black.
        int blue = ContextCompat.getColor(a, R.color.text_blue);
        int black = ContextCompat.getColor(a, R.color.text_black);
        // AppTesting.click waits out ClickUtils.CLICK_INTERVAL before each tab click, so
        // back-to-back switches are not dropped by the guard.
        click(a.findViewById(R.id.rlAppointment));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("AppointmentFragment").isVisible());
        assertFalse(home.isVisible());
        assertEquals(blue, ((TextView) a.findViewById(R.id.tvAppointment)).getCurrentTextColor());
        assertEquals(black, ((TextView) a.findViewById(R.id.tvHome)).getCurrentTextColor());
        click(a.findViewById(R.id.rlMine));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("MineFragment").isVisible());
        click(a.findViewById(R.id.rlHome));
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows that switching back reuses the first HomeFragment instead of adding a
        // new one.
        assertSame(home, a.getSupportFragmentManager().findFragmentByTag("HomeFragment"));
        assertTrue(home.isVisible());
        assertEquals(black, ((TextView) a.findViewById(R.id.tvMine)).getCurrentTextColor());

        // Recreated, as on rotation: the restored tab pages are taken up, so one page shows.
        HomeActivity recreated = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count());
    }

    @Test
    public void appointmentTabListsTheUsersNoticesOrShowsTheEmptyView() {
        Host.backend();
        signIn("13800000001");
        View tab = appointmentTab();
        RecyclerView list = tab.findViewById(R.id.rvList);
        // The list fills asynchronously, so the looper is idled until the adapter has rows.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.flEmpty).getVisibility());
        // RecyclerView creates view holders only after measure and layout, hence the layout before
        // reading row 0.
        AppTesting.layout(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2024-06-03  09:00 - 09:30", text(row, R.id.tvDateTime));
        assertEquals("您预约的视频会见已通过审核，请按时上线。", text(row, R.id.tvMessage));
        assertEquals("预约通知", text(tab, R.id.tvTitle));

        // After signing in as the second user, a freshly built tab shows the empty view and hides
        // the list.
        signIn("13800000002");
        View empty = appointmentTab();
        assertTrue(Host.idleUntil(() -> empty.findViewById(R.id.flEmpty).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, empty.findViewById(R.id.rvList).getVisibility());
    }

    @Test
    public void mineShowsTheUserAndExitEndsTheProcessOnlyOnYes() {
        Host.backend();
        signIn("13800000001");
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(a.findViewById(R.id.rlMine));
        shadowOf(Looper.getMainLooper()).idle();
        View mine = a.getSupportFragmentManager().findFragmentByTag("MineFragment").requireView();
        assertEquals("张三", text(mine, R.id.tvName));
        assertEquals("李四", text(mine, R.id.tvPrisoner));
        assertEquals("13800000001", text(mine, R.id.tvPhone));
        assertEquals("1.0", text(mine, R.id.tvVersion));
        assertEquals("审核通过", text(mine, R.id.tvCertInfo));
        // Toasts are cleared so lastToast can only be the one from the change-phone click.
        ShadowToast.reset();
        mine.findViewById(R.id.tvChangePhoneNum).performClick();
        assertEquals("更换登录手机号", lastToast());

        // The first dialog is answered with the negative button; it must close without ending the
        // process.
        mine.findViewById(R.id.rlExit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());

        mine.findViewById(R.id.rlExit).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // exitStatus starts at -1 so the final check fails if System.exit is never reached.
        int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // The replacement manager allows every permission check so the rest of the run is
        // unaffected, and turns System.exit into a SecurityException that records the status
        // instead of stopping the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        // The exit may come from the click itself or from work it posts to the looper, so both
        // calls sit in the try.
        try {
            ((AlertDialog) again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
            // System.exit(0) reached
        } finally {
            // Restored in finally so later tests get the previous manager back even when the click
            // throws.
            System.setSecurityManager(previous);
        }
        // 0 is the status the yes button passes to System.exit.
        assertEquals(0, exitStatus[0]);
    }

    /**
     * Each call builds a new HomeActivity, so the tab reads whichever user is cached at that
     * moment.
     */
    private static View appointmentTab() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(a.findViewById(R.id.rlAppointment));
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentByTag("AppointmentFragment").requireView();
    }

    /**
     * Shared with RecordsTest; the cast fails if the id does not name a TextView.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

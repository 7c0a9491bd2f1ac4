/*
 * Supplies only the notifications layout to the titled refresh base screen; its onRefresh does
 * nothing.
 */
package com.obrito.sipapp.ui;

import com.obrito.sipapp.R;
import com.obrito.sipapp.base.BaseTitleRefreshActivity;

/**
 * 预约通知
 *
 */

public class AppointmentNotificationsActivity extends BaseTitleRefreshActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appointment_notifications;
    }

    @Override
    public void onRefresh() {
    }

}

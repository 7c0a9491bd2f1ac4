/*
 * Filters repeated clicks by keeping, in a view tag, the time of the last accepted click and
 * rejecting any click that comes too soon after it.
 */
package com.obrito.sipapp.utils;

import android.view.View;

import com.obrito.sipapp.R;

public final class ClickUtils {
    /**
     * 点击间隔
     */
    public static final long CLICK_INTERVAL = 200;
    /**
     * Resource id used as the tag key, so the stamp does not clash with the view's plain tag.
     */
    private static final int TAG_LAST_CLICK_TIME = R.id.tag_last_click_time;

    private ClickUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 下一次点击是否有效
     *
     * @param view 点击的视图
     */
    public static boolean isValid(View view) {
        return isValid(view, CLICK_INTERVAL);
    }

    /**
     * 下一次点击是否有效
     *
     * @param view     点击的视图
     * @param interval 间隔毫秒数
     */
    public static boolean isValid(View view, long interval) {
        if (view == null) {
            return false;
        }
        Object tag = view.getTag(TAG_LAST_CLICK_TIME);
        long curTime = System.currentTimeMillis();
        if (tag instanceof Long) {
            // A rejected click leaves the stamp unchanged. With interval 200 and a last accepted
            // click at 1000, a click at 1150 fails and one at 1200 passes and becomes the new
            // stamp.
            if (curTime - (Long) tag < interval) {
                return false;
            } else {
                view.setTag(TAG_LAST_CLICK_TIME, curTime);
            }
        } else {
            // The first click on a view, or one with no Long stamp, is always accepted.
            view.setTag(TAG_LAST_CLICK_TIME, curTime);
        }
        return true;
    }
}

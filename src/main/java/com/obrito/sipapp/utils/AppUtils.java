/*
 * Reads app package data through the App singleton; getVersionName returns an empty string when
 * the package lookup fails.
 */
package com.obrito.sipapp.utils;

import android.content.pm.PackageInfo;

import com.obrito.sipapp.App;

public final class AppUtils {
    /**
     * 返回包名
     */
    public static String getPackageName() {
        return App.getInstance().getPackageName();
    }

    /**
     * 返回版本名称
     */
    public static String getVersionName() {
        try {
            PackageInfo packageInfo = App.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            // Any lookup failure becomes an empty string, so callers never see an exception.
            return "";
        }
    }
}

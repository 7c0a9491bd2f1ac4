/*
 * Caches a PrisonBean and derives the app API base from its base API URL, storing the result in
 * Constants.BASE_URL and CacheManager.
 */
package com.obrito.sipapp;

import com.obrito.sipapp.bean.PrisonBean;
import com.obrito.sipapp.utils.EmptyUtils;
import com.obrito.sipapp.utils.LogUtils;

public final class SIPHelper {

    public static void saveData(PrisonBean prison) {
        CacheManager.getInstance().savePrison(prison);
        String baseUrl = prison.getBaseApiUrl();
        if (!EmptyUtils.isEmpty(baseUrl) && (baseUrl.startsWith("http://") || baseUrl.startsWith("https://"))) {
            if (!baseUrl.endsWith("/"))
                baseUrl += "/";
            baseUrl += "app/";
            Constants.BASE_URL = baseUrl;
            CacheManager.getInstance().saveBaseUrl(baseUrl);
        } else
            LogUtils.e("wrong base url");

    }

}

/*
 * Process-wide in-memory store: a lazily created singleton around one HashMap that holds the
 * status bar height, the current PrisonBean, the User and the base URL under fixed string keys.
 * Each getter casts the stored object back and returns null, or a fallback height, when the key
 * was never saved. Nothing is persisted, so values live only as long as the process.
 */
package com.obrito.sipapp;

import com.obrito.sipapp.bean.PrisonBean;
import com.obrito.sipapp.bean.User;
import com.obrito.sipapp.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

public final class CacheManager {

    public static final String KEY_STATUS_BAR = "StatusBar";

    public static final String KEY_PRISON = "prison";
    public static final String KEY_USER = "user";
    public static final String KEY_BASE_URL = "baseUrl";

    /**
     * Volatile with the double-checked lock in getInstance, so at most one instance is built and
     * other threads see it fully constructed.
     */
    private volatile static CacheManager instance;
    private Map<String, Object> cache = null;

    private CacheManager() {
        cache = new HashMap<>();
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public void saveStatusBarHeight(int height) {
        cache.put(KEY_STATUS_BAR, height);
    }

    public int getStatusBarHeight() {
        Object obj = cache.get(KEY_STATUS_BAR);
        int height = obj != null ? (int) obj : 0;
        // A missing or non-positive height falls back to 24 dp, converted to pixels by
        // ScreenUtils.dp2px.
        if (height <= 0) {
            height = ScreenUtils.dp2px(24);
        }
        return height;
    }

    public void savePrison(PrisonBean prison) {
        cache.put(KEY_PRISON, prison);
    }

    public PrisonBean getPrison() {
        Object obj = cache.get(KEY_PRISON);
        return obj != null ? (PrisonBean) obj : null;
    }

    public void saveUser(User user) {
        cache.put(KEY_USER, user);
    }

    public User getUser() {
        Object obj = cache.get(KEY_USER);
        return obj != null ? (User) obj : null;
    }

    public void saveBaseUrl(String baseUrl) {
        cache.put(KEY_BASE_URL, baseUrl);
    }

    public String getBaseUrl() {
        Object obj = cache.get(KEY_BASE_URL);
        return obj != null ? (String) obj : null;
    }

}

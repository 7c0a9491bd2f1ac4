/*
 * Holds one OkHttpClient for the whole process, built on the first getInstance with a 15 s connect
 * timeout and 30 s read and write timeouts.
 */
package com.obrito.sipapp.http.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OkHttp管理类：全局共用一个OkHttpClient
 *
 */

public class OkHttpClientManager {

    private static final long CONNECT_TIMEOUT = 15;
    private static final long READ_TIMEOUT = 30;
    private static final long WRITE_TIMEOUT = 30;

    private static volatile OkHttpClientManager instance;
    private final OkHttpClient okHttpClient;

    private OkHttpClientManager() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpClientManager getInstance() {
        // Double-checked locking. The volatile field lets this unlocked check see a fully built
        // instance, and the second check under the lock stops two threads that both saw null from
        // each building a client.
        if (instance == null) {
            synchronized (OkHttpClientManager.class) {
                if (instance == null) {
                    instance = new OkHttpClientManager();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}

/*
 * Lazily built singleton that caches one Retrofit instance per base URL string. getRetrofit looks
 * the URL up in the map and builds a missing entry through createRetrofit. Each instance uses a
 * Gson converter, the RxJava2 call adapter and the client from OkHttpClientManager.
 */
package com.obrito.sipapp.http.retrofit;

import com.obrito.sipapp.http.okhttp.OkHttpClientManager;

import java.util.HashMap;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit管理类
 * Retrofit不能加缓存,只需加上Okhttp即可(注解也只能在接口上加)
 * RetrofitManager仅提供对Retrofit的封装
 *
 */

public class RetrofitManager {

    /**
     * Volatile so the double-checked locking in getInstance cannot hand another thread a partly
     * built instance.
     */
    private static volatile RetrofitManager instance;
    private HashMap<String, Retrofit> retrofitMap;

    private RetrofitManager() {
        init();
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    private void init() {
        // Called only from the constructor, where the map is still null, so this creates it.
        if (retrofitMap == null) {
            retrofitMap = new HashMap<>();
        } else {
            retrofitMap.clear();
        }
    }

    /**
     * 创建Retrofit对象
     * @param url 服务器地址
     * @return Retrofit实例
     */
    private synchronized Retrofit createRetrofit(String url) {
        return createRetrofit(url, OkHttpClientManager.getInstance().getOkHttpClient());
    }

    /**
     * 创建Retrofit对象
     * @param url 服务器地址
     * @return Retrofit实例
     */
    private synchronized Retrofit createRetrofit(String url, OkHttpClient okHttpClient) {
        // Falls back to the shared client when null is passed in.
        if (okHttpClient == null) {
            okHttpClient = OkHttpClientManager.getInstance().getOkHttpClient();
        }
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .baseUrl(url)
                .build();
    }

    /**
     * 根据服务器地址获取Retrofit对象
     * @param url 服务器地址
     * @return Retrofit实例
     */
    public synchronized Retrofit getRetrofit(String url) {
        // Keys are exact strings, so the same host written with and without a trailing slash gets
        // two separate Retrofit instances; the method is synchronized, so two threads asking for
        // one URL cannot both build it.
        Retrofit retrofit = retrofitMap.get(url);
        if (retrofit == null) {
            retrofit = createRetrofit(url);
        }
        retrofitMap.put(url, retrofit);
        return retrofit;
    }

}

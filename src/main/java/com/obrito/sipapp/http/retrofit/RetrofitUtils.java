package com.obrito.sipapp.http.retrofit;

import com.obrito.sipapp.Constants;

import retrofit2.Retrofit;

/**
 * Retrofit封装
 *
 */

public class RetrofitUtils {

    /**
     * 获取Api，默认使用基本服务器地址
     *
     * @param service 接口类
     * @param <T>     接口类型
     * @return 接口类
     */
    public static <T> T createApi(Class<T> service) {
        // Uses Constants.BASE_URL and passes isEncrypt as false.
        return createApi(service, Constants.BASE_URL, false);
    }

    /**
     * 获取Api，通过指定的服务器地址
     *
     * @param service 接口类
     * @param <T>     接口类型
     * @param url     服务器地址
     * @return 接口类
     */
    public static <T> T createApi(Class<T> service, String url) {
        return createApi(service, url, false);
    }

    /**
     * 获取Api，通过指定的服务器地址
     *
     * @param service   接口类
     * @param <T>       接口类型
     * @param url       服务器地址
     * @param isEncrypt 保留参数，当前未使用
     * @return 接口类
     */
    public static <T> T createApi(Class<T> service, String url, boolean isEncrypt) {
        // isEncrypt has no effect on the result. The Retrofit instance comes from the per-URL
        // cache, but create builds a new proxy on every call.
        Retrofit retrofit = RetrofitManager.getInstance().getRetrofit(url);
        return retrofit.create(service);
    }

}

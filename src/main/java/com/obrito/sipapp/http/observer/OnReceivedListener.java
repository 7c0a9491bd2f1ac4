package com.obrito.sipapp.http.observer;

/**
 * 请求结果回调
 *
 */

public interface OnReceivedListener<T> {

    /**
     * 请求成功
     */
    void onSuccess(T data);

    /**
     * 请求失败
     */
    void onFailure(int code, String message);

}

package com.obrito.sipapp.http.bean;

/**
 * 响应结果体规范
 *
 */

public interface IResponse {
    /**
     * 是否成功
     */
    boolean isSuccess();

    /**
     * 是否是业务错误
     */
    boolean isBizError();

    /**
     * 是否是授权错误
     */
    boolean isAuthError();

    /**
     * 是否是空包
     */
    boolean isNull();

    /**
     * 错误码
     */
    int getStatusCode();

    /**
     * 错误消息
     */
    String getStatusMsg();
}

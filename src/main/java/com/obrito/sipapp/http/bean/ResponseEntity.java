/*
 * Sorts a reply's code into three disjoint outcomes: 200 is success, 401 is an auth error and
 * every other code is a business error.
 */
package com.obrito.sipapp.http.bean;

/**
 * 响应结果体 {"code":200,"msg":"...","data":...}
 *
 */

public class ResponseEntity<T> implements IResponse {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_AUTH_ERROR = 401;

    private int code;
    private String msg;
    private T data;

    @Override
    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    @Override
    public boolean isBizError() {
        return !isSuccess() && !isAuthError();
    }

    @Override
    public boolean isAuthError() {
        return code == CODE_AUTH_ERROR;
    }

    /**
     * Looks only at data, so a reply with code 200 and no payload still counts as isSuccess.
     */
    @Override
    public boolean isNull() {
        return data == null;
    }

    @Override
    public int getStatusCode() {
        return code;
    }

    @Override
    public String getStatusMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}

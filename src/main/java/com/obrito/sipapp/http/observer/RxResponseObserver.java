package com.obrito.sipapp.http.observer;

import android.content.Context;

import com.obrito.sipapp.http.bean.ResponseEntity;
import com.obrito.sipapp.utils.LogUtils;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * Turns each answer into onSuccess(data) when its code is 200, otherwise into
 * onFailure(code, msg); a network or parse error gives onFailure(-1, "网络错误：...").
 */
public abstract class RxResponseObserver<T> implements Observer<ResponseEntity<T>>, OnReceivedListener<T> {

    public static final int CODE_NETWORK_ERROR = -1;

    /**
     * The context of the screen that asks; the callbacks reach it through their own fields.
     */
    public RxResponseObserver(Context context) {
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onNext(@NonNull ResponseEntity<T> response) {
        if (response.isSuccess()) {
            onSuccess(response.getData());
        } else {
            LogUtils.e("request failed: " + response.getStatusCode() + " " + response.getStatusMsg());
            onFailure(response.getStatusCode(), response.getStatusMsg());
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        LogUtils.e("request error: " + e);
        onFailure(CODE_NETWORK_ERROR, "网络错误：" + e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}

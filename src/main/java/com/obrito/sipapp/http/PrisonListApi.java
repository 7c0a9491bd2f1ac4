package com.obrito.sipapp.http;

import com.obrito.sipapp.bean.PrisonList;
import com.obrito.sipapp.http.bean.ResponseEntity;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 监狱列表Api
 *
 */

public interface PrisonListApi {

    /**
     * 获取获取监狱列表
     * @param body RequestBody
     * @return PrisonList
     */
    @POST("school/select")
    Observable<ResponseEntity<PrisonList>> getPrisonList(@Body RequestBody body);

}

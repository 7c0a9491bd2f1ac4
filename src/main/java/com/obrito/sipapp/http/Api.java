package com.obrito.sipapp.http;

import com.obrito.sipapp.bean.CallRecord;
import com.obrito.sipapp.bean.ChargeRecord;
import com.obrito.sipapp.bean.MsgRecord;
import com.obrito.sipapp.bean.User;
import com.obrito.sipapp.http.bean.ResponseEntity;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Api
 *
 */

public interface Api {

    /**
     * 获取短信验证码
     * @param phone 手机号码
     * @return ResponseBean
     */
    @GET("msg/send")
    Observable<ResponseEntity<String>> getCode(@Query("phone") String phone);

    /**
     * 验证短信验证码
     * @param phone 手机号码
     * @param code 验证码
     * @return ResponseBean
     */
    @GET("msg/verifyMsg")
    Observable<ResponseEntity<String>> verifyMsg(@Query("phone") String phone,
                                                 @Query("code") String code);

    /**
     * 注册
     * @param body RequestBody
     * @return ResponseBean
     */
    @POST("register")
    Observable<ResponseEntity<String>> register(@Body RequestBody body);

    /**
     * 登录
     * @param body RequestBody
     * @return UserBean
     */
    @POST("login")
    Observable<ResponseEntity<User>> login(@Body RequestBody body);

    /**
     * 学生短信记录
     * @param body RequestBody
     * @return List<MsgRecord>
     */
    @POST("msg/record")
    Observable<ResponseEntity<List<MsgRecord>>> getMsgRecord(@Body RequestBody body);

    /**
     * 学生通话记录
     * @param body RequestBody
     * @return List<CallRecord>
     */
    @POST("call/record")
    Observable<ResponseEntity<List<CallRecord>>> getCallRecord(@Body RequestBody body);

    /**
     * 学生充值记录
     * @param body RequestBody
     * @return List<ChargeRecord>
     */
    @POST("recharge/record")
    Observable<ResponseEntity<List<ChargeRecord>>> getChargeRecord(@Body RequestBody body);

    /**
     * 删除照片
     * @param body RequestBody 文件名
     * @return 反馈消息
     */
    @POST("file/delete")
    Observable<ResponseEntity<String>> deleteImage(@Body RequestBody body);

    /**
     * 上传照片
     * @param file MultipartBody.Part
     * @return ResponseEntity<String> 文件名
     */
    @Multipart
    @POST("file/upload")
    Observable<ResponseEntity<String>> uploadImage(@Part MultipartBody.Part file);

}

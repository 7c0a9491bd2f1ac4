package com.obrito.sipapp.http.retrofit;

import com.google.gson.Gson;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 请求体工具
 *
 */

public class RxUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");

    /**
     * The map as a JSON body.
     */
    public static RequestBody createBody(Map<String, Object> map) {
        return RequestBody.create(JSON, new Gson().toJson(map));
    }

    /**
     * The file as the multipart part "file", under its own name.
     */
    public static MultipartBody.Part createFileBody(File file) {
        RequestBody body = RequestBody.create(FILE, file);
        return MultipartBody.Part.createFormData("file", file.getName(), body);
    }

}

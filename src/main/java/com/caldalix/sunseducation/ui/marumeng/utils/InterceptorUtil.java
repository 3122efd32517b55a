package com.caldalix.sunseducation.ui.marumeng.utils;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求拦截器
 */
public class InterceptorUtil {
    public static final String TAG = "InterceptorUtil";

    /**
     * 日志拦截器: 打印请求地址与返回内容
     */
    public static Interceptor LogInterceptor() {
        return chain -> {
            Request request = chain.request();
            Log.d(TAG, request.method() + " " + request.url());
            Response response = chain.proceed(request);
            Log.d(TAG, response.code() + " " + response.peekBody(64 * 1024).string());
            return response;
        };
    }
}

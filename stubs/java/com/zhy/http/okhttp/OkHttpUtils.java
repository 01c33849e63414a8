// Stand-in for hongyang's okhttputils library (com.zhy.http.okhttp.OkHttpUtils): hands requests on to OkHttp 3.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpUtils mInstance;
    private OkHttpClient mOkHttpClient;

    private OkHttpUtils(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    /**
     * Each call here replaces the shared instance and its client, whereas okhttputils' initClient
     * keeps the first instance and ignores any later client.
     */
    public static void initClient(OkHttpClient okHttpClient) {
        mInstance = new OkHttpUtils(okHttpClient);
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            initClient(new OkHttpClient());
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    // 回调统一投递到主线程
    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    // 取消排队中和执行中的同tag请求
    public void cancelTag(Object tag) {
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}

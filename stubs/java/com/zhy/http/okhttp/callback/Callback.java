// Stand-in for okhttputils' Callback (com.zhy.http.okhttp.callback): converts the response, then answers on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    // 下载进度，主线程回调
    public void inProgress(float progress, long total, int id) {
    }

    // 在子线程中把响应转换为结果
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}

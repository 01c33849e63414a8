/*
 * Static helpers that turn a URL, an optional parameter map and an optional tag into an
 * asynchronous OkHttpUtils request, whose result goes to the given callback. get puts the map in
 * the query string, while post serialises the map into a JSON body with Gson.
 */
package com.ke.multimeterke.http;

import com.google.gson.Gson;
import com.ke.multimeterke.util.CommonFunc;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.MediaType;

/**控制api提交
 * */
public class CustomHttpClient {



    // 网络get请求
    public static void get(String url, Map<String, String> paramMap,
                           Object tag, Callback callBack) {
        // An empty URL returns silently, so the callback is never invoked and the caller gets
        // neither a response nor an error.
        if (CommonFunc.isEmpty(url)) {
            return;
        }

        GetBuilder builder = OkHttpUtils.get();
        builder.url(url);

        if (tag != null) {
            builder.tag(tag);
        }

        if (paramMap != null) {
            builder.params(paramMap);
        }

        RequestCall getCall = builder.build();
        getCall.execute(callBack);

    }

    // 网络post请求
    public static void post(String url, final Map<String, String> paramMap,
                            Object tag, Callback callBack) {

        if (CommonFunc.isEmpty(url)) {
            return;
        }

        PostStringBuilder builder = OkHttpUtils.postString();
        builder.url(url);

        if (tag != null) {
            builder.tag(tag);
        }

        if (paramMap != null) {

            builder.mediaType(MediaType.parse("application/json; charset=utf-8"));

            // For example, a map with key a and value 1 becomes the body {"a":"1"}.
            String jsonString = new Gson().toJson(paramMap);

            builder.content(jsonString);
        }

        RequestCall postCall = builder.build();
        postCall.execute(callBack);

    }

}

// Stand-in for okhttputils' PostStringBuilder (com.zhy.http.okhttp.builder): a POST of a string body.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder {

    private String url;
    private Object tag;
    private MediaType mediaType = MediaType.get("text/plain;charset=utf-8");
    /**
     * Starts empty, so a build without content posts an empty body; okhttputils' PostStringRequest
     * rejects a null content with an exception instead.
     */
    private String content = "";

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestCall build() {
        Request request = new Request.Builder().url(url).tag(tag)
                .post(RequestBody.create(mediaType, content)).build();
        return new RequestCall(request);
    }
}

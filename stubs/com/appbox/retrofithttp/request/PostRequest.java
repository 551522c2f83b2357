// Stand-in for the appbox HTTP wrapper's PostRequest (the library is not served).
package com.appbox.retrofithttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A POST: a form of the params, unless requestBody or upJson gave the body. */
public class PostRequest extends BaseRequest<PostRequest> {

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private RequestBody requestBody;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public PostRequest upJson(String json) {
        this.requestBody = RequestBody.create(JSON, json == null ? "" : json);
        return this;
    }

    @Override
    protected Request.Builder buildRequest(String resolvedUrl) {
        RequestBody body = requestBody;
        if (body == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        }
        return new Request.Builder().url(resolvedUrl.trim()).post(body);
    }
}

// Stand-in for the appbox HTTP wrapper's GetRequest (the library is not served).
package com.appbox.retrofithttp.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** A GET: the params go into the query. */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder buildRequest(String resolvedUrl) {
        HttpUrl httpUrl = HttpUrl.get(resolvedUrl.trim());
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return new Request.Builder().url(builder.build()).get();
    }
}

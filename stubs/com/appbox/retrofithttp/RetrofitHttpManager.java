// Stand-in for the appbox HTTP wrapper's RetrofitHttpManager (the library is not served): builds
// requests that run through OkHttp.
package com.appbox.retrofithttp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appbox.retrofithttp.request.GetRequest;
import com.appbox.retrofithttp.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class RetrofitHttpManager {

    /**
     * System property with a base URL (e.g. http://127.0.0.1:8765). When set, every request keeps
     * its path and query and takes the scheme, host and port of this URL: all the hosts the app
     * names are one backend.
     */
    public static final String BACKEND_URL_PROPERTY = "backend.url";

    private static volatile OkHttpClient client;
    private static volatile Handler mainHandler;

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /** The URL a request goes to once the backend.url setting is applied. */
    public static String resolveUrl(String url) {
        String base = System.getProperty(BACKEND_URL_PROPERTY);
        if (TextUtils.isEmpty(base) || url == null) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(url.trim());
        HttpUrl backend = HttpUrl.parse(base.trim());
        if (target == null || backend == null) {
            return url;
        }
        return target.newBuilder()
                .scheme(backend.scheme())
                .host(backend.host())
                .port(backend.port())
                .build()
                .toString();
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (RetrofitHttpManager.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }

    public static void runOnMainThread(Runnable runnable) {
        if (mainHandler == null) {
            synchronized (RetrofitHttpManager.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }
}

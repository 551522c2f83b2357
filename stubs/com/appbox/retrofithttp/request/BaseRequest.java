// Stand-in for the appbox HTTP wrapper's request base (the library is not served): params, cache
// settings and execution through OkHttp.
package com.appbox.retrofithttp.request;

import com.appbox.retrofithttp.CookieUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.model.CacheMode;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.disposables.Disposable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Subclasses supply only buildRequest, and execute drives everything else. It resolves the URL
 * through RetrofitHttpManager, adds the Cookie header from CookieUtils, and enqueues the OkHttp
 * call. Every outcome is posted to the main thread, and nothing is delivered once the returned
 * handle is disposed. With CACHEANDREMOTEDISTINCT and a key, the network body is dropped when it
 * equals the stored one. A new body is stored only when its JSON "code" is 1, so error replies are
 * still delivered but never replace the cache. A build failure reaches onError as NETWORK_ERROR
 * without any call being made.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private CacheMode cacheMode;
    private String cacheKey;

    protected BaseRequest(String url) {
        this.url = url;
    }

    /** Adds request parameters (sent as form fields for POST, as the query for GET). */
    public R params(Map<String, ?> map) {
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                if (e.getKey() != null) {
                    params.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
                }
            }
        }
        return (R) this;
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /** Builds the request for the resolved URL; the Cookie header is added afterwards. */
    protected abstract Request.Builder buildRequest(String resolvedUrl);

    /**
     * Runs the request on OkHttp's threads. The raw body reaches callback.onSuccess on the main
     * thread whatever its "code"; failures reach onError. With CACHEANDREMOTEDISTINCT and a cache
     * key, a stored body is delivered first and the network body follows only when it differs.
     */
    public <T> Disposable execute(final SimpleCallBack<T> callback) {
        final RequestHandle handle = new RequestHandle();
        final Call call;
        try {
            Request.Builder builder = buildRequest(RetrofitHttpManager.resolveUrl(url));
            String cookie = CookieUtils.cookieHeader();
            if (cookie != null) {
                builder.header("Cookie", cookie);
            }
            call = RetrofitHttpManager.getClient().newCall(builder.build());
        } catch (RuntimeException e) {
            deliverError(handle, callback, new ApiException(ApiException.NETWORK_ERROR, "bad request: " + url, e));
            return handle;
        }
        handle.call = call;

        final String key = cacheMode == CacheMode.CACHEANDREMOTEDISTINCT ? cacheKey : null;
        final String cached = key == null ? null : ResponseCache.get(key);
        if (cached != null) {
            deliverSuccess(handle, callback, cached);
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(handle, callback, new ApiException(ApiException.NETWORK_ERROR, e.getMessage(), e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                String body;
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    deliverError(handle, callback, new ApiException(ApiException.NETWORK_ERROR, e.getMessage(), e));
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    String message = response.message();
                    deliverError(handle, callback, new ApiException(response.code(),
                            message == null || message.isEmpty() ? "HTTP " + response.code() : message));
                    return;
                }
                if (key != null) {
                    if (body.equals(cached)) {
                        return;
                    }
                    if (isSuccessCode(body)) {
                        ResponseCache.put(key, body);
                    }
                }
                deliverSuccess(handle, callback, body);
            }
        });
        return handle;
    }

    private static boolean isSuccessCode(String body) {
        try {
            return new JSONObject(body).optInt("code", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    private static <T> void deliverSuccess(final RequestHandle handle, final SimpleCallBack<T> callback, final String body) {
        RetrofitHttpManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!handle.isDisposed() && callback != null) {
                    callback.onSuccess((T) body);
                }
            }
        });
    }

    private static void deliverError(final RequestHandle handle, final SimpleCallBack<?> callback, final ApiException e) {
        RetrofitHttpManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!handle.isDisposed() && callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    private static class RequestHandle implements Disposable {
        private final AtomicBoolean disposed = new AtomicBoolean(false);
        volatile Call call;

        @Override
        public void dispose() {
            if (disposed.compareAndSet(false, true)) {
                Call c = call;
                if (c != null) {
                    c.cancel();
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed.get();
        }
    }
}

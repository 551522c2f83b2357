// Stand-in for the appbox HTTP wrapper's SimpleCallBack (the library is not served).
package com.appbox.retrofithttp.callback;

import com.appbox.retrofithttp.exception.ApiException;

/**
 * Receives one request's outcome on the main thread: the raw response body (a String) whatever
 * its "code" field says, or the network/HTTP failure.
 */
public abstract class SimpleCallBack<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(ApiException e);
}

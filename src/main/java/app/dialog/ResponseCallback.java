/*
 * Base for request callbacks: on success it parses the body's data object and logs one optional
 * field, and errors do nothing.
 */
package app.dialog;

import android.text.TextUtils;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import org.json.JSONObject;

@SuppressWarnings("unused")
public abstract class ResponseCallback<T> extends SimpleCallBack<T> {
    @Override
    public void onSuccess(T t) {
        try {
            // A body without a data object throws here and is only logged.
            JSONObject data = new JSONObject(t.toString()).getJSONObject("data");
            if (data != null) {
                String tongdunInfo = data.optString("tongdun_info");
                Logger.debug("devtag", "tongdun_info=" + tongdunInfo);
                TextUtils.isEmpty(tongdunInfo);
            }
        } catch (Exception e) {
            Logger.debug("devtag", "BaseSimpleCallBack error:" + e.getMessage());
        }
    }

    @Override
    public void onError(ApiException e) {

    }
}

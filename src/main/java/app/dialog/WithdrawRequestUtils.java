package app.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.calbeto.wzking.home.me.withdraw.WxWithdrawActivity;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.message.FragmentRefreshMessageEvent;
import com.lannevel.box.message.PersonRefreshMessageEvent;
import com.lannevel.box.message.TaskRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Withdrawal requests: cash to WeChat and the novice fragment cash-out. Both send amounts as
 * strings with two decimals and treat only code 1 as success.
 */
public class WithdrawRequestUtils {

    private static final String TAG = "WithdrawRequestUtils";
    public static final String WITHDRAW_WEIXIN_URL = "https://api.example/withdraw/weixin";
    public static final String WITHDRAW_FRAGMENT_URL = "https://api.example/fragment/withdraw_fragment";

    /**
     * An empty extractType falls back to the login token, where the callers leave the extract type
     * before they withdraw. fields holds what the withdrawal form collected (null without a form).
     * Success refreshes the account, the task and the my pages and closes the form.
     */
    public static void withdrawToWeixin(final Activity activity, double amount, String txType, String extractType, Map<String, String> fields) {
        if (TextUtils.isEmpty(extractType)) {
            extractType = AccountManager.getInstance().getLoginToken();
        }
        JSONObject body = new JSONObject();
        try {
            body.put("amount", String.format("%.2f", amount));
            body.put("tx_type", txType == null ? "" : txType);
            body.put("extract_type", extractType == null ? "" : extractType);
            if (fields != null) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    body.put(field.getKey(), field.getValue());
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        post(WITHDRAW_WEIXIN_URL, body, new ResultListener() {
            @Override
            public void onResult(boolean success, String message) {
                if (!success) {
                    return;
                }
                AccountManager.getInstance().refreshUserInfo();
                EventBus.getDefault().post(new TaskRefreshMessageEvent());
                EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
                if (activity instanceof WxWithdrawActivity && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Cashes out a completed novice fragment item. Success refreshes the account and the
     * fragment lists.
     */
    public static void withdrawFragment(Activity activity, double amount, String extractType) {
        JSONObject body = new JSONObject();
        try {
            body.put("amount", String.format("%.2f", amount));
            body.put("extract_type", extractType == null ? "" : extractType);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        post(WITHDRAW_FRAGMENT_URL, body, new ResultListener() {
            @Override
            public void onResult(boolean success, String message) {
                if (!success) {
                    return;
                }
                AccountManager.getInstance().refreshUserInfo();
                EventBus.getDefault().post(new FragmentRefreshMessageEvent(1));
            }
        });
    }

    private interface ResultListener {
        void onResult(boolean success, String message);
    }

    /**
     * Shows the server's message (or a default one) for every answer, then reports whether the
     * code was 1.
     */
    private static void post(String url, JSONObject body, final ResultListener listener) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body.toString());
        RetrofitHttpManager.post(url).requestBody(requestBody).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                Logger.debug(TAG, url + " " + response);
                boolean success = false;
                String message = "";
                try {
                    JSONObject json = new JSONObject(response);
                    success = json.optInt("code") == 1;
                    message = json.optString("message");
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
                if (TextUtils.isEmpty(message)) {
                    message = success ? "提现申请已提交" : "提现失败，请稍后再试";
                }
                ToastUtils.showToast(BaseApplication.getContext(), message, Toast.LENGTH_LONG);
                listener.onResult(success, message);
            }

            @Override
            public void onError(ApiException e) {
                Logger.debug(TAG, url + " onError " + e.getMessage());
                ToastUtils.showToast(BaseApplication.getContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                listener.onResult(false, e.getMessage());
            }
        });
    }
}

package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.x5Webview.X5WebViewActivity;

/**
 * Opens customer service. The customer-service SDK is not available, so this stands in for it:
 * it opens the help-centre page from the server config with the app key and user id, and only
 * logs when there is no page or no context to open it from.
 */
public class CustomerServiceLauncher {

    private static final String TAG = "CustomerServiceLauncher";

    /** Key of the app's customer-service account. */
    public static final String APP_KEY = "wzking_kefu";

    public static void openCustomerService(String appKey) {
        String url = AppConfig.helpCenterUrl;
        Context context = ActivityHolder.getInstance().getActivity();
        if (context == null) {
            context = BaseApplication.getContext();
        }
        if (TextUtils.isEmpty(url) || context == null) {
            Logger.debug(TAG, "customer service " + appKey + " has no page to open");
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        String page = Uri.parse(url).buildUpon()
                .appendQueryParameter("app_key", appKey)
                .appendQueryParameter("user_id", userId == null ? "" : userId)
                .build().toString();
        Logger.debug(TAG, "open " + page);
        final boolean fromActivity = context instanceof android.app.Activity;
        X5WebViewActivity.startWebViewActivity(context, page, new X5WebViewActivity.IntentConfigurer() {
            @Override
            public void configure(Intent intent) {
                intent.putExtra("title", "在线客服");
                if (!fromActivity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        });
    }
}

package com.lannevel.box.x5Webview;

import android.content.Context;
import android.content.Intent;

/**
 * The download task page, opened from the make-money screen's first task type.
 */
public class X5WebViewDLActivity extends X5WebViewActivity {

    public static void startWebViewActivity(Context context, String url, IntentConfigurer configurer) {
        Intent intent = new Intent(context, X5WebViewDLActivity.class);
        intent.putExtra("url", url);
        if (configurer != null) {
            configurer.configure(intent);
        }
        context.startActivity(intent);
    }
}

package com.lannevel.box.x5Webview;

import android.content.Context;
import android.content.Intent;

/**
 * The invite and share page, opened from the home screen's share view and its guide.
 */
public class X5WebViewShareActivity extends X5WebViewActivity {

    public static void startWebViewActivity(Context context, String url, IntentConfigurer configurer) {
        Intent intent = new Intent(context, X5WebViewShareActivity.class);
        intent.putExtra("url", url);
        if (configurer != null) {
            configurer.configure(intent);
        }
        context.startActivity(intent);
    }
}

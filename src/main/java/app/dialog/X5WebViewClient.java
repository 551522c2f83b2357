package app.dialog;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * WebViewClient of the app's web pages: keeps the cookies a page sets once it has loaded.
 */
public class X5WebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            CookieManager.getInstance().flush();
        } catch (Exception e) {
            Logger.error("X5WebViewClient", e);
        }
    }
}

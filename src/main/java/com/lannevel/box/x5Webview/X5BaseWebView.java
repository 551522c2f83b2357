package com.lannevel.box.x5Webview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 web view that keeps the page's pending file chooser until a file is picked or the choice is
 * cancelled.
 */
public class X5BaseWebView extends WebView {

    /** Set by onShowFileChooser; answered once by onFileChosen or cancelFileChooser. */
    public ValueCallback<Uri[]> filePathCallback;

    public X5BaseWebView(Context context) {
        super(context);
    }

    public X5BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onFileChosen(Uri uri) {
        if (uri == null) {
            cancelFileChooser();
            return;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[]{uri});
            filePathCallback = null;
        }
    }

    public void cancelFileChooser() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }
}

/*
 * Hosts a full-size X5 web view, created in code inside the layout's frame, with a progress bar
 * that follows page loading. The URL is resolved once each time the view is created. A local
 * broadcast receiver is registered in onCreateView and unregistered in onDestroyView, which also
 * detaches and destroys the web view, so these two steps must stay paired.
 */
package com.calbeto.wzking.home.joy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.AppConfig;

import com.appbox.baseutils.GlobalConfig;
import com.calbeto.wzking.R;
import com.lannevel.box.fragment.BaseFragment;
import com.lannevel.box.x5Webview.X5BaseWebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The H5 tab: shows the page at its "url" argument in the X5 web view. Without the argument it
 * falls back to AppConfig.h5PageUrl, the page the default tab list gives this tab, and without
 * that to the main-index page for this version. The page is reloaded when a scratch card round
 * sends "update_home".
 */
public class CardMainFragment extends BaseFragment {

    private X5BaseWebView webView;
    private ProgressBar progressBar;
    private String url;

    /**
     * Created once per fragment, so the same instance is registered and unregistered with each
     * view; the null check covers the time after onDestroyView has cleared webView.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (webView != null) {
                webView.reload();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_card_main, container, false);
        progressBar = rootView.findViewById(R.id.view_card_main_progress);
        FrameLayout webParent = rootView.findViewById(R.id.view_card_main_web);
        // Built in code with the activity as context, which is attached while the view is being
        // created.
        webView = new X5BaseWebView(getActivity(), null);
        webParent.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the page's scripts and storage; wide
        // viewport with overview mode fits a wide page to the tab's width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links open inside the tab.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Hides at 100 and shows again when a reload starts progress below 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        Bundle arguments = getArguments();
        // A missing bundle, a missing key and an empty string all count as no URL, through
        // TextUtils.isEmpty.
        url = arguments != null ? arguments.getString("url") : null;
        if (TextUtils.isEmpty(url)) {
            url = AppConfig.h5PageUrl;
        }
        if (TextUtils.isEmpty(url)) {
            // The version name is added to the end of the prefix as it is, with no separator added
            // here.
            url = AppConfig.mainIndexUrlPrefix + GlobalConfig.getInstance().getVersionName();
        }
        webView.loadUrl(url);

        // Registered through the inflater's context and unregistered through requireContext; both
        // reach the same application-wide LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(inflater.getContext()).registerReceiver(updateReceiver, new IntentFilter("update_home"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(updateReceiver);
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}

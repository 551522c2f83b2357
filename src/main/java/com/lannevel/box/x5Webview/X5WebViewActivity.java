/*
 * Hosts one web page in an X5BaseWebView, taking the target URL from the launching intent and
 * display options from intent extras and from the URL's query or fragment parameters. onCreate
 * first calls loadIntentData to fill the fields, then builds the views, installs the page clients
 * and the JsBridge, applies web settings and loads the URL either at once or through
 * delayedLoadHandler. The bridge's flags decide whether back presses walk the web history, whether
 * lifecycle events reach the page as window.onResume/onPause and whether user-info broadcasts are
 * relayed. File chooser requests from the page go through a bottom dialog, a permission request
 * and a camera or gallery activity, and the result or a cancel is handed back to the web view.
 */
package com.lannevel.box.x5Webview;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.BitmapFileSaver;
import com.gyf.immersionbar.ImmersionBar;
import app.dialog.AppConfig;
import app.dialog.DialogHelper;
import app.dialog.JsBridge;
import app.dialog.WebViewContract;
import app.dialog.ClickThrottle;
import app.dialog.PermissionRequest;
import app.dialog.ForegroundChecker;
import app.dialog.PermissionDenied;
import app.dialog.PermissionGranted;
import app.dialog.PermissionFailed;
import app.dialog.X5WebViewClient;
import app.dialog.Logger;
import app.dialog.StringUtils;
import app.dialog.UrlParamParser;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.calbeto.wzking.home.HomeActivity;
import com.lannevel.adx.sdk.ad.AdxHelper;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.box.R;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * @ClassName: X5WebViewActivity
 * @Description: WebView容器
 */
public class X5WebViewActivity extends AppBoxBaseActivity implements WebViewContract {
    /**
     * Created in onCreate and null before it; handlers and click listeners check it for null
     * because they can run around creation or teardown.
     */
    protected X5BaseWebView webView;
    /**
     * Created in onCreate before any load; its webBackEnabled, lifecycleEventsEnabled and
     * userInfoListenerEnabled flags steer back handling, lifecycle forwarding and broadcast
     * relaying.
     */
    protected JsBridge jsBridge;
    private ProgressBar progressBar = null;//网页进度条
    private TextView titleView;
    /**
     * Taken from the "url" extra in loadIntentData and replaced on onNewIntent; delayedLoadHandler
     * reads it when its message is delivered, not when the message is posted.
     */
    protected String url = null;
    /**
     * Set by openCamera with request code 100 and read back in onActivityResult, because the
     * camera result is found through this stored URI and not through the returned intent.
     */
    private Uri cameraUri;
    /**
     * Comes from the back_page URL parameter and may become null when the URL lacks it;
     * TextUtils.equals in the close button accepts null, and only "1" makes that button go back in
     * history first.
     */
    private String backPage = "0";
    private ViewGroup webViewParent;
    private View tipView;//提示视图

    /**
     * Read from the "from" extra and reported as local_click_from in getPageParams.
     */
    private String fromSource = "";
    /**
     * Read from the "local_click_from" extra, passed to the JsBridge and prefixed to extra info in
     * putExtraInfo.
     */
    private String localClickFrom = "";//点击的入口,比如按钮
    private String title = "";

    private final Handler mainHandler = new Handler();
    /**
     * Set from hide_title: "1" hides the title bar and makes the status bar transparent, and "2"
     * sets showBack instead.
     */
    public boolean hideTitle = false;
    public boolean showBack = false;
    private String updateAccount = "0";

    /**
     * Filled by the background download in loadShareImage and recycled in onDestroy if still live.
     */
    private Bitmap shareBitmap;
    /**
     * When non-empty, shared links become this prefix followed by the URL-encoded page link.
     */
    private String urlPrefix;
    /**
     * Holds a JSON object string from the extra_params URL parameter; getPageParams flattens its
     * keys into the page parameters.
     */
    private String extraParams;
    /**
     * Milliseconds from the "delayTime" extra; a value above 0 defers the first load, and 0 or
     * less loads at once.
     */
    private int delayTime = 0;
    /**
     * From the key_title_color_black extra; when the title bar is shown, true switches to white
     * title text, a different back icon and a plain status bar color.
     */
    private boolean titleColorBlack = false;
    /**
     * 延迟加载网页
     */
    private Handler delayedLoadHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0 ){
                webView.loadUrl(url);
            }
        }
    };
    /**
     * 将进度回调给网页
     */
    public Handler handlerDL = new Handler (new Handler.Callback () {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (webView != null && !X5WebViewActivity.this.isFinishing()) {
                    int position = msg.arg1;
                    int total = msg.arg2;
                    String key = "";
                    if(msg.obj!=null){
                        key = msg.obj.toString();
                    }

                    String javaScriptString = String.format("javascript:onProgress('%s',%d,%d)",key,position,total);
                    Log.i("json", "javaScriptString = "  + javaScriptString);
                    webView.loadUrl(javaScriptString);
                }
            }
            return false;
        }
    });
    /**
     * Non-null only while registered with LocalBroadcastManager, which lets register and
     * unregister skip repeat calls.
     */
    private UserInfoReceiver userInfoReceiver;
    /**
     * -1 means no background: the title text is shown. Any other value is used as a background
     * resource and the text is not set.
     */
    private int titleBg = -1;
    private boolean showRuleIcon = false;

    /**
     * Relays the local refresh-user-info broadcast to the page as window.userInfoChange(), only
     * when the bridge has enabled that listener.
     */
    class UserInfoReceiver extends BroadcastReceiver {
        private UserInfoReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            //刷新用户信息
            if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())) {
                if (jsBridge != null && jsBridge.userInfoListenerEnabled) {
                    //执行JS方法
                    evaluateJs("window.userInfoChange()");
                }
            }
        }
    }

    /**
     * webViewClient
     */
    private X5WebViewClient webViewClient = new X5WebViewClient() {

        //拦截apk下载链接，其他链接记录为最近加载的地址
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL such as app.apk or app.apk?v=2 is intercepted: returning true keeps the web
            // view from loading it. Any other URL is recorded in lastUrl and returns false so the
            // web view loads it itself.
            boolean interceptUrl = (url != null && (url.endsWith(".apk") || url.contains(".apk?")));
            if (!interceptUrl) {
                X5WebViewActivity.this.lastUrl = url;
            }
            return interceptUrl;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            return super.shouldInterceptRequest(view, url);
        }

        /**
         * @Description 网页加载完成时回调该方法
         * @Param [view, url]
         */
        @Override
        public  void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        //证书错误时取消加载
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {

            // Cancelling makes the web view drop the load that hit the certificate error instead
            // of proceeding.
            sslErrorHandler.cancel();

        }
    };

    /**
     * 最近加载的网页地址
     */
    private String lastUrl = "";

    @Override
    public void onCreate(Bundle bundle) {
        // Runs before any view exists so that title, titleBg, showRuleIcon, titleColorBlack and
        // localClickFrom are set when the layout and the bridge are configured below.
        loadIntentData(getIntent());
        Logger.debug("WebViewTag","from=="+fromSource);
        super.onCreate(bundle);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // Build.VERSION.SDK is a string; if parsing throws, the catch leaves the window
            // without the explicit hardware acceleration flag.
            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            // Build.VERSION_CODES.HONEYCOMB为SDK11
            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {

        }

        // When url is null, Uri.parse throws and uri stays null; hasUrlParam then returns false
        // because it catches its own exception.
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e){

        }
        if (hasUrlParam(uri,"hide_navigation")){
            boolean hideNavigation;
            if (url.contains("#")) {
                Uri newUri = Uri.parse(uri.getEncodedFragment());
                if(newUri!=null){
                    hideNavigation = "1".equals(newUri.getQueryParameter("hide_navigation"));
                }
            } else {
                hideNavigation = "1".equals(uri.getQueryParameter("hide_navigation"));
            }
        }


        setContentView(R.layout.layout_x5_webview_activity);
        // Built in code and added to the layout's parent container filling it, so the layout holds
        // only the container and not the web view.
        webView = new X5BaseWebView(this, null);
        webView.setDrawingCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        delayTime = getIntent().getIntExtra("delayTime",0);

        webViewParent = (ViewGroup)findViewById(R.id.web_view_parent);
        webViewParent.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.webview_progressbar_color));
        titleView = (TextView) findViewById(R.id.title);
        // Text and background are exclusive: a given titleBg replaces the text.
        if(titleBg==-1){
            titleView.setText(title);
        }else{
            titleView.setBackgroundResource(titleBg);
        }

        // The rule icon opens the rule page in another instance of this activity, passing
        // icon_rule as titleBg so that page shows the image in place of a title.
        if(showRuleIcon){
            View rule = findViewById(R.id.img_rule);
            rule.setVisibility(View.VISIBLE);
            rule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A repeat tap on the same view within the throttle's window is ignored so
                    // only one rule page opens.
                    if(ClickThrottle.checkDuplicate(v.getId())){
                        return;
                    }
                    startWebViewActivity(X5WebViewActivity.this,AppConfig.ruleUrl, new IntentConfigurer() {
                        @Override
                        public void configure(Intent intent) {
                            intent.putExtra("titleBg",R.drawable.icon_rule);
                        }
                    });
                }
            });
        }

        ImageView webClose = (ImageView) findViewById(R.id.back);
        final View toolbar = findViewById(R.id.title_toot);
        if (webClose != null) {
            webClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With back_page "1" the close button steps back in history whatever the
                    // bridge says; otherwise it goes back only if the bridge enabled web back and
                    // history exists, and finishes in every other case.
                    if (TextUtils.equals("1", backPage) && webView != null && webView.canGoBack()) {
                        webView.goBack();
                        hideTipView();
                    } else {
                        if (jsBridge != null && jsBridge.webBackEnabled) {
                            if(webView!=null && webView.canGoBack()){
                                webView.goBack();
                            }else{
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                }
            });
        }

        // Client and bridge are installed before any loadUrl below, so the first page already sees
        // JSObj once scripts run.
        webView.setWebViewClient(webViewClient);
        // Page scripts reach this bridge as the global object JSObj.
        jsBridge = new JsBridge(this, webView,localClickFrom);
        //将JS与原生(Java)代码绑定在一起
        //参数一：Java对象名, 参数二：Java代码实现的接口
        webView.addJavascriptInterface(jsBridge, "JSObj");



        // WebChromeClient辅助WebView处理Javascript的对话框、网站Title、加载进度等
        webView.setWebChromeClient(new WebChromeClient() {
            // 确认对话框
            @Override
            public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsConfirm(webView, s, s1, jsResult);
            }

            // 网页加载进度
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // 扮演者监听网页加载进度的角色
                super.onProgressChanged(webView, i);
                // The bar is hidden at 100 and nothing here shows it again for later loads.
                progressBar.setProgress(i);
                if (i == 100) { // 加载100%之后，隐藏进度条
                    progressBar.setVisibility(View.GONE);
                }
            }

            // 标题
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }

            /**
             * 网页选择文件时调用
             * @param webView
             * @param valueCallback
             * @param fileChooserParams
             * @return
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                                    FileChooserParams fileChooserParams) {
                //设置后，onActivityResult中收到的回调
                X5WebViewActivity.this.webView.filePathCallback = valueCallback;
                //选择图像的意图
                showOptions();
                // Returning true tells the web view the chooser is handled; the stored
                // filePathCallback is completed later by onFileChosen or cancelFileChooser.
                return true;
            }


        });

        // These settings are applied before the load below, so the first page already runs with
        // JavaScript, DOM storage and the cache paths.
        WebSettings settings = webView.getSettings();
        //设置是否允许WebView使用File协议
        settings.setAllowFileAccess(true);
        //设置布局算法
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //隐藏webview缩放按钮
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        //支持viewport
        settings.setUseWideViewPort(true);
        //禁止多窗口模式
        settings.setSupportMultipleWindows(false);
        //启用应用缓存
        settings.setAppCacheEnabled(true);
        //启用DOM存储
        settings.setDomStorageEnabled(true);
        //支持JS
        settings.setJavaScriptEnabled(true);
        // 支持地理定位
        settings.setGeolocationEnabled(true);
        //缓存大小不设上限
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        //设置缓存内容路径
        settings.setAppCachePath(this.getDir("appcache", 0).getPath());
        //设置数据库路径
        settings.setDatabasePath(this.getDir("databases", 0).getPath());
        // Each storage kind gets its own private app directory from getDir with mode 0.
        settings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        /**
         * 设置缓存模式：默认的缓存使用模式
         */

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // An empty or null URL loads a fixed placeholder string, and the parameter parsing, title
        // styling, floating back button and bridge attach below are then skipped.
        if (TextUtils.isEmpty(url)) {
            webView.loadUrl("------");
        } else {
            // The load is only queued here; onDestroy clears the message if the activity closes
            // first.
            if(delayTime>0){
                delayedLoadHandler.sendEmptyMessageDelayed(0,delayTime);
            }else{
                webView.loadUrl(url);
            }
            // Parsing runs after the load is issued; a URL whose parsing throws keeps whatever
            // values were assigned before the exception. Example: hide_title=2 gives hideTitle
            // false and showBack true.
            try{
                // URLs with '#' are parsed by UrlParamParser on the whole string, matching
                // hasUrlParam and loadIntentData, since getQueryParameter alone would not see
                // parameters placed in the fragment.
                if (url.contains("#")) {
                    HashMap<String, String> map = UrlParamParser.parse(url);
                    backPage = map.get("back_page");
                    updateAccount = map.get("update_account");
                    hideTitle = "1".equals(map.get("hide_title"));
                    showBack = "2".equals(map.get("hide_title"));

                } else{
                    backPage = uri.getQueryParameter("back_page");
                    updateAccount = uri.getQueryParameter("update_account");
                    hideTitle = "1".equals(uri.getQueryParameter("hide_title"));
                    showBack = "2".equals(uri.getQueryParameter("hide_title"));
                }
            }catch (Exception e){

            }

            // Each ImmersionBar init applies its own style; the reviewing-UI block below runs
            // after this one, so its style is the one left in place.
            if (hideTitle) {
                findViewById(R.id.title_bar).setVisibility(View.GONE);
                // 设置页面与状态栏融合
                ImmersionBar.with(this).transparentStatusBar().init();
            }else if(titleColorBlack){
                titleView.setTextColor(getResources().getColor(R.color.colorWhite));
                webClose.setImageResource(R.drawable.exchange_back);
                ImmersionBar.with(this)
                        .statusBarColor(R.color.color_164B6A)
                        .init();
            } else {
                ImmersionBar.with(this)
                        .statusBarColor(R.color.color_164B6A)
                        .statusBarDarkFont(false, 0.2f)
                        .init();
            }

            // Runs after the styles above, so when reviewingUi is 1 its color and dark status bar
            // font take over.
            if(AppConfig.reviewingUi==1){
                ImmersionBar.with(this).statusBarColor(R.color.setting_title_bg).statusBarDarkFont(true, 0.2f).init();
            }

            // The floating back button follows the same rule as goBackOrFinish: web back only when
            // the bridge enables it and history exists, otherwise finish.
            ImageView imgBack = (ImageView) findViewById(R.id.btn_back);
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(jsBridge!=null){
                        if (jsBridge.webBackEnabled) {
                            if(webView!=null && webView.canGoBack()){
                                webView.goBack();
                            }else{
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }else{
                        finish();
                    }
                }
            });
            // showBack makes the floating button the only back control by also hiding the title
            // bar.
            if (!showBack) {
                imgBack.setVisibility(View.GONE);
            } else {
                imgBack.setVisibility(View.VISIBLE);
                findViewById(R.id.title_bar).setVisibility(View.GONE);
            }

            // The bridge is attached only when a URL was given, after the title and back controls
            // are set up.
            jsBridge.attach(this);
        }

        // The cookie sync manager is created before getInstance is called on it.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Lets a caller add extras to the launch intent before it is started, as the rule icon does
     * with titleBg.
     */
    public interface IntentConfigurer {
        void configure(Intent intent);
    }

    public static void startWebViewActivity(Context context, String url) {
        startWebViewActivity(context, url, null);
    }
    public static final String key_title_color_black = "key_title_color_black";
    private static String screenDirectionKey = "screenDirection";
    /**
     * The screenDirection parameter is read from the query or fragment but used only in the debug
     * log; the intent carries the "url" extra plus whatever the configurer adds. A null configurer
     * adds nothing.
     */
    public static void startWebViewActivity(Context context, String url, IntentConfigurer configurer) {
        String TAG = "WebViewTag";

        Logger.debug(TAG,"url="+url);
        Uri uri;
        String screenOri = "";
        try{
            uri = Uri.parse(url);
            if (url.contains("#")) {
                HashMap<String, String> map = UrlParamParser.parse(url);
                screenOri = map.get(screenDirectionKey);
            } else {
                screenOri = uri.getQueryParameter(screenDirectionKey);
            }
        }catch (Exception e){

        }
        Logger.debug(TAG,"screenOri="+screenOri);
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra("url", url);
        if (configurer != null) {
            configurer.configure(intent);
        }
        context.startActivity(intent);
    }
    /**
     * 请求用户协议
     */
    private void requestAgreement() {
        // Posts to the agreement endpoint; a success passes the response body to handleAgreement
        // and errors are ignored.
        RetrofitHttpManager.post("http://agreement.example/agreement_force")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        handleAgreement(s);

                    }

                    public void handleAgreement(String s){

                    }

                    @Override
                    public void onError(ApiException e) {
                    }

                });
    }


    /**
     * The camera button requests permission with code 1 and the album button with code 101; the
     * annotated handlers at the end of the class act on those codes. dismiss is not a cancel, so
     * the cancel listener below fires only when the user backs out or taps outside.
     */
    public void showOptions() {
        final Dialog dialog = new Dialog(this, R.style.BaseDialog);
        dialog.setContentView(R.layout.item_popupwindows);
        TextView btnCamera = (TextView) dialog.findViewById(R.id.item_popupwindows_camera);
        TextView btnPicture = (TextView) dialog.findViewById(R.id.item_popupwindows_Photo);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拍照
                PermissionRequest.with(X5WebViewActivity.this).requestCode(1).permissions(new String[]{Manifest.permission.CAMERA}).request();
                dialog.dismiss();
            }
        });
        btnPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开相册
                PermissionRequest.with(X5WebViewActivity.this).requestCode(101).permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}).request();
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Without this the page's pending file request would stay open after the user
                // closes the dialog.
                webView.cancelFileChooser();
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog.show();
    }

    @Override
    public void onStop () {
        super.onStop();
    }

    /**
     * 相机，相册回调
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String TAG = "WebViewTag";
        Log.d(TAG,"requestCode="+requestCode+"  ");
        // Code 100 matches the camera launch in openCamera and uses the stored cameraUri; the
        // gallery code uses the returned intent's data. A cancelled result of any code cancels the
        // pending chooser.
        if (resultCode== RESULT_OK) {
            if (requestCode==100) {
                if(cameraUri != null){
                    Logger.debug("fileUri 1", cameraUri+"");
                    webView.onFileChosen(cameraUri);
                }else{
                    Toast.makeText(this, "没有获取到图片，请重试！", Toast.LENGTH_SHORT).show();
                }
            }else if (requestCode==BitmapFileSaver.GALLERY_REQUEST_CODE) {
                if(intent!=null){
                    Uri url = intent.getData();
                    Logger.debug("fileUri 2", url+"");
                    webView.onFileChosen(url);
                }
            }

        }else if (resultCode == RESULT_CANCELED){//取消选择
            webView.cancelFileChooser();
        }
    }


    /**
     * 加载intent数据
     * @param intent
     */
    private void loadIntentData(Intent intent) {
        if (intent != null) {
            url = intent.getStringExtra("url");
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception ignored) {
            }

            // extraParams is only assigned when the parameter is present and non-empty; otherwise
            // it keeps its earlier value.
            if (hasUrlParam(uri,"extra_params")){
                if (url.contains("#")) {
                    HashMap<String, String> map = UrlParamParser.parse(url);
                    extraParams = map.get("extra_params");
                } else {
                    extraParams = uri.getQueryParameter("extra_params");
                }
            }

            fromSource = getIntent().getStringExtra("from");
            localClickFrom = getIntent().getStringExtra("local_click_from");
            urlPrefix = getIntent().getStringExtra("url_prefix");
            title = getIntent().getStringExtra("title");
            titleBg = getIntent().getIntExtra("titleBg",-1);
            titleColorBlack = getIntent().getBooleanExtra(key_title_color_black,false);
            showRuleIcon = getIntent().getBooleanExtra("show_rule_icon",false);

            if(!TextUtils.isEmpty(title)){
                if(title.contains("隐私")||title.contains("用户")){
                    SharedPreferencesHelper.getInstance(this).putLong("agreement_time",System.currentTimeMillis());
                    if(HomeActivity.isAdInit){
                        AdxHelper.loadAdConfig(null);
                    }

                }
                requestAgreement();
            }

        }
    }



    /**
     * url参数判断
     */
    private boolean hasUrlParam(Uri uri,String key) {
        // Decides fragment or query parsing from the url field, not from uri. Example: a query b=1
        // with key b gives "1" and true, while b= with an empty value gives false. Any exception,
        // as with a null url, returns false.
        try {
            String result;
            if (url.contains("#")) {
                HashMap<String, String> map = UrlParamParser.parse(url);
                result = map.get(key);
            } else {
                result = uri.getQueryParameter(key);
            }
            Logger.debug("WebViewTag---urlContainerParam","result----"+result);
            return !TextUtils.isEmpty(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    /**
     * super.onBackPressed performs the default back, closing the activity; history is walked only
     * when the bridge enabled web back and the view can go back.
     */
    protected void goBackOrFinish() {
        if(jsBridge!=null){
            if (jsBridge.webBackEnabled) {
                if(webView!=null && webView.canGoBack()){
                    webView.goBack();
                }else{
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Reloads at once with the new url, ignoring delayTime; back_page, hide_title and the
        // title bar are not parsed again.
        loadIntentData(intent);
        hideTipView();
        webView.loadUrl(url);
    }

    public void onDestroy() {
        // The web view is destroyed before the base class teardown, and the pending delayed load
        // is removed afterwards so it cannot run later against the destroyed view.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();

        mainHandler.removeCallbacksAndMessages(null);
        delayedLoadHandler.removeCallbacksAndMessages(null);

        // Recycling only a live bitmap avoids calling recycle twice.
        if(shareBitmap!=null&&!shareBitmap.isRecycled()){
            shareBitmap.recycle();
        }

        unRegisterUserInfoListener();
    }


    /**
     * 获取参数
     * @return
     */
    @Override
    public HashMap<String, String> getPageParams() {
        String TAG="WebViewTag";
        HashMap<String,String> params = new HashMap<>();
        params.put("target_url", url);
        params.put("local_click_from", fromSource);
        Logger.debug(TAG,"getParams  extra_params="+extraParams);
        if(!TextUtils.isEmpty(extraParams)){
            try {
                JSONObject jsObj = new JSONObject(extraParams);
                Iterator<?> it = jsObj.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = jsObj.getString(key);
                    Logger.debug(TAG,"key="+key+"  value="+value);
                    params.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    public void showShareBtn(String newUrl, String shareTitle, String shareCaption, String shareImageUrl) {
        String TAG="WebViewTag---X5Web";
        Logger.debug(TAG,"吊起android方法");
        // With urlPrefix "p?u=" the link "a b" becomes "p?u=a+b", encoded with the platform
        // default charset; the image download starts after the share sheet is opened.
        if(StringUtils.isEmpty(urlPrefix)){
            shareWithParams(newUrl,shareTitle,shareCaption,shareImageUrl);
        }else{
            newUrl = urlPrefix +  URLEncoder.encode(newUrl);
            shareWithParams(newUrl,shareTitle,shareCaption,shareImageUrl);
        }
        Logger.debug("WebViewTag---showShareBtn newUrl", newUrl);
        loadShareImage(shareImageUrl);
    }
    /**
     * 请求分享图片
     *
     * @param shareImageUrl
     */
    private void loadShareImage(final String shareImageUrl) {

        // A new thread does the network read off the main thread; an empty URL does nothing, and a
        // failure is printed and leaves shareBitmap as it was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(shareImageUrl)) {
                        URL url = new URL(shareImageUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        InputStream input = conn.getInputStream();
                        shareBitmap = BitmapFactory.decodeStream(input);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Shares the link, its title and caption through the system share sheet. */
    private void shareWithParams(String url, String shareTitle, String shareCaption, String shareImageUrl) {
        // With an empty caption the text is just the link; with caption Hi it is Hi, a newline,
        // then the link.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, shareTitle)
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(shareCaption) ? url : shareCaption + "\n" + url);
        startActivity(Intent.createChooser(send, shareTitle));
    }

    /**
     * 隐藏提示视图
     */
    private void hideTipView() {
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // jsBridge is created in onCreate, which runs before onResume, so the flag can be read
        // here without a null check.
        if (jsBridge.lifecycleEventsEnabled) {
            evaluateJs("window.onResume()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (jsBridge.lifecycleEventsEnabled) {
            evaluateJs("window.onPause()");
        }
    }


    private void evaluateJs(String js) {
        String TAG="WebViewTag";
        Logger.debug(TAG,"webviewLoadJs js=" + js);
        if (webView != null) {
            // The script is wrapped by JsBridge.wrapJs first; on KitKat and later it runs through
            // evaluateJavascript with the result logged, and on older versions it is loaded as a
            // URL with no result.
            String tryJs = JsBridge.wrapJs(js);
            Logger.debug(TAG,"webviewLoadJs tryJs js=" + js);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(tryJs, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object s) {
                       handleResponse((String) s);
                    }
                    public  void handleResponse(String response){
                        Logger.debug(TAG,"webviewLoadJs responseJson =" + response);
                    }
                });
            } else {
                webView.loadUrl(tryJs);
            }
        }
    }

    @Override
    public String getPageName() {
        // Also appended after localClickFrom in putExtraInfo.
        return "p_webview";
    }

    @Override
    public void setTitleImageVisible(boolean visible) {
        // Toggles only the floating back button; the title bar is left as it is.
        ImageView btnImg = (ImageView) this.findViewById(R.id.btn_back);
        if (btnImg != null) {
            if (visible) {
                btnImg.setVisibility(View.VISIBLE);
            } else {
                btnImg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void registerUserInfoListener() {
        // The null check makes repeat calls register the receiver only once.
        if (userInfoReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            //刷新用户信息
            intentFilter.addAction("action_refresh_user_info_state");
            userInfoReceiver = new UserInfoReceiver ();
            LocalBroadcastManager.getInstance(X5WebViewActivity.this).registerReceiver(userInfoReceiver, intentFilter);
        }

    }

    @Override
    public void unRegisterUserInfoListener() {
        // Resetting to null allows a later registerUserInfoListener to register again.
        if (userInfoReceiver != null) {
            LocalBroadcastManager.getInstance(X5WebViewActivity.this).unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }
    }


    /**
     * 权限请求回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed to PermissionRequest; the methods below carry the same request
        // codes, 1 for camera and 101 for album, that showOptions used.
        PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void putExtraInfo(boolean isBind, HashMap<String, String> data) {
        // Example: localClickFrom "btn" sets local_click_from to "btn,p_webview"; nothing is added
        // when data is null or localClickFrom is empty.
        if(data!=null&&!TextUtils.isEmpty(localClickFrom)){
            data.put("local_click_from",localClickFrom+","+getPageName());
        }
    }

    @PermissionGranted(requestCode = 101)
    public void selectPic(){
        // The album result returns with BitmapFileSaver.GALLERY_REQUEST_CODE to onActivityResult.
        BitmapFileSaver.openGallery(this);
    }

    @PermissionGranted(requestCode = 1)
    public void openCamera(){
        // Launches the camera with request code 100 and keeps the returned URI, which
        // onActivityResult hands to the web view.
        cameraUri = BitmapFileSaver.openCamera(this,100);
        Logger.debug("permission","openCamera OnMPermissionGranted");
    }

    @PermissionFailed(requestCode = 1)
    public void openCameraFailed(){
        // Cancels the pending chooser, shows the permission dialog and reports true; the denied
        // handlers report false and show no dialog.
        webView.cancelFileChooser();
        DialogHelper.createPermissionDialog(this, getString(R.string.dialog_permission_photo_content)).show();
        ForegroundChecker.reportPermissionResult(true,new String[]{Manifest.permission.CAMERA});
    }

    @PermissionFailed(requestCode = 101)
    public void selectPicFailed(){
        webView.cancelFileChooser();
        DialogHelper.createPermissionDialog(this, getString(R.string.dialog_permission_photo_content)).show();
        ForegroundChecker.reportPermissionResult(true,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }
    @PermissionDenied(requestCode = 1)
    public void openCameraDenied(){
        // Cancelling here keeps the page's file request from waiting on a camera that will not
        // open.
        webView.cancelFileChooser();
        ForegroundChecker.reportPermissionResult(false,new String[]{Manifest.permission.CAMERA});
    }

    @PermissionDenied(requestCode = 101)
    public void selectPicDenied(){
        // Same as the camera case, reporting the two storage permissions the album request asked
        // for.
        webView.cancelFileChooser();
        ForegroundChecker.reportPermissionResult(false,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }
}

package app.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.lannevel.box.x5Webview.X5BaseWebView;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The native side of a web page, exposed to it as "JSObj". Page calls arrive off the main
 * thread; anything touching the screen is handed to the main thread.
 */
public class JsBridge {

    /** The page handles back itself: back steps through its history first. */
    public volatile boolean webBackEnabled = false;
    /** The page wants window.onResume()/window.onPause(). */
    public volatile boolean lifecycleEventsEnabled = false;
    /** The page wants window.userInfoChange(). */
    public volatile boolean userInfoListenerEnabled = false;

    private final Activity activity;
    private final X5BaseWebView webView;
    private final String localClickFrom;
    private volatile WebViewContract contract;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsBridge(Activity activity, X5BaseWebView webView, String localClickFrom) {
        this.activity = activity;
        this.webView = webView;
        this.localClickFrom = localClickFrom;
    }

    /**
     * Connects the screen once its page is loading; until then the page's calls get empty answers.
     */
    public void attach(WebViewContract contract) {
        this.contract = contract;
    }

    /**
     * Wraps a script so an error in the page's handler stays in the page; usable with loadUrl and
     * evaluateJavascript alike.
     */
    public static String wrapJs(String js) {
        return "javascript:try{" + js + "}catch(e){console.error(e);}";
    }

    @JavascriptInterface
    public String getParams() {
        WebViewContract c = contract;
        HashMap<String, String> params = c == null ? new HashMap<String, String>() : c.getPageParams();
        if (!params.containsKey("local_click_from") || StringUtils.isEmpty(params.get("local_click_from"))) {
            params.put("local_click_from", localClickFrom == null ? "" : localClickFrom);
        }
        return new JSONObject(params).toString();
    }

    @JavascriptInterface
    public String getUserInfo() {
        AccountManager account = AccountManager.getInstance();
        boolean loggedIn = account.isLoggedIn();
        boolean isBind = loggedIn && !account.isTourist();
        HashMap<String, String> data = new HashMap<>();
        data.put("is_login", loggedIn ? "1" : "0");
        data.put("is_tourist", account.isTourist() ? "1" : "0");
        data.put("is_bind", isBind ? "1" : "0");
        data.put("user_id", nonNull(account.getUserId()));
        data.put("nick_name", nonNull(account.getNickName()));
        data.put("icon", nonNull(account.getIcon()));
        data.put("gender", nonNull(account.getGender()));
        data.put("cash_balance", String.valueOf(account.getCashBalance()));
        data.put("gold_coin", String.valueOf(account.getGoldCoinBalance()));
        WebViewContract c = contract;
        if (c != null) {
            c.putExtraInfo(isBind, data);
        }
        return new JSONObject(data).toString();
    }

    @JavascriptInterface
    public void setWebBackEnabled(boolean enabled) {
        webBackEnabled = enabled;
    }

    @JavascriptInterface
    public void setLifecycleEventsEnabled(boolean enabled) {
        lifecycleEventsEnabled = enabled;
    }

    @JavascriptInterface
    public void setUserInfoListenerEnabled(final boolean enabled) {
        userInfoListenerEnabled = enabled;
        runOnScreen(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    contract.registerUserInfoListener();
                } else {
                    contract.unRegisterUserInfoListener();
                }
            }
        });
    }

    @JavascriptInterface
    public void setTitleImageVisible(final boolean visible) {
        runOnScreen(new Runnable() {
            @Override
            public void run() {
                contract.setTitleImageVisible(visible);
            }
        });
    }

    @JavascriptInterface
    public void showShareBtn(final String url, final String title, final String caption, final String imageUrl) {
        runOnScreen(new Runnable() {
            @Override
            public void run() {
                contract.showShareBtn(url, title, caption, imageUrl);
            }
        });
    }

    /**
     * Runs the task on the main thread while the screen is attached and not finishing.
     */
    private void runOnScreen(final Runnable task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (contract == null || activity == null || activity.isFinishing() || webView == null) {
                    return;
                }
                task.run();
            }
        });
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}

package app.dialog;

import java.util.HashMap;

/**
 * What a web page screen offers its JsBridge.
 */
public interface WebViewContract {

    /**
     * Parameters the page asks for: target url, where it was opened from, extra_params. (Not
     * getParams: Context has a getParams() of its own since API 35.)
     */
    HashMap<String, String> getPageParams();

    void setTitleImageVisible(boolean visible);

    /** Starts calling window.userInfoChange() when the user info changes. */
    void registerUserInfoListener();

    void unRegisterUserInfoListener();

    /** Adds the screen's own entries to the user data handed to the page. */
    void putExtraInfo(boolean isBind, HashMap<String, String> data);

    void showShareBtn(String newUrl, String shareTitle, String shareCaption, String shareImageUrl);
}

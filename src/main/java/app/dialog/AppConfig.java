/*
 * Holds app-wide settings as mutable static fields that start with built-in defaults and are
 * overwritten by JSON replies from POST endpoints. requestConfig fills URLs, switches and the
 * novice award list from data and data.config_data, then notifies registered ConfigListeners.
 * requestBehaviorConfig fills display and behavior flags and hands the share video URL to an
 * optional callback. requestActivation may only trigger an activation report. Most fields change
 * only when a reply's code is 1, and parse errors are swallowed, so readers see defaults or
 * earlier values until a reply has been handled.
 */
package app.dialog;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig {
    public static String h5PageUrl = "";
    public static String appVersion = "1.0";

    public static String userAgreementUrl = "http://static.app.example/h5/online/index.html#/useragreement";

    public static String agreementStatus = "no_need";

    //隐私协议链接
    public static String userPrivacyUrl = "http://h5.app.example/?package_name=com.calbeto.wzking";

    /**
     * The initializer and the parse fallback are both 5, so the count stays 5 unless a code-1
     * reply carries data.first_task.
     */
    public static int firstTaskCount = 5;

    /**
     * Null, like awardRecordUrl, postPrizeUrl and ruleUrl, until requestConfig handles a code-1
     * reply; after that it is a string, empty if the key was missing.
     */
    public static String processUrl;

    /**
     * Set from data.end_text by requestBehaviorConfig.
     */
    public static String endText = "";

    public static String awardRecordUrl;

    public static String postPrizeUrl;
    public static String ruleUrl;

    public static String luckyRuleUrl = "http://music-static.app.example/music_h5/test/index.html#/rotary_table";
    //玩法介绍H5链接
    public static String howToPlayUrl = "http://music-static.app.example/music_h5/dev/index.html#/play?package_name=com.calbeto.wzking";
    //可以取消注销页面链接
    public static String userCancelUrl = "http://static.app.example/h5/online/index.html#/is_log_out?package_name=com.calbeto.wzking";
    public static int maxItems = 500;
    public static String guideNewsImg = "";
    /**
     * Read from config_data.reviewing; optInt gives 0 when the key is absent or not numeric.
     */
    public static int reviewing;

    //配置标识开关
    public static int luckyDrawPop = 0;
    public static String kedaUrl = "";
    public static int zbTaskFlag = 0;
    /**
     * Written only by requestBehaviorConfig, as are canForceClose, recoSwitch and shareVideoUrl.
     */
    public static int rewardToastFlag = 0;
    public static int canForceClose = 0;
    public static String shareVideoUrl = "http://video-static.app.example/video_app/share_video/index.html?package_name=com.calbeto.wzking";
    /**
     * The initial value and the parse fallback are both 1, so a reply without reco_switch leaves
     * it at 1.
     */
    public static int recoSwitch = 1;

    /**
     * Null until a code-1 config reply holds an answer_conf array; a reply without that array sets
     * it back to null.
     */
    public static JSONArray answerConf;
    public static int luckyDrawFlagII;
    public static int hideCgTaskFlag;
    public static int uiFlag = 0;
    public static int needAmount;
    public static int needLevel;
    /**
     * bannerAd and reviewingSplashAd come from optBoolean, which yields false for a missing key.
     */
    public static boolean bannerAd;
    public static boolean reviewingSplashAd;
    public static String mainIndexUrlPrefix = "http://files.app.example/music_h5/test/index.html#/main_index?version_name=";
    public static boolean luckyPhone = false;
    public static int luckyPhone2 = 0;
    public static String luckyPhoneIcon;
    public static int uiWindowFlag = 0;
    public static int uiWindowFlag2 = 0;
    /**
     * Starts as "d", but a behavior reply without like_music_rule sets it to an empty string;
     * continuousFlag differs because its parse passes "d" as the fallback.
     */
    public static String likeMusicRuleText = "d";
    public static int dayInFlag = 0;
    /**
     * Defaults to 1 both here and in the parse fallback.
     */
    public static int friendsLotteryForbid = 1;
    public static int newGuideFlag = 0;
    public static int friendsAb = 0;
    public static String continuousFlag = "d";
    public static int unnamedFlag = 0;
    public static int scrollMsgFlag = 0;
    public static int abFlag = 0;
    //上架皮肤开关
    public static int reviewingSkin = 0;
    //上架ui开关
    public static int reviewingUi = 0;
    public static int doorFlag = 0;
    //状态栏控制
    public static int statusBarFlag = 0;
    public static int dlTaskFlag = 0;
    /**
     * Filled by requestConfig from config_data.novice_award_list; each handled reply appends its
     * entries to whatever the list already holds.
     */
    public static List<NoviceAward> noviceAwardList = new ArrayList<>();

    //帮助中心
    public static String helpCenterUrl = "http://static.app.example/h5/online/index.html#/help_center";
    public static int blindFavorFlag = 0;
    public static String bgm = "";
    public static int skinAddressSwitch = 0;
    public static String personalizedMode = "";
    /**
     * Null when config_data has no personalized_config object.
     */
    public static JSONObject personalizedConfig;
    public static int aboutUsStyle = 0;

    /**
     * Receives the share video URL after requestBehaviorConfig has applied a code-1 reply; it is
     * not called on errors or on other codes.
     */
    public static interface ShareUrlCallback {
        public void onShareUrl(String url);
    }

    private static final String TAG = AppConfig.class.getSimpleName();

    /**
     * The reply is parsed later in handleConfig on the callback, so fields change only after the
     * response arrives; code that needs the values should register a ConfigListener.
     */
    public static void requestConfig() {
        RetrofitHttpManager
                .post("http://api.app.example/config")
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleConfig((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    // Reads code, data and config_data up front. A null data throws before any
                    // field changes. A null config_data with code 1 throws after firstTaskCount,
                    // guideNewsImg and dlTaskFlag are set. Both cases end silently in the catch,
                    // and listeners are not notified.
                    public void handleConfig(String result) {
                        super.onSuccess(result);
                        try {
                            Logger.debug(TAG, "requestConfig=" + result);
                            JSONObject root = new JSONObject(result);
                            int code = root.optInt("code");
                            JSONObject data = root.optJSONObject("data");
                            JSONObject configData = data.optJSONObject("config_data");
                            // Other codes leave previous values in place, except bgm below.
                            if (code == 1) {
                                firstTaskCount = data.optInt("first_task", 5);
                                guideNewsImg = data.optString("guide_news_img");
                                dlTaskFlag = data.optInt("dl_task_flag", 0);

                                // optString without a fallback returns an empty string for a
                                // missing key, so each URL here loses its built-in default when
                                // the reply omits it.
                                userAgreementUrl = configData.optString("user_agreement");

                                userPrivacyUrl = configData.optString("user_privacy_url");
                                howToPlayUrl = configData.optString("how_to_play");
                                userCancelUrl = configData.optString("user_cancel_url");
                                processUrl = configData.optString("process_url");
                                awardRecordUrl = configData.optString("award_record_url");
                                postPrizeUrl = configData.optString("post_prize_url");
                                ruleUrl = configData.optString("rule_url");
                                luckyRuleUrl = configData.optString("lucky_rule_url");
                                kedaUrl = configData.optString("keda_url");
                                reviewing = configData.optInt("reviewing");

                                // These three come from data rather than config_data and read 0
                                // when missing.
                                luckyDrawPop = data.optInt("lucky_draw_pop");
                                zbTaskFlag = data.optInt("zb_task_flag", 0);
                                luckyDrawFlagII = data.optInt("lucky_draw_flag_II");
                                hideCgTaskFlag = data.optInt("hide_cg_task_flag");


                                reviewingSplashAd = configData.optBoolean("reviewing_splash_ad");
                                friendsLotteryForbid = configData.optInt("friends_lottery_forbid", 1);

                                friendsAb = configData.optInt("friends_ab", 0);
                                answerConf = configData.optJSONArray("answer_conf");
                                continuousFlag = configData.optString("continuous_flag", "d");
                                unnamedFlag = configData.optInt("", 0);
                                // Switches with explicit 0 fallbacks fall back to their field
                                // initializers, so a missing key resets them to the shipped
                                // default even if an earlier reply changed them.
                                reviewingSkin = configData.optInt("reviewing_skin", 0);
                                reviewingUi = configData.optInt("reviewing_ui", 0);
                                doorFlag = configData.optInt("door_flag", 0);
                                helpCenterUrl = configData.optString("help_center_url");
                                blindFavorFlag = configData.optInt("blind_favor_flag", 0);
                                skinAddressSwitch = configData.optInt("skin_address_switch", 0);
                                personalizedMode = configData.optString("personalized_mode", "");
                                personalizedConfig = configData.optJSONObject("personalized_config");
                                aboutUsStyle = configData.optInt("about_us_style", 0);

                                // A missing activate key reads as false, so the report is
                                // triggered only when the reply says true.
                                if (data.optBoolean("activate")) {
                                    EventTracker.reportActivate();
                                }

                                // Each element must be a JSON object because getJSONObject throws
                                // otherwise; such a throw leaves earlier items already added and
                                // skips listener notification.
                                JSONArray noviceAwardListArr = configData.optJSONArray("novice_award_list");
                                if (noviceAwardListArr != null) {
                                    for (int i = 0; i < noviceAwardListArr.length(); i++) {
                                        NoviceAward item = new NoviceAward();
                                        JSONObject obj = noviceAwardListArr.getJSONObject(i);
                                        item.setIcon(obj.optString("icon"));
                                        item.setName(obj.optString("name"));
                                        noviceAwardList.add(item);
                                    }
                                }
                                // Listeners are copied under the lock and called outside it, so
                                // onConfigLoaded can add or remove listeners without a
                                // ConcurrentModificationException, and the lock is not held during
                                // callbacks.
                                List<ConfigListener> copy;
                                synchronized (listeners) {
                                    copy = new ArrayList<>(listeners);
                                }
                                for (ConfigListener listener : copy) {
                                    // Runs after every field above is assigned, so listeners read
                                    // a fully updated config.
                                    listener.onConfigLoaded();
                                }
                            }

                            // This sits outside the code check, so bgm is refreshed from any reply
                            // whose data object parsed, and becomes an empty string when the key
                            // is missing.
                            bgm = data.optString("bgm", "");
                        } catch (Exception e) {
                        }
                    }
                });
    }

    public static void requestAgreementForce() {
        RetrofitHttpManager
                .post("http://api.app.example/agreement_force")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleAgreement((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    public void handleAgreement(String result) {

                    }

                });
    }

    /**
     * Only a code-1 reply whose data.activate is true triggers EventTracker.reportActivate; any
     * other outcome does nothing, including parse errors or a missing data object.
     */
    public static void requestActivation() {
        RetrofitHttpManager
                .post("http://api.app.example/pass_rup")
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleActivation((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void handleActivation(String result) {
                        super.onSuccess(result);
                        try {
                            JSONObject root = new JSONObject(result);
                            int code = root.optInt("code");
                            JSONObject data = root.optJSONObject("data");

                            if (code == 1) {
                                if (data.optBoolean("activate", false)) {
                                    EventTracker.reportActivate();
                                }
                            }

                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * A code-1 reply overwrites the behavior fields and then passes shareVideoUrl to the callback,
     * which may be null.
     */
    public static void requestBehaviorConfig(final ShareUrlCallback shareUrlCallback) {
        RetrofitHttpManager
                .post("http://api.app.example/behaviors/config")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleConfig((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    public void handleConfig(String result) {
                        Logger.debug("jdoe", "/behaviors/config " + result);
                        try {
                            JSONObject root = new JSONObject(result);
                            int code = root.optInt("code");
                            JSONObject data = root.optJSONObject("data");

                            if (code == 1) {
                                endText = data.optString("end_text");
                                shareVideoUrl = data.optString("share_video_url");
                                rewardToastFlag = data.optInt("reward_toast_flag");
                                canForceClose = data.optInt("can_force_close");
                                recoSwitch = data.optInt("reco_switch", 1);
                                uiFlag = data.optInt("ui_flag");
                                needLevel = data.optInt("need_level");
                                needAmount = data.optInt("need_amount");
                                bannerAd = data.optBoolean("banner_ad");
                                luckyPhone = data.optBoolean("lucky_phone", false);
                                luckyPhone2 = data.optInt("lucky_phone2");
                                luckyPhoneIcon = data.optString("lucky_phone_icon");
                                uiWindowFlag = data.optInt("ui_window_flag", 0);
                                uiWindowFlag2 = data.optInt("ui_window_flag2", 0);
                                likeMusicRuleText = data.optString("like_music_rule");
                                statusBarFlag = data.optInt("status_bar_flag");
                                dayInFlag = data.optInt("day_in_flag", 0);
                                newGuideFlag = data.optInt("new_guide_flag", 0);
                                scrollMsgFlag = data.optInt("scroll_msg_flag", 0);
                                abFlag = data.optInt("ab_flag", 0);
                                // Called after all fields are written, with the value just parsed;
                                // that value is an empty string if share_video_url was missing.
                                if (shareUrlCallback != null) {
                                    shareUrlCallback.onShareUrl(shareVideoUrl);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                });
    }

    /**
     * Shared between registration calls and the notification loop in requestConfig; every access
     * synchronizes on the list itself.
     */
    private static final List<ConfigListener> listeners = new ArrayList<>();

    /**
     * Duplicates are allowed, so a listener added twice is notified twice per load.
     */
    public static void addListener(ConfigListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removes one occurrence per call, matched by equals.
     */
    public static void removeListener(ConfigListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private static AtomicBoolean started = new AtomicBoolean(false);
}

/*
 * Keeps the app's single account in memory and in a preferences store, and talks to the account
 * endpoints through RetrofitHttpManager. Auto, tourist and wechat-code logins each call
 * onLoginSuccess when they succeed, and that calls updateUserInfo. The refresh copies the server
 * profile into the fields and persists yid, name and id through saveAccount. It then notifies
 * listeners, sends a local broadcast and may show a status-bar notification. logout resets the
 * core fields and the cookie and tells listeners the state changed. Most fields are static or live
 * on the one instance from getInstance, so every caller shares one state, and listener work is
 * always posted to the main thread.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.greenrobot.eventbus.EventBus;

import com.appbox.retrofithttp.CookieUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.calbeto.wzking.home.HomeActivity;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.message.FragmentRefreshMessageEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录的简单管理类
 *客户账号体系
 *
 */
public class AccountManager {
    private static final String TAG = AccountManager.class.getSimpleName();
    /**
     * 单例对象
     */
    private static AccountManager instance = null;

    public static int loginAttempts = 0;

    /**
     * Filled from share_web_url by each successful updateUserInfo; optString turns a missing key
     * into an empty string rather than null.
     */
    private String shareWebUrl = "";
    /**
     * 用户唯一标签
     */
    private static volatile String yid = "yid_not_init";
    /**
     * 用户名
     */
    private static String userName = "";
    /**
     * 用户Id
     */
    private static String userId = "";

    /**
     * Set from create_time during a refresh and sent under the same key in the JSON that
     * updateAnalytics builds.
     */
    private static String createTime = "";

    public String getShareWebUrl() {
        return shareWebUrl;
    }
    /**
     * 账户余额
     */
    private static double cashBalance = 0;
    /**
     * 支付宝
     */
    private static String alipayAccount = "";
    /**
     * 姓名
     */
    private static String realName = "";
    /**
     * 微信openId
     */
    private static String wechatOpenId = "";

    /**
     * Null until the first successful updateUserInfo, which stores id_card or an empty string when
     * the key is absent; logout does not clear it.
     */
    public String getIdCard() {
        return idCard;
    }

    /**
     * 身份证号
     */
    private String idCard;
    /**
     * 是否设置密码
     */
    private static boolean hasPassword = true;
    /**
     * 用户信息中的type字段
     */
    private static String pendingToken = "";
    /**
     * 普通余额
     */
    private static double normalBalance = 0;
    /**
     * 游客弹框金币
     */
    public static int touristsPopGold = 30000;
    /**
     * 游客弹框时间（毫秒）
     */
    public static int touristsPopTime = 300000;

    public static double cashRate = 0;

    /**
     * Filled from extra_info on refresh and handed to the ad manager's setUserInfo as a separate
     * argument beside the user JSON.
     */
    private static String extraInfo = "";

    /**
     * 单例对象锁
     */
    private static final byte[] lock = new byte[0];

    private static boolean firstLaunch = true;

    /**
     * 用来做主线程消息处理
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 自动登录的回调监听对象
     */
    private LoginCallback loginCallback;

    /**
     * Taken from BaseApplication.getContext() once in the constructor and used for error strings.
     */
    private Context context = null;
    /**
     * 金币数
     */
    private long goldCoinBalance = 0;
    /**
     * 钻石数
     */
    private long diamondBalance = 0;
    /**
     * vip 提现
     */
    private long vipCashTicket = 0;
    /**
     * 普通提现
     */
    private long cashTicket = 0;
    /**
     * 金币兑换说明
     */
    public String cashExchangeInfo = "";
    /**
     * 是否可以金币兑换现金
     */
    public boolean cashExchange = false;
    /**
     * 金币汇率
     */
    public long goldCoinRate = 100000;
    /**
     * 金币兑换现金
     */
    public long cashExchangeCoin = 500000;

    private String tributeBucket = "";
    /**
     * 头像
     */
    private String avatarImage = "";
    /**
     * 设置的阅读时间
     */
    public String readTimePlan = "-1";
    /**
     * 是否具备信息流推荐资格
     */
    public boolean feedRecommend = true;
    /**
     * 是否具备小视频推荐资格
     */
    public boolean smallVideoRecommend = true;

    /**
     * Text for the status-bar notification; showNotification returns early while it is empty, so
     * an empty bar_msg blocks both new shows and updates but leaves a shown notification as it
     * was.
     */
    public String barMsg = "";

    /**
     * Passed with barMsg to NotificationHelper.show or update; it may be empty, since only barMsg
     * is checked before showing.
     */
    public String barButton = "";
    /**
     * 是否已显示通知
     */
    private boolean notificationShown = false;

    /**
     * 提现金额上限
     */
    private double extractCashUpperLimit;
    /**
     * 提现类型
     */
    public String extractCashType;

    /**
     * 新手提现状态
     */
    public String noviceExtractStatus;
    /**
     * qq号码
     */
    public String qq = "";
    /**
     * 年龄
     */
    private String age = "";
    /**
     * 性别
     */
    private String gender ;

    /**
     * 答题性别
     */
    private String answerGender;

    /**
     * 生日
     */
    private String birthDay;


    /**
     * Null until a refresh or a wechat login sets it; the refresh falls back to wechat_nickname
     * and then to null when nick_name comes back empty.
     */
    private String nickName;

    public String getLevelIcon() {
        return levelIcon;
    }

    /**
     * 等级图标
     */
    private String levelIcon = "";

    /**
     * 抽奖标记
     */
    public int canLuck;

    /**
     * 用户图标
     */
    private String icon = "";

    /**
     * 红点个数
     */
    public int cgWaitCount;

    /**
     * Like cgWaitCount, this and the next three counts change only when red_notify_info is present
     * in a refresh; otherwise they keep their last values.
     */
    public int dailyWaitCount;

    public int myPageWaitCount;

    public int smallWaitCount;

    public int taskWaitCount;

    //图片验证标记
    public int imageVerifyShow;
    //用户异常标记
    public int userExceptionShow;

    public String unionId;
    /**
     * updateUserInfo defaults this to true when risk_status is missing, the opposite of the
     * field's Java default of false.
     */
    public boolean riskStatus;

    /**
     * Also used as the fallback for nickName when the server's nick_name is empty.
     */
    public String wechatNickname;

    // 自动登录成功的标签
    public boolean loginSuccess = false;

    /**
     * Written only through setLoginToken; no login path in this class sets it, and logout leaves
     * it unchanged.
     */
    private String loginToken;

    /**
     * 是否正在更新数据
     */
    private boolean infoUpdating = false;

    /**
     * Turns true partway through a successful refresh, before the later fields are copied, and
     * nothing here resets it, not even logout.
     */
    public boolean infoLoaded = false;
    /**
     * 是否已尝试游客登录
     */
    public boolean touristLoginTried = false;

    /**
     * Held true from the start of autoLogin until its request answers either way; it does not
     * cover loginAsTourist or the wechat logins.
     */
    private AtomicBoolean loginInProgress = new AtomicBoolean(false);

    /**
     * 是否是游客
     */
    private boolean isTourist = false;

    /**
     * 监听用户信息
     */
    private final List<AccountListener> accountListeners = new ArrayList<>();

    /**
     * Runs once, from getInstance. It reads the persisted yid, name and id, passing
     * yid_read_failed as the fallback for the yid, a value isLoggedIn treats as signed out, and
     * then sets the yid cookie so later requests carry it.
     */
    private AccountManager() {
        context = BaseApplication.getContext();
        yid = SpUtils.getString("file_user_account_data", "key_user_account_yid", "yid_read_failed");
        userName = SpUtils.getString("file_user_account_data", "key_user_account_uname", "");
        userId = SpUtils.getString("file_user_account_data", "key_user_account_uid", "");
        CookieUtils.addCookie("yid", getYid());
    }

    /**
     * 获取AccountManager的实例
     *
     * @return AccountManager对象
     */
    @SuppressWarnings("WeakerAccess")
    public static AccountManager getInstance() {
        // Double-checked: the outer test skips the lock once the instance exists, and the inner
        // test stops a thread that waited on the lock from building a second instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }


    public void setPendingToken(String pendingToken) {
        // The field is static, so the value is shared by every caller; updateUserInfo feeds it the
        // user's type string and logout resets it to an empty string.
        AccountManager.pendingToken = pendingToken;
    }

    /**
     * 保存用户信息
     */
    @SuppressWarnings("all")
    public void saveAccount(String yid, String userName, String userId) {
        // Persists the three values under fixed keys first, then updates memory. It does not touch
        // the yid cookie, so login paths that change the yid call setYid before this;
        // updateUserInfo passes the current yid back to store refreshed names.
        SpUtils.putString("file_user_account_data", "key_user_account_yid", yid);
        SpUtils.putString("file_user_account_data", "key_user_account_uname", userName);
        SpUtils.putString("file_user_account_data", "key_user_account_uid", userId);
        AccountManager.yid = yid;
        AccountManager.userId = userId;
        AccountManager.userName = userName;
    }

    /**
     * 清除用户信息
     *
     */
    public void clearSavedAccount() {
        // Removes only the stored copies; the in-memory yid, name and id stay, which is why logout
        // clears those itself before calling this.
        SpUtils.remove("file_user_account_data", "key_user_account_yid");
        SpUtils.remove("file_user_account_data", "key_user_account_uname");
        SpUtils.remove("file_user_account_data", "key_user_account_uid");
    }

    /** 自动登录方法 */
    public void tryAutoLogin() {
        // Does nothing once touristLoginTried is set, which happens after the first failed
        // auto-login or on any loginAsTourist call.
        try {
            Logger.debug("hasExcuAutoLoginMethod" + touristLoginTried);
            if (!touristLoginTried) {
                // Passing null also overwrites loginCallback, so a callback left by an earlier
                // autoLogin stops being called, including by loginAsTourist.
                autoLogin(null, -1, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动登录
     *
     * @param callBack 登录回调
     */
    public void autoLogin(final LoginCallback callBack, final int arg1, final int arg2) {
        // Guard against overlapping auto-logins. A call that finds the flag set returns without
        // posting, so every call made while a request is in flight is dropped.
        if (loginInProgress.get()) {
            return;
        }
        loginInProgress.set(true);
        // Stored on the instance rather than captured, so a later autoLogin, even with null,
        // replaces it, and loginAsTourist reports through this same field.
        this.loginCallback = callBack;
        RetrofitHttpManager.post("https://api.example/login/auto_submit")
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // Clears the guard so a retry can start; the caller gets code -1 with the
                        // generic error_unknown string, not the exception text.
                        loginInProgress.set(false);
                        Logger.debug(TAG, "autoLogin onError e=" + e.getMessage());
                        if (loginCallback != null && context != null) {
                            loginCallback.onFailed(-1, context.getString(R.string.error_unknown));
                        }
                    }

                    public void handleResponse(String response) {
                        // Runs the base class's onSuccess, which only parses data and logs, before
                        // the parsing below.
                        super.onSuccess(response);
                        // The guard is dropped before parsing, so a malformed body still lets the
                        // next autoLogin run, even though the catch below swallows the error and
                        // no callback fires.
                        loginInProgress.set(false);
                        try {
                            Logger.debug(TAG, "autoLogin onSuccess result=" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt and getString throw when code or message is absent; the
                            // exception is swallowed and neither branch runs.
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            if (code == 1) {
                                // All three data fields are read with getString, so any missing
                                // one aborts the success path before onLoginSuccess.
                                String result = jsonObject.getJSONObject("data").getString("yid");
                                userName = jsonObject.getJSONObject("data").getString("user_name");
                                userId = jsonObject.getJSONObject("data").getString("user_id");
                                // Reads is_tourist, while a refresh later reads is_tourists and
                                // overwrites this value.
                                isTourist = jsonObject.optJSONObject("data").optBoolean("is_tourist");
                                // Only a new yid is stored and put in the cookie. Example: stored
                                // yid A and a response of A saves nothing, while a response of B
                                // runs setYid and saveAccount. userName and userId above are kept
                                // in memory either way and are persisted by the next refresh.
                                if (!TextUtils.equals(yid, result)) {
                                    AccountManager.this.setYid(result);
                                    saveAccount(result, userName, userId);
                                }
                                onLoginSuccess();
                                if (loginCallback != null) {
                                    loginCallback.onSuccess(message);
                                }
                            } else {
                                // The failure callback runs for every code other than 1; the
                                // fallback below runs only the first time.
                                if (loginCallback != null)
                                    loginCallback.onFailed(code, message);
                                // First failure only: marks touristLoginTried, which also stops
                                // tryAutoLogin from retrying, then logs out and wipes the stored
                                // account. Example: code -1 on the first try calls logout(true,
                                // arg1, arg2), and a second failure only reaches the callback.
                                if (!touristLoginTried) {
                                    touristLoginTried = true;
                                    Logger.debug("autoLogin failed", message);
                                    logout(true, arg1, arg2);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * 用户是否登录
     *
     * @return true已登录，false未登录
     */
    public boolean isLoggedIn() {
        // The three sentinel strings and an empty yid count as signed out. Example: logout sets
        // the yid to an empty string, so this returns false afterwards.
        return !("yid_not_init".equals(yid) || "yid_read_failed".equals(yid) || "yid_logout".equals(yid) || StringUtils.isEmpty(yid));
    }


    // 用户图标
    public String getIcon() {
        return icon;
    }


    public String getUserId() {
        return userId;
    }

    /**
     * 是否是游客
     */
    public boolean isTourist() {
        // Set true by tourist login, taken from the server flags during auto-login and refresh,
        // and set false by logout; wechat login leaves it alone.
        return isTourist;
    }


    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    /**
     * 登录成功
     */
    private void onLoginSuccess() {
        //登录成功，处理自动登录成功标签
        loginSuccess = true;
        // Every successful login path in this class ends here. The flag above is set and never
        // cleared by logout, requestBehaviorConfig is called with null, and a full profile refresh
        // follows.
        AppConfig.requestBehaviorConfig(null);
        //更新用户信息
        refreshUserInfo();
    }

    public void refreshUserInfo() {
        // A refresh with no callback, so its result shows only through listeners, the broadcast
        // and the updated fields.
        updateUserInfo(null);
    }


    /**
     * 更新登录用户信息
     *
     * @param callBack 刷新数据回调
     */
    public void updateUserInfo(final UpdateCallback callBack) {
        // infoUpdating stays true until the request answers; it is cleared on error and before
        // parsing on success, so a bad body also clears it.
        infoUpdating = true;
        JSONObject body = new JSONObject();
        try {
            // Only the yid is sent, as a JSON body, using whatever the last setYid or the
            // constructor stored.
            body.put("yid", AccountManager.getInstance().yid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, body.toString());
        Logger.debug(TAG, "updateUserInfo yid=" + getInstance().yid);
        RetrofitHttpManager.post("https://api.example/behaviors/info")
                .requestBody(requestBody)
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // A network failure leaves every field as it was and does not call
                        // callBack.
                        Logger.debug(TAG, "smsLogin onError e=" + e.getMessage());
                        infoUpdating = false;
                    }

                    public void handleResponse(String response) {
                        super.onSuccess(response);
                        Logger.debug(TAG, "updateUserInfo onSuccess result=" + response);
                        infoUpdating = false;
                        try {
                            JSONObject json = new JSONObject(response);
                            // Nothing is copied or notified unless code is 1; any other code ends
                            // without calling callBack.
                            if (json.getInt("code") == 1) {
                                JSONObject dataJson = json.getJSONObject("data");
                                shareWebUrl = dataJson.optString("share_web_url");
                                cashExchangeInfo = dataJson.optString("cash_exchange_info", "");
                                cashExchange = dataJson.optBoolean("cash_exchange", false);
                                // The fallbacks match the field initializers, so an absent key
                                // keeps the rate at 100000 and the exchange amount at 500000
                                // rather than dropping them to zero.
                                goldCoinRate = dataJson.optLong("gold_coin_rate", 100000);
                                cashExchangeCoin = dataJson.optLong("cash_exchange_coin", 500000);

                                // getJSONObject throws instead of returning null when icon is
                                // missing; the catch then skips every later assignment and
                                // notification.
                                JSONObject iconJson = dataJson.getJSONObject("icon");
                                if (iconJson != null) {
                                    icon = iconJson.optString("icon");
                                    levelIcon = iconJson.optString("level_icon");

                                }
                                // user_info and its _id are required in the same way, and their
                                // absence aborts the rest.
                                JSONObject userJsonObject = dataJson.getJSONObject("user_info");
                                userId = userJsonObject.getString("_id");
                                userName = userJsonObject.optString("user_name", "");
                                unionId = userJsonObject.optString("unionid", "");
                                tributeBucket = userJsonObject.optString("tribute_bucket", "");
                                // optDouble with no fallback yields NaN for a missing key, so a
                                // balance reads NaN, not 0, until a later refresh supplies it.
                                cashBalance = userJsonObject.optDouble("cash_balance");
                                normalBalance = userJsonObject.optDouble("normal_balance");
                                // optJSONObject returns null instead of throwing, so a missing
                                // red_notify_info is tolerated and the counts keep their old
                                // values.
                                JSONObject redNotifyJson = dataJson.optJSONObject("red_notify_info");
                                if (redNotifyJson != null) {
                                    cgWaitCount = redNotifyJson.optInt("cg_wait_count");
                                    dailyWaitCount = redNotifyJson.optInt("daily_wait_count");
                                    myPageWaitCount = redNotifyJson.optInt("my_page_wait_count");
                                    smallWaitCount = redNotifyJson.optInt("small_wait_count");
                                    taskWaitCount = redNotifyJson.optInt("task_wait_count");
                                }
                                canLuck = dataJson.optInt("can_luck");
                                infoLoaded = true;
                                alipayAccount = userJsonObject.optString("alipay_account", "");
                                wechatOpenId = userJsonObject.optString("wechat_open_id", "");
                                idCard = userJsonObject.optString("id_card", "");
                                realName = userJsonObject.optString("real_name", "");
                                // Defaults to true, matching the value logout resets it to.
                                hasPassword = userJsonObject.optBoolean("has_password", true);
                                // optLong without a fallback gives 0 for any missing count.
                                goldCoinBalance = userJsonObject.optLong("gold_coin_balance");
                                diamondBalance = userJsonObject.optLong("diamond_balance");
                                vipCashTicket = userJsonObject.optLong("vip_cash_ticket");
                                cashTicket = userJsonObject.optLong("cash_ticket");
                                qq = userJsonObject.optString("qq");
                                nickName = userJsonObject.optString("nick_name");
                                avatarImage = userJsonObject.optString("avatar_image");
                                riskStatus = userJsonObject.optBoolean("risk_status", true);
                                wechatNickname = userJsonObject.optString("wechat_nickname");
                                createTime = userJsonObject.optString("create_time");
                                extraInfo = userJsonObject.optString("extra_info");
                                String wechatAvatarImage = userJsonObject.optString("wechat_headimgurl");
                                // Fallback chain: nick_name, then wechat_nickname, then null.
                                // Example: an empty nick_name with wechat_nickname abc gives abc,
                                // and both empty gives null, not an empty string.
                                if (StringUtils.isEmpty(nickName)) {
                                    nickName = StringUtils.isNotEmpty(wechatNickname) ? wechatNickname : null;
                                }
                                // Same chain for the picture: avatar_image, then
                                // wechat_headimgurl, then null.
                                if (StringUtils.isEmpty(avatarImage)) {
                                    avatarImage = StringUtils.isNotEmpty(wechatAvatarImage) ? wechatAvatarImage : null;
                                }
                                // Reads is_tourists with a false default, replacing whatever auto
                                // or tourist login set.
                                isTourist = userJsonObject.optBoolean("is_tourists", false);

                                gender = userJsonObject.optString("gender");
                                birthDay = userJsonObject.optString("birth_day");
                                // readTimePlan loses its -1 initial value here: a missing key
                                // makes it an empty string.
                                readTimePlan = userJsonObject.optString("readTimePlan");
                                extractCashUpperLimit = userJsonObject.optDouble("extract_cash_upper_limit");
                                extractCashType = dataJson.optString("extract_cash_type");
                                noviceExtractStatus = userJsonObject.optString("novice_extract_status");
                                imageVerifyShow = dataJson.optInt("image_verify_show");
                                userExceptionShow = dataJson.optInt("user_exception_show");
                                // Absent keys give 0 here, replacing the static defaults of 30000
                                // and 300000.
                                touristsPopGold = dataJson.optInt("tourists_pop_gold", 0);
                                // The server sends seconds and the field holds milliseconds;
                                // example: 300 becomes 300000.
                                touristsPopTime = dataJson.optInt("tourists_pop_time", 0) * 1000;
                                // True only when the value is exactly 1, and a missing key counts
                                // as 1; 0 or 2 both give false.
                                smallVideoRecommend = dataJson.optInt("small_video_recommend", 1) == 1;
                                feedRecommend = dataJson.optInt("feed_recommend", 1) == 1;
                                barMsg = dataJson.optString("bar_msg");
                                barButton = dataJson.optString("bar_button");
                                age = dataJson.optString("age");
                                answerGender = dataJson.optString("answer_gender", "");
                                // Analytics go out before the save and the notifications, using
                                // the values just copied.
                                updateAnalytics();
                                Logger.debug("updateUserInfo:--", "nick_name=" + nickName + ";birth_day=" + birthDay + ";gender=" + gender + ";avatar_image=" + avatarImage);
                                // Stores the current yid with the refreshed name and id, so the
                                // persisted copy follows the server; the cookie is left alone.
                                saveAccount(yid, userName, userId);
                                // The tourist flag is saved under its own key, and
                                // clearSavedAccount does not remove it, so it outlives a logout.
                                SpUtils.putBoolean("file_user_account_data", "key_user_account_is_tourists", isTourist);
                                setPendingToken(userJsonObject.optString("type", ""));
                                // Info-only notification: listeners get updateAccountInfo, not
                                // accountStateChange.
                                notifyAccountListeners(false, true, true);
                                // Sent through LocalBroadcastManager, so only receivers in this
                                // app registered for action_refresh_user_info_state get it.
                                LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("action_refresh_user_info_state"));
                                // callBack only ever receives true; the error and failure paths
                                // skip it.
                                if (callBack != null) callBack.onUpdate(true);
                                // The notification step comes last, so it reads the freshly copied
                                // barMsg and barButton.
                                showNotification();
                            }
                        } catch (Exception e) {
                            // Any parse failure lands here and leaves the fields partly updated,
                            // with no listener or callback notified.
                            Logger.debug("infoMsg", e.getMessage());
                        }
                    }
                });
    }

    /**
     * Builds the user JSON and hands it to the ad SDK only once HomeActivity.isAdInit is true;
     * otherwise this refresh's data is not passed on. The gender key carries answerGender, while
     * the log line prints gender. Any exception is ignored.
     */
    private void updateAnalytics() {
        try {
            Logger.debug("devtag", "gender=" + gender);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("gender", answerGender);
            jsonObject.put("create_time", createTime);
            jsonObject.put("yid", getYid());
            // is_travel carries the tourist flag.
            jsonObject.put("is_travel", isTourist);
            jsonObject.put("age", age);
            if (HomeActivity.isAdInit) {
                //透传信息
                AdTool.getAdTool().getAdxManager().setUserInfo(BaseApplication.getContext(), jsonObject.toString(), extraInfo);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 注销账户
     *
     * @param clearLoginInfo 是否清除本地保存的数据
     */
    private void logout(boolean clearLoginInfo, int arg1, int arg2) {
        //清空用户数据
        setYid("");
        // Resets the core identity and balance fields. Others, such as nickName, icon, the red-dot
        // counts, loginSuccess and infoLoaded, keep their values. The yid becomes an empty string,
        // which isLoggedIn reports as signed out.
        userName = "";
        userId = "";
        cashBalance = 0;
        normalBalance = 0;
        goldCoinBalance = 0;
        avatarImage = "";
        alipayAccount = "";
        wechatOpenId = "";
        realName = "";
        hasPassword = true;
        extractCashType = "";
        qq = "";
        isTourist = false;
        setPendingToken("");
        //移除yid数据
        CookieUtils.removeCookie("yid");
        //清除本地数据
        if (clearLoginInfo) {
            // The stored yid is removed only when clearLoginInfo is true; otherwise the old yid
            // stays on disk while memory holds the empty one.
            clearSavedAccount();
        }
        //发通知更新UI
        EventBus.getDefault().post(new FragmentRefreshMessageEvent(3));
        notifyAccountListeners(true, false, true);


    }

    /**
     * 注销账户
     *
     */
    @SuppressWarnings("WeakerAccess")
    public void logoutAccount(boolean clearLoginInfo) {
        // true also wipes the stored account.
        logout(clearLoginInfo, -1, -1);
    }

    public double getCashBalance() {
        // NaN if the last refresh lacked cash_balance, and 0 after logout.
        return cashBalance;
    }

    @SuppressWarnings("unused")
    public String getWechatOpenId() {
        return wechatOpenId;
    }

    @SuppressWarnings("unused")
    public String getRealName() {
        return realName;
    }

    public String getYid() {
        // Logs on every read, including the read setYid makes for the cookie.
        Logger.debug(TAG, "getYID  yid=" + yid);
        return yid;
    }

    public synchronized void setYid(String yid) {
        // Synchronized on the instance, so two setYid calls can't interleave their field and
        // cookie writes; getYid and the other readers don't take this lock. Every call also
        // refreshes the yid cookie.
        AccountManager.yid = yid;
        CookieUtils.addCookie("yid", getYid());
        Logger.debug(TAG, "setYID  yid=" + yid);
    }

    public long getGoldCoinBalance() {
        return goldCoinBalance;
    }

    @SuppressWarnings("unused")
    public String getAvatarImage() {
        return avatarImage;
    }

    public String getGender() {
        // Null until the first successful refresh; logout does not clear it.
        return gender;
    }

    public String getNickName() {
        Logger.debug("updateUserInfo--4", nickName);
        return nickName;
    }

    public void addAccountListener(final AccountListener listener) {
        // Posted to the main thread rather than added at once, so a notification posted earlier
        // still misses this listener. Null is dropped, but duplicates are kept, and a listener
        // added twice is called twice.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    synchronized (accountListeners) {
                        accountListeners.add(listener);
                    }
                }
            }
        });
    }

    public void removeAccountListener(final AccountListener listener) {
        // Also posted, so a notification already queued still reaches the listener;
        // ArrayList.remove drops only the first equal entry.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    synchronized (accountListeners) {
                        accountListeners.remove(listener);
                    }
                }
            }
        });
    }

    /**
     * 在主线程通知账户监听者
     */
    public void notifyAccountListeners(final boolean aboutState, final boolean aboutInfo, final boolean forceConsumption) {
        // Runs on the main thread. Because add and remove are also posted, a listener that adds or
        // removes during its callback queues the change instead of altering the list mid-loop.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (accountListeners) {
                    for (AccountListener listener : accountListeners) {
                        if (listener != null) {
                            // With both flags true, a listener gets accountStateChange before
                            // updateAccountInfo.
                            if (aboutState)
                                listener.accountStateChange();
                            if (aboutInfo)
                                listener.updateAccountInfo();
                        }
                    }
                }
            }
        });
    }

    /**
     * 微信登录
     *
     * @param wechatCode 微信code
     */
    public void loginWithWechat(String wechatCode) {
        // Exchanges a wechat code for an account. On code 1 it sets the yid, id, name and picture,
        // persists them with the nickname as user name, notifies listeners of a state change and
        // runs onLoginSuccess. Each response and error is reported under wechat_login with its
        // code.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wechat_code", wechatCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
        RetrofitHttpManager.post("https://api.example/login/wechat_submit")
                .requestBody(requestBody)
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        HashMap<String, String> params = new HashMap<>();
                        // A network error is reported with code -1 and the exception message, and
                        // the user sees nothing.
                        params.put("code", "" + -1);
                        params.put("msg", e.getMessage());
                        TrackerReporter.reportEvent("wechat_login", params);
                        Logger.debug(TAG, "loginWithWeChat onError e=" + e.getMessage());
                    }

                    public void handleResponse(String response) {
                        super.onSuccess(response);
                        Logger.debug(TAG, "loginWithWeChat onSuccess result=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt gives 0 when code is missing, so that case is reported and
                            // handled as an ordinary failure.
                            int code = jsonObject.optInt("code");
                            HashMap<String, String> params = new HashMap<>();
                            params.put("code", "" + code);
                            TrackerReporter.reportEvent("wechat_login", params);
                            String message = jsonObject.optString("message");
                            if (code == 1) {
                                JSONObject dataJson = jsonObject.optJSONObject("data");
                                // Each getString throws a JSONException when its key is absent,
                                // which skips the rest of the success path.
                                String yid = dataJson.getString("yid");
                                AccountManager.this.setYid(yid);
                                userId = dataJson.getString("user_id");
                                nickName = dataJson.getString("nickname");
                                avatarImage = dataJson.getString("headimgurl");
                                // Only a fresh registration is reported as such, while
                                // registration completion is reported for every code.
                                if (dataJson.optBoolean("wechat_register")) {
                                    EventTracker.reportRegister();
                                }
                                saveAccount(yid, nickName, userId);
                                EventTracker.reportRegistrationComplete(userId, code);
                                Toast.makeText(BaseApplication.getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                                // The state notification is posted before onLoginSuccess, so
                                // listeners hear of the state change before the refresh's info
                                // notification.
                                notifyAccountListeners(true, false, true);
                                //登陆成功，处理自动登录成功标签和数据
                                onLoginSuccess();
                                dataJson.optString("novice_cash");
                            } else {
                                EventTracker.reportRegistrationComplete(userId, code);
                                // Code -6666 and empty messages show no toast. Example: code 2
                                // with message x shows x, and code -6666 shows nothing.
                                if (code != -6666 && !TextUtils.isEmpty(message)) {
                                    Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 游客登录
     */
    public void loginAsTourist() {
        // Skipped while signed in. touristLoginTried is set before the request, so even a failed
        // tourist login stops later tryAutoLogin calls.
        if (isLoggedIn())
            return;
        touristLoginTried = true;
        RetrofitHttpManager.post("https://api.example/login/tourists_submit")
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        Logger.debug(TAG, "touristsLogin onError e=" + e.getMessage());
                    }

                    public void handleResponse(String response) {

                        super.onSuccess(response);
                        try {
                            Logger.debug(TAG, "touristsLogin onSuccess result=" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            if (code == 1) {
                                touristLoginTried = true;
                                String result = jsonObject.getJSONObject("data").getString("yid");
                                userName = jsonObject.getJSONObject("data").getString("user_name");
                                userId = jsonObject.getJSONObject("data").getString("user_id");

                                // Forced true rather than read from the response.
                                isTourist = true;
                                // As in autoLogin, only a changed yid is stored and put in the
                                // cookie.
                                if (!TextUtils.equals(yid, result)) {
                                    AccountManager.this.setYid(result);
                                    saveAccount(result, userName, userId);
                                }
                                onLoginSuccess();
                                // Unlike autoLogin, this path posts a state notification itself.
                                notifyAccountListeners(true, false, true);
                                // Reports through loginCallback, the field last set by autoLogin,
                                // which may belong to an earlier caller or be null.
                                if (loginCallback != null) {
                                    loginCallback.onSuccess(message);
                                }
                            } else {
                                if (loginCallback != null)
                                    loginCallback.onFailed(code, message);
                                Logger.debug("touristsLogin failed", message);
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged; loginCallback is not told.
                            Logger.debug("touristsLogin failed", e.getMessage());
                        }
                    }
                });


    }

    /**
     * 游客微信登录
     *
     * @param wechatCode 微信code
     */
    public void bindWechatForTourist(String wechatCode) {
        // Binds a wechat code to the current tourist account. On code 1 it replaces the yid, id,
        // name and picture, persists them and runs the same notify and onLoginSuccess steps as
        // loginWithWechat.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wechat_code", wechatCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
        RetrofitHttpManager.post("https://api.example/login/tourists_bind_wechat")
                .requestBody(requestBody)
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("code", "" + -1);
                        params.put("msg", e.getMessage());
                        TrackerReporter.reportEvent("tourists_bind_wechat", params);
                        Logger.debug(TAG, "loginWithWechatByTourists onError e=" + e.getMessage());
                        // Unlike loginWithWechat, a network error here also shows the generic
                        // error toast, using the context field set in the constructor.
                        Toast.makeText(BaseApplication.getContext(), context.getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
                    }

                    public void handleResponse(String response) {
                        super.onSuccess(response);
                        Logger.debug(TAG, "loginWithWechatByTourists onSuccess result=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            HashMap<String, String> params = new HashMap<>();
                            params.put("code", "" + code);
                            TrackerReporter.reportEvent("tourists_bind_wechat", params);
                            String message = jsonObject.optString("message");

                            // Reported for every code and before userId is replaced, so it carries
                            // the tourist's id, not the bound one.
                            EventTracker.reportRegistrationComplete(userId, code);
                            if (code == 1) {
                                // Every successful bind counts as a registration.
                                EventTracker.reportRegister();
                                JSONObject dataJson = jsonObject.optJSONObject("data");
                                String yid = dataJson.getString("yid");
                                AccountManager.this.setYid(yid);
                                userId = dataJson.getString("user_id");
                                // optString here, unlike getString in loginWithWechat, so a
                                // missing nickname or headimgurl becomes an empty string instead
                                // of aborting.
                                nickName = dataJson.optString("nickname");
                                avatarImage = dataJson.optString("headimgurl");
                                dataJson.optString("bind_phone");
                                saveAccount(yid, nickName, userId);
                                dataJson.optString("answer_desc");
                                dataJson.optString("answer_url");
                                Toast.makeText(BaseApplication.getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                                notifyAccountListeners(true, false, true);
                                //登陆成功，处理自动登录成功标签和数据
                                onLoginSuccess();
                                dataJson.optString("novice_cash");

                            } else {
                                // Same toast rule as loginWithWechat: code -6666 and empty
                                // messages stay silent.
                                if (code != -6666 && !TextUtils.isEmpty(message)) {
                                    Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            Logger.debug("WxLogin OnFailed2", e.getMessage());
                        }
                    }
                });
    }

    /**
     * 监听账户信息
     */
    public interface AccountListener {
        /**
         * 账户状态更改
         */
        void accountStateChange();

        /**
         * 更新账户信息
         */
        void updateAccountInfo();
    }

    /**
     * 登录回调
     */
    public interface LoginCallback {
        /**
         * 登录失败
         *
         * @param code  错误代码
         * @param error 错误信息
         */
        void onFailed(int code, String error);

        /**
         * 登录成功
         *
         * @param msg 成功信息
         */
        void onSuccess(String msg);
    }

    /**
     * 更新用户信息回调
     */
    public interface UpdateCallback {
        /**
         * 更新用户信息回调，调用此方法只在updateUserInfo的后面
         *
         * @param isSuccess 是否成功
         */
        void onUpdate(boolean isSuccess);
    }

    /**
     * 消息通知栏
     */
    private void showNotification() {
        // Needs an activity from ActivityHolder that is in the foreground, a non-zero
        // AppConfig.statusBarFlag and a non-empty barMsg; otherwise it returns without any change.
        Activity activity = ActivityHolder.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        Logger.debug(TAG, ForegroundChecker.isForeground(activity) + "    " + AppConfig.statusBarFlag);
        if (ForegroundChecker.isForeground(activity) && AppConfig.statusBarFlag != 0) {

            if (TextUtils.isEmpty(AccountManager.getInstance().barMsg)) {
                return;
            }
            Logger.debug(TAG, AccountManager.getInstance().barMsg + "    " + AccountManager.getInstance().barButton);
            // Only the first show is reported; later calls just update the text, because
            // notificationShown is never reset here, not even by logout.
            if (notificationShown) {
                //修改通知栏
                NotificationHelper.update(AccountManager.getInstance().barMsg, AccountManager.getInstance().barButton);
            } else {
                notificationShown = true;
                TrackerReporter.reportEvent("u_show_notification", null);
                NotificationHelper.show(activity, AccountManager.getInstance().barMsg, AccountManager.getInstance().barButton);
            }
        }

    }
}

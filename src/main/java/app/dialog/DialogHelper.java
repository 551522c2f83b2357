/*
 * Builds the app's dialogs from a few shared helpers. hostOf finds the activity, newDialog
 * inflates a layout that ignores outside taps, and setText, setIcon and onClick fill views that a
 * given layout may lack. Answer and reward dialogs can play a rewarded video through AdInitManager
 * and report its outcome with RewardRequests. Some dialogs post JSON to the server and refresh
 * other pages through EventBus. Three static fields point at the login, questionnaire and
 * scratch-card reward dialogs while they are up. They block a second copy or let a later refresh
 * find the one on screen, and each is cleared by its dismiss listener.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.ExchangeActivity;
import com.calbeto.wzking.home.answer.adapter.BoxCardsListAdapter;
import com.calbeto.wzking.home.answer.adapter.BoxProgressListAdapter;
import com.calbeto.wzking.home.answer.adapter.BoxRewardItemAdapter;
import com.calbeto.wzking.home.answer.adapter.ExchangeDialogItemAdapter;
import com.calbeto.wzking.home.answer.adapter.LottieDialogAdapter;
import com.calbeto.wzking.home.answer.adapter.NoviceRewardItemAdapter;
import com.calbeto.wzking.home.answer.adapter.QuestionListAdapter;
import com.calbeto.wzking.home.answer.entity.AnswerEntity;
import com.calbeto.wzking.home.answer.entity.BlindBoxEntity;
import com.calbeto.wzking.home.answer.entity.BoxInfoEntry;
import com.calbeto.wzking.home.answer.entity.BoxRewardEntry;
import com.calbeto.wzking.home.answer.entity.ExchangeDataEntry;
import com.calbeto.wzking.home.answer.entity.ExchangeEntry;
import com.calbeto.wzking.home.answer.entity.HomeFragmentEntry;
import com.calbeto.wzking.home.answer.entity.LottieEntry;
import com.calbeto.wzking.home.answer.entity.LottieRewardEntry;
import com.calbeto.wzking.home.answer.entity.QuestionEntity;
import com.calbeto.wzking.home.answer.entity.QuestionnaireEntity;
import com.calbeto.wzking.home.answer.entity.WishRareEntity;
import com.calbeto.wzking.home.answer.entity.WishSkinEntity;
import com.google.gson.Gson;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.message.FragmentRefreshMessageEvent;
import com.lannevel.box.x5Webview.X5WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import wechat.WechatAuthStandIn;

/**
 * Every dialog of the app. Each one is a BaseDialog with its own layout, shows what it is given
 * and answers through the callback its caller passes. Dialogs need an activity: a plain context
 * falls back to the activity in front, and nothing is shown when there is none.
 */
public class DialogHelper {

    private static final String TAG = "DialogHelper";

    /** dialogType values reported with the videos and the dialogs that carry them. */
    public static final String taskDialogTag = "task_dialog";
    public static final String redPackDialogTag = "red_pack_dialog";
    public static final String guaguaDialogTag = "guagua_dialog";

    /**
     * When a reward video last failed while its countdown ran (ms), 0 for none. For a short
     * while after it the answer dialog offers no video.
     */
    public static long adTimeout = 0;
    /**
     * Thirty seconds. If adTimeout holds time t, the answer dialog's video button comes back only
     * once the clock is more than 30 000 ms past t. With adTimeout 0 the check passes for any real
     * clock.
     */
    private static final long AD_RETRY_MILLIS = 30 * 1000;
    /** How long the loading and box-opening dialogs stay before they close themselves. */
    private static final long LOADING_MILLIS = 1500;

    private static final String QUESTIONNAIRE_URL = "http://api.quizapp.example/behaviors/answer_summit";
    private static final String WN_EXCHANGE_URL = "http://api.example/fragment/wn_exchange";
    private static final String BLIND_INFO_URL = "https://api.game.example/blind/blind_info";
    private static final String LUCKY_BOX_INFO_URL = "http://api.example/reward/lucky_box_info";

    /**
     * Non-null only while the login dialog is on screen. showWxLoginDialog refuses to open a
     * second one, and the dismiss listener clears the field.
     */
    private static Dialog loginDialog;
    /**
     * Same guard for the questionnaire: set on show, cleared on dismiss, checked before building
     * another.
     */
    private static Dialog questionnaireDialog;
    /** The scratch-card reward dialog refreshRewardDialog updates after the doubling video. */
    private static Dialog scratchRewardDialog;

    /**
     * How the answer dialogs end: onReward when the reward is taken as it is, onAdRewarded when a
     * video doubled it, onClose when it closes without one, onCloseClick for the close button,
     * onAdError when the video could not be shown (the dialog then stays).
     */
    public interface AnswerCallback {
        void onClose();

        void onReward();

        void onAdRewarded();

        void onCloseClick();

        void onAdError();
    }

    /** Called once the dialog has gone, however it was closed. */
    public interface CancelCallback {
        void onDone();
    }

    /** onConfirm for the confirm and close buttons, onCancel for the second (video) button. */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    // ---------------------------------------------------------------- building blocks

    private static Activity hostOf(Context context) {
        // Unwraps ContextWrapper layers, such as a theme wrapper around an activity, until it
        // reaches an activity or a context that is not a wrapper. An application context or a null
        // context ends with no activity and falls back to the one ActivityHolder holds.
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        Activity activity = c instanceof Activity ? (Activity) c : ActivityHolder.getInstance().getActivity();
        // A finishing activity cannot host a new window, so it counts the same as no activity.
        // Callers take null to mean there is nothing to show on.
        if (activity == null || activity.isFinishing()) {
            Logger.debug(TAG, "no activity to show a dialog on");
            return null;
        }
        return activity;
    }

    private static Dialog newDialog(Activity activity, int layout) {
        // Outside taps never close these dialogs. The back key still does, unless a caller also
        // calls setCancelable(false).
        Dialog dialog = new Dialog(activity, R.style.BaseDialog);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** Shows the text, or hides the view when there is none. Text with tags is read as HTML. */
    private static void setText(Dialog dialog, int id, CharSequence text) {
        TextView view = dialog.findViewById(id);
        // Lookups tolerate a layout without the id, because several different layouts share these
        // helpers.
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        // The HTML check is rough: text holding both a '<' and a '>' anywhere goes through
        // Html.fromHtml. So "a<br/>b" renders on two lines, while text with only one of the two
        // characters is shown as given.
        String s = text.toString();
        view.setText(s.contains("<") && s.contains(">") ? Html.fromHtml(s) : text);
        view.setVisibility(View.VISIBLE);
    }

    private static void onClick(Dialog dialog, int id, View.OnClickListener listener) {
        View view = dialog.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private static void setIcon(Dialog dialog, int id, String url) {
        ImageView view = dialog.findViewById(id);
        if (view == null) {
            return;
        }
        // An empty url hides the image. A url is handed to ImageLoader together with def_bg.
        if (TextUtils.isEmpty(url)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        ImageLoader.load(view, url, R.drawable.def_bg);
    }

    private static void dismissQuietly(Dialog dialog) {
        // Dismissing after the host activity has gone can throw. The exception is logged instead,
        // which matters for late callbacks such as video results and network replies.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private static void toast(CharSequence text) {
        ToastUtils.showToast(BaseApplication.getContext(), text, Toast.LENGTH_SHORT);
    }

    /**
     * Sends exactly one key/value pair as the event's parameters.
     */
    private static void track(String event, String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        TrackerReporter.reportEvent(event, params);
    }

    private static void openPage(Activity activity, String url) {
        // An empty url does nothing rather than opening a blank page.
        if (!TextUtils.isEmpty(url)) {
            X5WebViewActivity.startWebViewActivity(activity, url);
        }
    }

    /**
     * Title, message and up to two buttons. confirm runs after the dialog closes; a null
     * cancelText shows one button.
     */
    private static Dialog messageDialog(Activity activity, CharSequence title, CharSequence message,
                                        CharSequence confirmText, CharSequence cancelText, final Runnable confirm) {
        final Dialog dialog = newDialog(activity, R.layout.dialog_message);
        setText(dialog, R.id.dialog_title, title);
        setText(dialog, R.id.dialog_message, message);
        // A null confirmText keeps whatever label the layout gives the confirm button.
        if (confirmText != null) {
            ((TextView) dialog.findViewById(R.id.dialog_confirm)).setText(confirmText);
        }
        if (cancelText != null) {
            setText(dialog, R.id.dialog_cancel, cancelText);
        }
        // Cancel only closes the dialog. Neither cancel nor back reports anything, so a caller
        // only ever hears about confirm.
        onClick(dialog, R.id.dialog_cancel, v -> dialog.dismiss());
        onClick(dialog, R.id.dialog_confirm, v -> {
            dialog.dismiss();
            if (confirm != null) {
                confirm.run();
            }
        });
        return dialog;
    }

    /** The reward layout with its close and confirm buttons closing it. */
    private static Dialog rewardDialog(Activity activity, CharSequence title, String iconUrl, CharSequence reward, CharSequence message) {
        // Both buttons only close the dialog. Callers that need a result overwrite these listeners
        // afterwards, as showRewardDialog, showBoxRewardCardDialog and lotteryResult do.
        final Dialog dialog = newDialog(activity, R.layout.dialog_reward);
        setText(dialog, R.id.dialog_title, title);
        setIcon(dialog, R.id.dialog_icon, iconUrl);
        setText(dialog, R.id.dialog_reward, reward);
        setText(dialog, R.id.dialog_message, message);
        onClick(dialog, R.id.dialog_close, v -> dialog.dismiss());
        onClick(dialog, R.id.dialog_confirm, v -> dialog.dismiss());
        return dialog;
    }

    /** "+award" for fragment awards, else "+reward" when there is one. */
    private static String rewardText(AnswerEntity entity) {
        // A non-empty award wins even when reward is also set. For example, award "10" gives
        // "+10". With no award, reward 2.0 gives "+2", and reward 0 gives an empty string, which
        // setText hides.
        if (!TextUtils.isEmpty(entity.getAward())) {
            return "+" + entity.getAward();
        }
        if (entity.getReward() > 0) {
            return "+" + trimNumber(entity.getReward());
        }
        return "";
    }

    private static String trimNumber(double value) {
        // Whole values drop the decimal part: 5.0 gives "5", while 5.5 stays "5.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String amountText(String txType, String reward) {
        // The type is matched ignoring case. Any other type, or null, returns the reward unchanged
        // and without a plus sign. For example, ("CASH", "1.5") gives "+1.5" followed by the cash
        // unit.
        if ("cash".equalsIgnoreCase(txType)) {
            return "+" + reward + "元";
        }
        if ("gold".equalsIgnoreCase(txType)) {
            return "+" + reward + "金币";
        }
        return reward;
    }

    /**
     * The string is sent unchanged as an application/json UTF-8 body. Callers build it with
     * JSONObject.toString.
     */
    private static void post(String url, String json, final SimpleCallBack<String> callBack) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        RetrofitHttpManager.post(url).requestBody(body).execute(callBack);
    }

    // ---------------------------------------------------------------- account

    /**
     * WeChat sign-in. With the agreement accepted, the WeChat button gets an authorisation code
     * and logs in with it, or binds it to the tourist account when a tourist is signed in.
     */
    public static void showWxLoginDialog(Context context) {
        final Activity activity = hostOf(context);
        // While a login dialog is showing, another call is ignored rather than stacking a second
        // one.
        if (activity == null || (loginDialog != null && loginDialog.isShowing())) {
            return;
        }
        final Dialog dialog = newDialog(activity, R.layout.dialog_login);
        final CheckBox agree = dialog.findViewById(R.id.dialog_login_agree);
        onClick(dialog, R.id.dialog_login_user_agreement, v -> openPage(activity, ThirdPartyKeys.getUserAgreementUrl()));
        onClick(dialog, R.id.dialog_login_privacy, v -> openPage(activity, ThirdPartyKeys.getPrivacyPolicyUrl()));
        onClick(dialog, R.id.dialog_close, v -> dialog.dismiss());
        onClick(dialog, R.id.dialog_login_wechat, v -> {
            // The agreement box must be ticked before any sign-in is tried. Unticked, the dialog
            // stays open with a toast.
            if (!agree.isChecked()) {
                toast(activity.getString(R.string.dialog_login_need_agree));
                return;
            }
            // An empty code means no authorisation came back. The dialog stays open so the user
            // can tap again.
            String code = WechatAuthStandIn.requestAuthCode(activity);
            if (TextUtils.isEmpty(code)) {
                return;
            }
            AccountManager accountManager = AccountManager.getInstance();
            // A signed-in tourist binds WeChat to the current account. Anyone else, including
            // someone not signed in, logs in with the code instead.
            boolean bind = accountManager.isLoggedIn() && accountManager.isTourist();
            track("b_click_wechat_login", "bind", String.valueOf(bind));
            if (bind) {
                accountManager.bindWechatForTourist(code);
            } else {
                accountManager.loginWithWechat(code);
            }
            // The dialog closes right after the code is handed to AccountManager. What happens
            // next is left to AccountManager.
            dialog.dismiss();
        });
        // Cleared on every dismissal, so the guard above blocks only while this dialog is actually
        // up.
        dialog.setOnDismissListener(d -> loginDialog = null);
        loginDialog = dialog;
        dialog.show();
    }

    public static void showLogoutDialog(Activity activity) {
        // hostOf serves only as a check here. The dialog is still built on the activity passed in,
        // not on the one hostOf resolves.
        if (hostOf(activity) == null) {
            return;
        }
        // A null confirmText keeps the layout's label. Confirming closes the dialog, then calls
        // logoutAccount(true).
        messageDialog(activity, activity.getString(R.string.dialog_logout_title), activity.getString(R.string.dialog_logout_message),
                null, activity.getString(R.string.dialog_cancel), () -> AccountManager.getInstance().logoutAccount(true)).show();
    }

    /**
     * Explains a refused permission; its button opens the app's system settings. Not shown yet.
     */
    public static Dialog createPermissionDialog(final Context context, String content) {
        final Activity activity = hostOf(context);
        // With no usable activity, the dialog is built on the given context itself.
        Context host = activity != null ? activity : context;
        final Dialog dialog = new Dialog(host, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_message);
        setText(dialog, R.id.dialog_title, host.getString(R.string.dialog_permission_title));
        setText(dialog, R.id.dialog_message, content);
        setText(dialog, R.id.dialog_cancel, host.getString(R.string.dialog_cancel));
        ((TextView) dialog.findViewById(R.id.dialog_confirm)).setText(R.string.dialog_go_settings);
        onClick(dialog, R.id.dialog_cancel, v -> dialog.dismiss());
        onClick(dialog, R.id.dialog_confirm, v -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", host.getPackageName(), null));
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
            if (!(host instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A device without this settings screen must not crash the app, so the failure is only
            // logged.
            try {
                host.startActivity(intent);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        });
        return dialog;
    }

    // ---------------------------------------------------------------- answering

    /**
     * The outcome of an answer: right or wrong (with the right answer), the reward and, when the
     * answer carries an ad reward, a video that doubles it.
     */
    public static void showAnswerResultDialog(Activity activity, QuestionEntity question, final AnswerEntity entity, long startTime,
                                              final AnswerCallback callback) {
        final Activity host = hostOf(activity);
        if (host == null || entity == null) {
            return;
        }
        final Dialog dialog = newDialog(host, R.layout.dialog_answer_result);
        // Back cannot close this dialog either. The only ways out are the confirm, video and close
        // buttons, and each of them reports to callback.
        dialog.setCancelable(false);
        // Only is_right 1 counts as a right answer; any other value is wrong.
        boolean right = entity.getIs_right() == 1;
        AnswerEntity.DialogInfoBean info = entity.getDialog_info();
        // The title from dialog_info wins over the built-in right or wrong titles. An empty server
        // title falls back as if it were missing.
        String title = info != null && !TextUtils.isEmpty(info.getStrTitleInfo()) ? info.getStrTitleInfo() : (right ? "回答正确" : "回答错误");
        setText(dialog, R.id.dialog_title, title);
        String subtitle = info != null ? info.getStrTitleInfo_2() : null;
        // A made-up streak subtitle is used only for a right answer whose dialog_info gives no
        // second title.
        if (TextUtils.isEmpty(subtitle) && right && !TextUtils.isEmpty(entity.getContinuous_win())) {
            subtitle = "已连续答对" + entity.getContinuous_win() + "题";
        }
        setText(dialog, R.id.dialog_subtitle, subtitle);
        // The right answer is looked up only for a wrong answer and needs the question. When
        // nothing matches, setText hides the row.
        if (!right && question != null) {
            setText(dialog, R.id.dialog_right_answer, rightAnswerText(question));
        }
        final String reward = rewardText(entity);
        setText(dialog, R.id.dialog_reward, reward);
        setText(dialog, R.id.dialog_message, info != null && !TextUtils.isEmpty(info.getStrMessageInfo()) ? info.getStrMessageInfo() : entity.getDesc());
        // A startTime of 0 or less means no timer line. A clock set back gives 0 seconds rather
        // than a negative count. For example, 12 345 ms after startTime shows 12 seconds.
        if (startTime > 0) {
            long seconds = Math.max(0, (System.currentTimeMillis() - startTime) / 1000);
            setText(dialog, R.id.dialog_time, "本题用时 " + seconds + " 秒");
        }

        // A reward is claimable only for a right answer with non-empty reward text. This chooses
        // onReward over onClose on confirm, and the direct-claim label.
        final boolean hasReward = right && !TextUtils.isEmpty(reward);
        AnswerEntity.DialogInfoBean.PBtnsInfoBean buttons = info != null ? info.getPBtnsInfo() : null;
        final TextView confirm = dialog.findViewById(R.id.dialog_confirm);
        // The server's descs label wins over the built-in one. With neither, the layout's label
        // stays.
        if (buttons != null && !TextUtils.isEmpty(buttons.getDescs())) {
            confirm.setText(buttons.getDescs());
        } else if (hasReward) {
            confirm.setText(R.string.dialog_claim_direct);
        }
        final String adType = entity.getAd_reward_info() != null ? entity.getAd_reward_info().getAd_type() : "";
        final boolean forceVideo = info != null && info.getForce_video() == 1;
        final TextView video = dialog.findViewById(R.id.dialog_video_button);
        // The video button is shown only when the answer carries an ad type and the last failed
        // video is more than AD_RETRY_MILLIS old. Otherwise the button keeps the layout's
        // visibility.
        if (!TextUtils.isEmpty(adType) && System.currentTimeMillis() - adTimeout > AD_RETRY_MILLIS) {
            video.setVisibility(View.VISIBLE);
            if (buttons != null && !TextUtils.isEmpty(buttons.getDesc())) {
                video.setText(buttons.getDesc());
            }
            // force_video 1 hides confirm, leaving video and close as the only exits. If the video
            // then fails, onVideoError brings confirm back so the user can still leave with the
            // plain reward.
            if (forceVideo) {
                confirm.setVisibility(View.GONE);
            }
        }
        // The id reported with the video comes from ad_reward_info and falls back to the
        // question's own id.
        String questionId = entity.getAd_reward_info() != null ? entity.getAd_reward_info().getQuestion_id() : "";
        if (TextUtils.isEmpty(questionId) && question != null) {
            questionId = question.getQuestion_id();
        }
        final String adQuestionId = questionId;
        video.setOnClickListener(v -> {
            // Repeated taps within 800 ms are dropped, so one tap plays one video.
            if (ClickThrottle.checkDuplicate(v.getId())) {
                return;
            }
            // Taken before the video starts and passed to reportAdReward together with the
            // outcome.
            final long adStart = System.currentTimeMillis();
            AdInitManager.getInstance().showVideo(new AdInitManager.AdVideoCallback() {
                @Override
                public void onVideoResult(String placementId, final boolean isRewarded) {
                    // The dialog closes on any result. The caller's callback runs inside the
                    // Runnable given to reportAdReward, so when it fires is up to RewardRequests.
                    dismissQuietly(dialog);
                    RewardRequests.reportAdReward(adType, adQuestionId, () -> {
                        if (callback == null) {
                            return;
                        }
                        // A skipped video ends like closing without a reward: onClose, never
                        // onReward.
                        if (isRewarded) {
                            callback.onAdRewarded();
                        } else {
                            callback.onClose();
                        }
                    }, adStart, isRewarded);
                }

                @Override
                public void onVideoClose(String placementId) {
                }

                @Override
                public void onVideoShow(String placementId) {
                    track("b_show_video", "dialogType", "answerDialog");
                }

                @Override
                public void onVideoError(String message) {
                    // The dialog stays up with the video button hidden and confirm restored, so
                    // the user can still finish the answer.
                    toast("视频加载失败，请稍后再试");
                    video.setVisibility(View.GONE);
                    confirm.setVisibility(View.VISIBLE);
                    if (callback != null) {
                        callback.onAdError();
                    }
                }
            }, AdInitManager.getPlacement(), host);
        });
        // Confirm reports onReward only when a reward was claimable, otherwise onClose.
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (callback == null) {
                return;
            }
            if (hasReward) {
                callback.onReward();
            } else {
                callback.onClose();
            }
        });
        // The close button reports onCloseClick, separate from onClose, whatever the reward.
        onClick(dialog, R.id.dialog_close, v -> {
            dialog.dismiss();
            if (callback != null) {
                callback.onCloseClick();
            }
        });
        dialog.show();
    }

    /**
     * Compares right_answer with each answer_id. Returns null when the question has no right
     * answer, no answer list or no matching entry.
     */
    private static String rightAnswerText(QuestionEntity question) {
        String rightId = question.getRight_answer();
        if (TextUtils.isEmpty(rightId) || question.getAnswer_list() == null) {
            return null;
        }
        for (QuestionEntity.AnswerListBean answer : question.getAnswer_list()) {
            if (rightId.equals(answer.getAnswer_id())) {
                return "正确答案：" + answer.getAnswer_name();
            }
        }
        return null;
    }

    /** A failed answer request; its button goes on to the next question. */
    public static void showExceptionDialog(Activity activity, String message, final AnswerCallback callback) {
        Activity host = hostOf(activity);
        if (host == null) {
            return;
        }
        // An empty message falls back to a generic network notice. The only button reports onClose
        // once the dialog has closed.
        Dialog dialog = messageDialog(host, "提示", TextUtils.isEmpty(message) ? "网络异常" : message,
                host.getString(R.string.dialog_continue_answer), null, () -> {
                    if (callback != null) {
                        callback.onClose();
                    }
                });
        // Not cancelable, so the answer flow goes on only through the button.
        dialog.setCancelable(false);
        dialog.show();
    }

    /** How many more right answers the next lucky draw needs. */
    public static void showLuckProgressToast(Context context, QuestionEntity question) {
        if (question == null) {
            return;
        }
        // Compares the next lucky level with the current level. For example, next 10 and current 7
        // gives a toast asking for 3 more answers. A gap of 0 or less shows the tips_song_2 string
        // instead.
        int remain = question.getNext_luck_level() - question.getGame_level();
        if (remain > 0) {
            toast("再答对" + remain + "题即可抽奖");
        } else {
            toast(BaseApplication.getContext().getString(R.string.tips_song_2));
        }
    }

    /** The answer rules, shown the first time a question asks for them. */
    public static void showNewUserDialog(Context context) {
        Activity host = hostOf(context);
        if (host == null) {
            return;
        }
        messageDialog(host, host.getString(R.string.dialog_new_user_title), host.getString(R.string.dialog_new_user_rule),
                host.getString(R.string.dialog_know), null, null).show();
    }

    /** The novice withdrawal is ready; its button goes to the my tab, where it is taken out. */
    public static void showNewWithdrawGuideDialog(Activity activity) {
        Activity host = hostOf(activity);
        if (host == null) {
            return;
        }
        messageDialog(host, host.getString(R.string.dialog_withdraw_guide_title), host.getString(R.string.dialog_withdraw_guide_message),
                host.getString(R.string.dialog_go_withdraw), host.getString(R.string.dialog_cancel), TaskItemHandler::postMyPageEvent).show();
    }

    /**
     * The novice rewards of the config. listener runs once the dialog has gone, however it was
     * closed, so the caller's paused playback always resumes.
     */
    public static void showNewUserGuideDialog(Activity activity, final DialogInterface.OnClickListener listener) {
        Activity host = hostOf(activity);
        // Without a host, the listener still gets BUTTON_POSITIVE, with a null dialog, so the
        // caller's flow carries on.
        if (host == null) {
            if (listener != null) {
                listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
            return;
        }
        final Dialog dialog = newDialog(host, R.layout.dialog_list);
        setText(dialog, R.id.dialog_title, "新人福利");
        setText(dialog, R.id.dialog_message, "答题即可领取以下奖励");
        RecyclerView recycler = dialog.findViewById(R.id.dialog_recycler);
        recycler.setLayoutManager(new GridLayoutManager(host, 3));
        recycler.setAdapter(new NoviceRewardItemAdapter(host, AppConfig.noviceAwardList));
        ((TextView) dialog.findViewById(R.id.dialog_confirm)).setText("开始答题");
        onClick(dialog, R.id.dialog_confirm, v -> dialog.dismiss());
        onClick(dialog, R.id.dialog_close, v -> dialog.dismiss());
        // Both buttons and the back key all end in this listener, which reports BUTTON_POSITIVE
        // whichever way the dialog closed.
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onClick(d, DialogInterface.BUTTON_POSITIVE);
            }
        });
        dialog.show();
    }

    public static void showCountHintDialog(Context context, HomeFragmentEntry.DataBean.WinDescInfoBean info) {
        Activity host = hostOf(context);
        if (host == null || info == null) {
            return;
        }
        messageDialog(host, info.getName(), info.getDesc(), host.getString(R.string.dialog_know), null, null).show();
    }

    /** The fragment rules of the answer page. */
    public static void showQuestionHintDialog(Context context, QuestionEntity.DescInfo info) {
        Activity host = hostOf(context);
        if (host == null || info == null) {
            return;
        }
        // A server label for the button replaces the default when it is set.
        messageDialog(host, info.getTitle(), info.getDesc_top(),
                TextUtils.isEmpty(info.getDesc_btn()) ? host.getString(R.string.dialog_know) : info.getDesc_btn(), null, null).show();
    }

    /**
     * The level the user has reached: current and next level, the progress (current_advance, a
     * number or a percentage) and the two descriptions.
     */
    public static void showMyGradeDialog(Context context, JSONObject levelInfo) {
        Activity host = hostOf(context);
        if (host == null || levelInfo == null) {
            return;
        }
        final Dialog dialog = newDialog(host, R.layout.dialog_grade);
        setText(dialog, R.id.dialog_level_current, "Lv." + levelInfo.optInt("current_level"));
        setText(dialog, R.id.dialog_level_next, "Lv." + levelInfo.optInt("next_level"));
        // current_advance may be a number or a percentage. "45.8%" parses to 45, since the cast
        // truncates. Unreadable text gives 0, and the bar is kept within 0 to 100, while the raw
        // string is shown beside it.
        String advance = levelInfo.optString("current_advance");
        int progress = 0;
        try {
            progress = (int) Double.parseDouble(advance.replace("%", "").trim());
        } catch (NumberFormatException ignored) {
        }
        ((ProgressBar) dialog.findViewById(R.id.dialog_progress)).setProgress(Math.max(0, Math.min(100, progress)));
        setText(dialog, R.id.dialog_progress_text, advance);
        String left = levelInfo.optString("left_desc");
        String right = levelInfo.optString("right_desc");
        // Either description on its own is shown as it is. Both together are joined with <br/>,
        // which makes setText render them as HTML on two lines.
        setText(dialog, R.id.dialog_message, TextUtils.isEmpty(right) ? left : (TextUtils.isEmpty(left) ? right : left + "<br/>" + right));
        onClick(dialog, R.id.dialog_confirm, v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * The questionnaire of the config's answer_conf ({id, question, is_many, answer_list}). It is
     * submitted once every question has an answer.
     */
    public static void showQuestionnaireDialog(Context context, JSONArray answerConf) {
        final Activity host = hostOf(context);
        // Ignored with no host, with an empty config, or while a questionnaire is already on
        // screen.
        if (host == null || answerConf == null || answerConf.length() == 0
                || (questionnaireDialog != null && questionnaireDialog.isShowing())) {
            return;
        }
        final List<QuestionnaireEntity> questions = new ArrayList<>();
        final List<QuestionnaireEntity> answers = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < answerConf.length(); i++) {
            JSONObject item = answerConf.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // Each config item is parsed by Gson on its own, and entries that are not objects are
            // skipped. A null answer_list becomes an empty list so the adapter can iterate it.
            QuestionnaireEntity question = gson.fromJson(item.toString(), QuestionnaireEntity.class);
            if (question.getAnswer_list() == null) {
                question.setAnswer_list(new ArrayList<>());
            }
            questions.add(question);
            // answers stays index-aligned with questions. Each entry copies id, is_many and the
            // question text and starts with an empty answer_list.
            QuestionnaireEntity answer = new QuestionnaireEntity();
            answer.setId(question.getId());
            answer.setIs_many(question.getIs_many());
            answer.setQuestion(question.getQuestion());
            answer.setAnswer_list(new ArrayList<>());
            answers.add(answer);
        }
        // If no entry could be read there is nothing to ask, so no dialog is built.
        if (questions.isEmpty()) {
            return;
        }
        final Dialog dialog = newDialog(host, R.layout.dialog_list);
        setText(dialog, R.id.dialog_title, "问卷调查");
        setText(dialog, R.id.dialog_message, "完成问卷，帮助我们做得更好");
        RecyclerView recycler = dialog.findViewById(R.id.dialog_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(host));
        final QuestionListAdapter adapter = new QuestionListAdapter(host, questions, answers);
        recycler.setAdapter(adapter);
        ((TextView) dialog.findViewById(R.id.dialog_confirm)).setText(R.string.dialog_submit);
        onClick(dialog, R.id.dialog_close, v -> dialog.dismiss());
        onClick(dialog, R.id.dialog_confirm, v -> {
            if (ClickThrottle.checkDuplicate(v.getId())) {
                return;
            }
            // Submission waits until the adapter reports every question answered.
            if (!adapter.allAnswered()) {
                toast("请完成问卷后再提交");
                return;
            }
            JSONObject body = new JSONObject();
            try {
                body.put("source", "answer");
                // answer_list goes in as a JSON string produced by fastjson inside the body, not
                // as a nested array.
                body.put("answer_list", JSON.toJSONString(adapter.getAnswers()));
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            post(QUESTIONNAIRE_URL, body.toString(), new SimpleCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    JSONObject json = parse(response);
                    // On code 1, the user info is refreshed and the dialog closes. Any other reply
                    // shows the server's message, or a default one, and keeps the answers on
                    // screen.
                    if (json != null && json.optInt("code") == 1) {
                        toast("提交成功");
                        AccountManager.getInstance().refreshUserInfo();
                        dismissQuietly(dialog);
                    } else {
                        toast(json != null && !TextUtils.isEmpty(json.optString("message")) ? json.optString("message") : "提交失败，请稍后再试");
                    }
                }

                @Override
                public void onError(ApiException e) {
                    toast("网络异常，请稍后再试");
                }
            });
        });
        dialog.setOnDismissListener(d -> questionnaireDialog = null);
        questionnaireDialog = dialog;
        dialog.show();
    }

    /**
     * Returns null for any reply that is not a JSON object, and callers treat that like a failed
     * request.
     */
    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            Logger.error(TAG, "unreadable reply: " + response);
            return null;
        }
    }

    // ---------------------------------------------------------------- rewards

    /** A reward the server has granted (a video reward of dialog_type 1). */
    public static void showSuccessDialog(Activity activity, AnswerEntity entity) {
        // With withVideo false there is never a doubling button, even when ad_reward_info is set,
        // and with no tag nothing is reported.
        showEntityReward(activity, entity, null, "恭喜获得", false);
    }

    public static void showAnswerRewardToast(AnswerEntity entity) {
        if (entity == null) {
            return;
        }
        // The forced toast text wins, then desc, then a built-in prefix followed by the reward
        // text. For example, with no texts and reward 3.0, the prefix is followed by "+3".
        String text = entity.getForce_toast_msg();
        if (TextUtils.isEmpty(text)) {
            text = !TextUtils.isEmpty(entity.getDesc()) ? entity.getDesc() : "获得碎片" + rewardText(entity);
        }
        toast(text);
    }

    /** The result of a small red-pack withdrawal. */
    public static void showRedPackRewardDialog(Activity activity, AnswerEntity entity, String tag) {
        showEntityReward(activity, entity, tag, "红包到账", true);
    }

    /** The reward of a finished task. */
    public static void showTaskRewardDialog(Context context, AnswerEntity entity, String tag) {
        // hostOf runs here and again inside showEntityReward. A context that resolves to no
        // activity arrives there as null, and showEntityReward then falls back to the activity
        // ActivityHolder holds.
        showEntityReward(hostOf(context), entity, tag, "任务奖励", true);
    }

    /**
     * The entity's dialog_info title and message, its icon and reward. With withVideo and an
     * ad_reward_info ad type, a video doubles the reward; its show is reported under tag.
     */
    private static void showEntityReward(Activity activity, final AnswerEntity entity, final String tag, String defaultTitle, boolean withVideo) {
        final Activity host = hostOf(activity);
        if (host == null || entity == null) {
            return;
        }
        AnswerEntity.DialogInfoBean info = entity.getDialog_info();
        String title = info != null && !TextUtils.isEmpty(info.getStrTitleInfo()) ? info.getStrTitleInfo() : defaultTitle;
        String message = info != null && !TextUtils.isEmpty(info.getStrMessageInfo()) ? info.getStrMessageInfo() : entity.getDesc();
        // Without icon_info there is no url, and setIcon hides the image.
        String icon = entity.getIcon_info() != null ? entity.getIcon_info().getIcon() : null;
        final Dialog dialog = rewardDialog(host, title, icon, rewardText(entity), message);
        final AnswerEntity.AdRewardInfoBean adInfo = entity.getAd_reward_info();
        // The video button is switched on only for withVideo callers with a non-empty ad type.
        // Otherwise the layout decides its visibility.
        if (withVideo && adInfo != null && !TextUtils.isEmpty(adInfo.getAd_type())) {
            final TextView video = dialog.findViewById(R.id.dialog_video_button);
            video.setVisibility(View.VISIBLE);
            video.setOnClickListener(v -> playDoublingVideo(host, dialog, adInfo.getAd_type(), adInfo.getQuestion_id(), tag));
        }
        // The show is reported only when the caller passed a tag.
        if (!TextUtils.isEmpty(tag)) {
            track("b_show_dialog", "dialogType", tag);
        }
        dialog.show();
    }

    /** Plays the video behind a reward dialog and reports it; the dialog closes with the video. */
    private static void playDoublingVideo(Activity host, final Dialog dialog, final String adType, final String answerId, final String tag) {
        final long adStart = System.currentTimeMillis();
        AdInitManager.getInstance().showVideo(new AdInitManager.AdVideoCallback() {
            @Override
            public void onVideoResult(String placementId, boolean isRewarded) {
                // The dialog closes on any result. A skipped video shows a toast and is still
                // reported, with isRewarded false.
                dismissQuietly(dialog);
                if (!isRewarded) {
                    toast("跳过视频，翻倍失败");
                }
                // No completion Runnable is passed, so nothing more happens here after the report.
                RewardRequests.reportAdReward(adType, answerId, null, adStart, isRewarded);
            }

            @Override
            public void onVideoClose(String placementId) {
            }

            @Override
            public void onVideoShow(String placementId) {
                // Dialogs without a tag report their video under rewardDialog.
                track("b_show_video", "dialogType", TextUtils.isEmpty(tag) ? "rewardDialog" : tag);
            }

            @Override
            public void onVideoError(String message) {
                // On failure the video button is hidden so it cannot be tapped again. The dialog
                // stays for its confirm and close buttons.
                toast("视频加载失败，请稍后再试");
                View video = dialog.findViewById(R.id.dialog_video_button);
                if (video != null) {
                    video.setVisibility(View.GONE);
                }
            }
        }, AdInitManager.getPlacement(), host);
    }

    /**
     * A scratch-card reward. Confirm and close call onConfirm; the video button calls onCancel and
     * leaves the dialog up for refreshRewardDialog.
     */
    public static void showRewardDialog(Activity activity, String reward, String message, String tag, final ConfirmCallback callback) {
        Activity host = hostOf(activity);
        if (host == null) {
            return;
        }
        final Dialog dialog = rewardDialog(host, "恭喜获得", null, reward, message);
        dialog.setCancelable(false);
        // Confirm and close share one listener, so the caller cannot tell the two apart.
        View.OnClickListener confirm = v -> {
            dialog.dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        };
        onClick(dialog, R.id.dialog_confirm, confirm);
        onClick(dialog, R.id.dialog_close, confirm);
        TextView video = dialog.findViewById(R.id.dialog_video_button);
        video.setVisibility(View.VISIBLE);
        // The video button does not dismiss. The caller plays the video and later calls
        // refreshRewardDialog, which finds this same dialog through scratchRewardDialog.
        video.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCancel();
            }
        });
        if (!TextUtils.isEmpty(tag)) {
            track("b_show_dialog", "dialogType", tag);
        }
        // Cleared on dismiss, so refreshRewardDialog builds a new dialog once this one is gone.
        dialog.setOnDismissListener(d -> scratchRewardDialog = null);
        scratchRewardDialog = dialog;
        dialog.show();
    }

    /**
     * Puts the doubled amounts into the scratch-card reward dialog (or a new one when it has
     * gone); its buttons then call the new callback's onConfirm.
     */
    public static void refreshRewardDialog(int bonusGold, double bonusCash, final ConfirmCallback callback) {
        String cash = String.format("%.2f", bonusCash);
        String reward;
        // Cash is compared with exactly 0 and formatted to two places. Gold 100 with cash 0 gives
        // "+100" and the gold unit, and gold 0 with cash 1.5 gives "+1.50" and the cash unit. Both
        // non-zero gives gold equals cash, for example 100 gold = 1.50.
        if (bonusCash == 0) {
            reward = "+" + bonusGold + "金币";
        } else if (bonusGold == 0) {
            reward = "+" + cash + "元";
        } else {
            reward = "+" + bonusGold + "金币=" + cash + "元";
        }
        Dialog dialog = scratchRewardDialog;
        if (dialog == null || !dialog.isShowing()) {
            // hostOf(null) skips unwrapping and uses the held activity. With none, the doubled
            // amount is not shown at all.
            Activity host = hostOf(null);
            if (host == null) {
                return;
            }
            dialog = rewardDialog(host, "恭喜获得", null, reward, null);
            dialog.setCancelable(false);
            dialog.setOnDismissListener(d -> scratchRewardDialog = null);
            scratchRewardDialog = dialog;
            dialog.show();
        }
        final Dialog shown = dialog;
        setText(shown, R.id.dialog_reward, reward);
        setText(shown, R.id.dialog_message, "翻倍奖励已到账");
        // The video button is hidden on both paths, so the reward cannot be doubled a second time.
        shown.findViewById(R.id.dialog_video_button).setVisibility(View.GONE);
        // The buttons are rebound to the new callback, replacing the listeners showRewardDialog
        // set.
        View.OnClickListener confirm = v -> {
            shown.dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        };
        onClick(shown, R.id.dialog_confirm, confirm);
        onClick(shown, R.id.dialog_close, confirm);
    }

    /** What opening a lucky box gave (cash or gold). */
    public static void showLottieRewardDialog(Context context, LottieRewardEntry.DataBean data, int index) {
        Activity host = hostOf(context);
        if (host == null || data == null) {
            return;
        }
        // index counts from zero, while the message counts from one, so index 0 is shown as the
        // first box.
        rewardDialog(host, "宝箱已开启", null, amountText(data.getReward_type(), data.getReward()), "第" + (index + 1) + "个宝箱").show();
    }

    /**
     * The lucky box's prizes (icons and descriptions); position and status are the box's place
     * and state, reported with the show.
     */
    public static void showLottieDialog(Context context, List<LottieEntry.DataBean.LuckyListBean.LuckyBoxIconBean> icons, String desc,
                                        int position, int status) {
        Activity host = hostOf(context);
        if (host == null) {
            return;
        }
        // Position and status are reported as strings, once for each time the dialog is shown.
        HashMap<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(position));
        params.put("status", String.valueOf(status));
        TrackerReporter.reportEvent("u_show_box_help_dialog", params);
        final Dialog dialog = newDialog(host, R.layout.dialog_list);
        setText(dialog, R.id.dialog_title, "宝箱奖励");
        setText(dialog, R.id.dialog_message, desc);
        RecyclerView recycler = dialog.findViewById(R.id.dialog_recycler);
        recycler.setLayoutManager(new GridLayoutManager(host, 3));
        recycler.setAdapter(new LottieDialogAdapter(host, icons));
        ((TextView) dialog.findViewById(R.id.dialog_confirm)).setText(R.string.dialog_know);
        onClick(dialog, R.id.dialog_confirm, v -> dialog.dismiss());
        onClick(dialog, R.id.dialog_close, v -> dialog.dismiss());
        dialog.show();
    }

    public static void showNoWithdrawDialog(Context context) {
        Activity host = hostOf(context);
        if (host == null) {
            return;
        }
        messageDialog(host, host.getString(R.string.dialog_no_withdraw_title), host.getString(R.string.dialog_no_withdraw_message),
                host.getString(R.string.dialog_know), null, null).show();
    }

    // ---------------------------------------------------------------- boxes

    /**
     * The box's progress rows (a claimable row starts the draw and closes this dialog) and its
     * prize pool. callback runs once the dialog has gone.
     */
    public static void showBoxInfoDialog(Context context, BoxInfoEntry entry, final CancelCallback callback) {
        Activity host = hostOf(context);
        if (host == null || entry == null) {
            return;
        }
        final Dialog dialog = newDialog(host, R.layout.dialog_box_info);
        RecyclerView progressList = dialog.findViewById(R.id.dialog_box_progress_list);
        progressList.setLayoutManager(new LinearLayoutManager(host));
        BoxProgressListAdapter progressAdapter = new BoxProgressListAdapter(host, entry.getInfo_list());
        // A row click only dismisses this dialog. The position it passes is not used here.
        progressAdapter.setOnProgressClickListener(position -> dialog.dismiss());
        progressList.setAdapter(progressAdapter);
        RecyclerView cardsList = dialog.findViewById(R.id.dialog_box_cards_list);
        cardsList.setLayoutManager(new GridLayoutManager(host, 4));
        cardsList.setAdapter(new BoxCardsListAdapter(host, entry.getPool_list()));
        onClick(dialog, R.id.dialog_close, v -> dialog.dismiss());
        // Buttons, back and row clicks all end here, so callback.onDone runs on every dismissal.
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onDone();
            }
        });
        dialog.show();
    }

    /**
     * The prize of a box draw, with the lucky boxes below it: a box that can be opened leads to
     * the daily lucky-box screen.
     */
    public static void showBoxRewardDialog(Context context, BoxRewardEntry entry) {
        final Activity host = hostOf(context);
        if (host == null || entry == null) {
            return;
        }
        final Dialog dialog = rewardDialog(host, "恭喜获得", entry.getIcon(), entry.getName(), entry.getMsg());
        // Shown right away. The lucky-box list is fetched afterwards and added only if it arrives
        // while the dialog is still up.
        dialog.show();
        RetrofitHttpManager.post(LUCKY_BOX_INFO_URL).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    LottieEntry lottieEntry = new Gson().fromJson(response, LottieEntry.class);
                    // Any of these leaves the dialog as it is: a code other than 1, no data or
                    // list, or the dialog already gone. A reply that cannot be parsed does the
                    // same through the catch below.
                    if (lottieEntry == null || lottieEntry.getCode() != 1 || lottieEntry.getData() == null
                            || lottieEntry.getData().getLucky_list() == null || !dialog.isShowing()) {
                        return;
                    }
                    RecyclerView recycler = dialog.findViewById(R.id.dialog_recycler);
                    recycler.setLayoutManager(new LinearLayoutManager(host));
                    BoxRewardItemAdapter adapter = new BoxRewardItemAdapter(host, lottieEntry.getData().getLucky_list());
                    // Any tap the adapter reports closes this dialog, whatever isShow is.
                    adapter.listener = isShow -> dismissQuietly(dialog);
                    recycler.setAdapter(adapter);
                    recycler.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }

            @Override
            public void onError(ApiException e) {
                Logger.debug(TAG, "lucky_box_info " + e.getMessage());
            }
        });
    }

    /** An exchange card won from a box; its button goes to the exchange screen. */
    public static void showBoxRewardCardDialog(Context context, BoxRewardEntry entry) {
        final Activity host = hostOf(context);
        if (host == null || entry == null) {
            return;
        }
        final Dialog dialog = rewardDialog(host, "获得兑换卡", entry.getIcon(), entry.getName(), entry.getMsg());
        TextView confirm = dialog.findViewById(R.id.dialog_confirm);
        confirm.setText("去兑换");
        // Replaces the close-only confirm from rewardDialog. The close button still just closes.
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            host.startActivity(new Intent(host, ExchangeActivity.class));
        });
        dialog.show();
    }

    /** Box opening animation (type 2: the rare box, otherwise the skin box); closes itself. */
    public static Dialog showOpenBoxLoading(Activity activity, int type) {
        // type is only compared with 2; any other value picks the skin-box icon.
        return timedLoading(activity, type == 2 ? R.drawable.rare_box_icon : R.drawable.blind_box_icon, R.string.dialog_open_box);
    }

    /** A short wait that closes itself; the caller acts on its dismissal. */
    public static Dialog showLoadingDialog(Activity activity) {
        // An icon of 0 means no animated icon, and the layout's progress view stays.
        return timedLoading(activity, 0, R.string.dialog_loading);
    }

    private static Dialog timedLoading(Activity activity, int iconRes, int textRes) {
        Activity host = hostOf(activity);
        // With no usable host, the dialog is built on the given activity but not shown. The timed
        // dismissal is still scheduled, and dismissQuietly skips a dialog that is not showing.
        final Dialog dialog = new Dialog(host != null ? host : activity, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(textRes);
        if (iconRes != 0) {
            ImageView icon = dialog.findViewById(R.id.dialog_icon);
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
            // With an icon, the progress view is hidden and the icon turns twice while growing by
            // a fifth, over the same 1.5 s the dialog stays up.
            dialog.findViewById(R.id.dialog_progress).setVisibility(View.GONE);
            icon.animate().rotationBy(720f).scaleX(1.2f).scaleY(1.2f).setDuration(LOADING_MILLIS).start();
        }
        if (host != null) {
            dialog.show();
        }
        // Posted to the main looper, so the dialog closes after LOADING_MILLIS whatever happens in
        // the meantime.
        new Handler(Looper.getMainLooper()).postDelayed(() -> dismissQuietly(dialog), LOADING_MILLIS);
        return dialog;
    }

    /**
     * The skin of a wish box: what a draw gave (drawn) or how far the box is (not drawn), with
     * its collected count.
     */
    public static Dialog showSkinBoxDialog(Activity activity, WishSkinEntity.WishSkinData data, boolean drawn) {
        Activity host = hostOf(activity);
        final Dialog dialog = new Dialog(host != null ? host : activity, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_skin_box);
        dialog.setCanceledOnTouchOutside(false);
        setText(dialog, R.id.dialog_title, drawn ? "恭喜抽中" : "心愿盲盒");
        if (data != null) {
            setIcon(dialog, R.id.dialog_icon, data.getIcon());
            setText(dialog, R.id.dialog_name, data.getName());
            // The count text fills the message line. The bar appears only when both counts parse
            // as integers. For example, all "10" and current "3" gives a bar at 3 of 10 and the
            // text "3/10"; an unparseable count skips the bar.
            setText(dialog, R.id.dialog_message, data.getCount());
            try {
                int all = Integer.parseInt(data.getAllCount());
                int current = Integer.parseInt(data.getCurrentCount());
                ProgressBar progress = dialog.findViewById(R.id.dialog_progress);
                progress.setMax(all);
                progress.setProgress(current);
                progress.setVisibility(View.VISIBLE);
                setText(dialog, R.id.dialog_progress_text, current + "/" + all);
            } catch (NumberFormatException ignored) {
            }
        }
        onClick(dialog, R.id.dialog_confirm, v -> dialog.dismiss());
        onClick(dialog, R.id.dialog_close, v -> dialog.dismiss());
        // The dialog is returned even when it is not shown, so a caller always gets something to
        // hold.
        if (host != null) {
            dialog.show();
        }
        return dialog;
    }

    /** The prize of a rare (crystal) box draw. */
    public static Dialog showRareBoxDialog(Activity activity, WishRareEntity.WishRareData data) {
        Activity host = hostOf(activity);
        final Dialog dialog = new Dialog(host != null ? host : activity, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_skin_box);
        dialog.setCanceledOnTouchOutside(false);
        setText(dialog, R.id.dialog_title, "恭喜获得稀有奖品");
        if (data != null) {
            setIcon(dialog, R.id.dialog_icon, data.getIcon());
            setText(dialog, R.id.dialog_name, data.getName());
        }
        // The message is fixed; data supplies only the icon and the name.
        setText(dialog, R.id.dialog_message, "奖品已发放，明天记得再来开盒哦～");
        onClick(dialog, R.id.dialog_confirm, v -> dialog.dismiss());
        onClick(dialog, R.id.dialog_close, v -> dialog.dismiss());
        if (host != null) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Loads the blind-box pool and lets the user pick the skin to favour.
     */
    public static void fetchBlindBoxAndShow(final Context context) {
        RetrofitHttpManager.post(BLIND_INFO_URL).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A reply that parses but has a code other than 1, or an empty pool, shows
                    // nothing. Only a parse failure or a network error shows a toast.
                    BlindBoxEntity entity = new Gson().fromJson(response, BlindBoxEntity.class);
                    if (entity != null && entity.getCode() == 1 && entity.getData() != null
                            && entity.getData().getBlindPool() != null && !entity.getData().getBlindPool().isEmpty()) {
                        // heartMode true, position -1 and an empty hint give the favoured-skin
                        // picker with no slot, and BlindBoxDialog leaves its hint line hidden for
                        // an empty hint.
                        showChooseSkinDialog(context, new ArrayList<>(entity.getData().getBlindPool()), true, -1, "");
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    toast("网络错误，请稍后重试");
                }
            }

            @Override
            public void onError(ApiException e) {
                toast("网络错误，请稍后重试");
            }
        });
    }

    /**
     * The skin picker over the blind-box pool: heartMode picks the favoured skin, position is the
     * skin slot it is picked for (-1 for none), hint the slot's note.
     */
    public static BlindBoxDialog showChooseSkinDialog(Context context, ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem> skins,
                                                      boolean heartMode, int position, String hint) {
        Activity host = hostOf(context);
        // When no activity is found, the picker is built on the context itself and returned
        // without being shown.
        BlindBoxDialog dialog = new BlindBoxDialog(host != null ? host : context, skins, heartMode, position, hint);
        if (host != null) {
            dialog.show();
        }
        return dialog;
    }

    // ---------------------------------------------------------------- exchange and sign-in

    /**
     * Universal fragments into the fragments of the skin picked from awardList.
     */
    public static void showExchangeDialog(Activity activity, List<ExchangeEntry.DataBean.AwardListBean> awardList, String fragmentBalance) {
        Activity host = hostOf(activity);
        if (host == null) {
            return;
        }
        final Dialog dialog = newDialog(host, R.layout.dialog_list);
        setText(dialog, R.id.dialog_title, "万能碎片兑换");
        setText(dialog, R.id.dialog_message, "当前万能碎片：" + (TextUtils.isEmpty(fragmentBalance) ? "0" : fragmentBalance));
        // A one-element array, so the listener lambda can change the choice. "-1" from the adapter
        // clears it.
        final String[] selectedId = {null};
        RecyclerView recycler = dialog.findViewById(R.id.dialog_recycler);
        recycler.setLayoutManager(new GridLayoutManager(host, 3));
        ExchangeDialogItemAdapter adapter = new ExchangeDialogItemAdapter(host, awardList);
        adapter.setOnItemSelectListener(rewardId -> selectedId[0] = "-1".equals(rewardId) ? null : rewardId);
        recycler.setAdapter(adapter);
        ((TextView) dialog.findViewById(R.id.dialog_confirm)).setText("立即兑换");
        onClick(dialog, R.id.dialog_close, v -> dialog.dismiss());
        onClick(dialog, R.id.dialog_confirm, v -> {
            if (ClickThrottle.checkDuplicate(v.getId())) {
                return;
            }
            if (selectedId[0] == null) {
                toast("请选择要兑换的皮肤");
                return;
            }
            // The body is a single field, id, holding the chosen reward id.
            JSONObject body = new JSONObject();
            try {
                body.put("id", selectedId[0]);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            post(WN_EXCHANGE_URL, body.toString(), new SimpleCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    JSONObject json = parse(response);
                    boolean success = json != null && json.optInt("code") == 1;
                    String message = json != null ? json.optString("message") : "";
                    // The server's message wins over both defaults, for success and failure alike.
                    // Only a code-1 reply refreshes the fragment pages and closes the dialog.
                    toast(!TextUtils.isEmpty(message) ? message : (success ? "兑换成功" : "兑换失败，请稍后再试"));
                    if (success) {
                        EventBus.getDefault().post(new FragmentRefreshMessageEvent(1));
                        dismissQuietly(dialog);
                    }
                }

                @Override
                public void onError(ApiException e) {
                    toast("网络异常，请稍后再试");
                }
            });
        });
        dialog.show();
    }

    /** The skin behaviors/exchange_skin exchanged. */
    public static void showExchangeHintDialog(Activity activity, ExchangeDataEntry.DataBean data) {
        Activity host = hostOf(activity);
        if (host == null || data == null) {
            return;
        }
        rewardDialog(host, "兑换成功", data.getIcon(), data.getName(), data.getDesc()).show();
    }

    /** The answer card is still counting down: its note and the time left. */
    public static void showExchangeCardDialog(Activity activity, String message, long remainingMillis) {
        Activity host = hostOf(activity);
        if (host == null) {
            return;
        }
        String text = TextUtils.isEmpty(message) ? "答题卡冷却中" : message;
        if (remainingMillis > 0) {
            // Milliseconds are cut to whole seconds. For example, 3 725 400 ms shows 01:02:05, and
            // 0 or less adds no time line at all.
            text = text + "\n剩余时间 " + CountDownFormatter.format(remainingMillis / 1000);
        }
        messageDialog(host, "温馨提示", text, host.getString(R.string.dialog_know), null, null).show();
    }

    /**
     * The novice sign-in reward; a video doubles it when the sign-in carries an ad type.
     * callback runs once the dialog has gone.
     */
    public static void showSignRewardDialog(Activity activity, ExchangeEntry.DataBean.SignInData data, final CancelCallback callback) {
        Dialog dialog = signDialog(activity, data, "新人签到奖励");
        // signDialog returns null with no host or no data. In that case nothing is shown and
        // callback never runs.
        if (dialog == null) {
            return;
        }
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onDone();
            }
        });
        dialog.show();
    }

    public static void showSignNormalDialog(Activity activity, ExchangeEntry.DataBean.SignInData data) {
        Dialog dialog = signDialog(activity, data, "签到成功");
        if (dialog != null) {
            dialog.show();
        }
    }

    private static Dialog signDialog(Activity activity, ExchangeEntry.DataBean.SignInData data, String title) {
        final Activity host = hostOf(activity);
        if (host == null || data == null) {
            return null;
        }
        // The award is shown as "+award". An empty award leaves the reward line hidden.
        final Dialog dialog = rewardDialog(host, title, null, TextUtils.isEmpty(data.getAward()) ? "" : "+" + data.getAward(), data.getDesc());
        final String adType = data.getAd_type();
        if (!TextUtils.isEmpty(adType)) {
            TextView video = dialog.findViewById(R.id.dialog_video_button);
            video.setVisibility(View.VISIBLE);
            // The doubling video reports an empty answer id and uses signDialog as its dialogType.
            video.setOnClickListener(v -> playDoublingVideo(host, dialog, adType, "", "signDialog"));
        }
        return dialog;
    }

    public static void showSignNextDialog(Context context) {
        Activity host = hostOf(context);
        if (host == null) {
            return;
        }
        messageDialog(host, "签到提示", host.getString(R.string.dialog_sign_next_message), host.getString(R.string.dialog_know), null, null).show();
    }

    public static void showCountingExplainDialog(Context context, String title, String explain) {
        Activity host = hostOf(context);
        if (host == null) {
            return;
        }
        messageDialog(host, title, explain, host.getString(R.string.dialog_know), null, null).show();
    }

    /** A prize's label and its note. */
    public static void showDialog(Context context, String title, String content) {
        Activity host = hostOf(context);
        if (host == null) {
            return;
        }
        messageDialog(host, title, content, host.getString(R.string.dialog_know), null, null).show();
    }

    public static void showPkDialog(Activity activity) {
        Activity host = hostOf(activity);
        if (host == null) {
            return;
        }
        messageDialog(host, host.getString(R.string.dialog_pk_title), host.getString(R.string.dialog_pk_rule),
                host.getString(R.string.dialog_know), null, null).show();
    }

    // ---------------------------------------------------------------- lucky draw

    /** A lucky-draw prize that is not cash or gold, drawn at level. */
    public static Dialog showLotteryPrizeDialog(Context context, String reward, int level, DialogInterface.OnDismissListener listener) {
        return lotteryResult(context, "恭喜抽中", reward, "第" + level + "档抽奖奖励", listener, false);
    }

    /** Cash or gold from the lucky draw, with the level the next draw reaches. */
    public static Dialog showLotteryRewardDialog(Context context, String txType, String reward, String nextLevel,
                                                    DialogInterface.OnDismissListener listener) {
        return lotteryResult(context, "恭喜获得", amountText(txType, reward), nextLevelText(nextLevel), listener, false);
    }

    /** The first (guided) draw's prize; its button goes to the my tab to take it out. */
    public static Dialog showGuideLotteryRewardDialog(Context context, String txType, String reward, String nextLevel,
                                                    DialogInterface.OnDismissListener listener) {
        return lotteryResult(context, "恭喜获得", amountText(txType, reward), nextLevelText(nextLevel), listener, true);
    }

    private static String nextLevelText(String nextLevel) {
        // Null, empty or "0" means no further draw and shows the fixed balance note. Otherwise the
        // text names that level as the next draw, for example level 3 for "3".
        return TextUtils.isEmpty(nextLevel) || "0".equals(nextLevel) ? "奖励已存入余额" : "下次可抽第" + nextLevel + "档";
    }

    private static Dialog lotteryResult(Context context, String title, String reward, String message,
                                        DialogInterface.OnDismissListener listener, boolean toWithdraw) {
        Activity host = hostOf(context);
        final Dialog dialog;
        if (host != null) {
            dialog = rewardDialog(host, title, null, reward, message);
        } else {
            // Without a host, a bare dialog with no content is returned unshown. The caller still
            // gets an object, and the listener is attached to it.
            dialog = new Dialog(context, R.style.BaseDialog);
        }
        // Only the guided draw swaps confirm for the withdraw label, which closes the dialog and
        // then switches to the my tab.
        if (toWithdraw && host != null) {
            TextView confirm = dialog.findViewById(R.id.dialog_confirm);
            confirm.setText(R.string.dialog_go_withdraw);
            confirm.setOnClickListener(v -> {
                dialog.dismiss();
                TaskItemHandler.postMyPageEvent();
            });
        }
        // The listener runs on every close, including the withdraw button's.
        dialog.setOnDismissListener(listener);
        if (host != null) {
            dialog.show();
        }
        return dialog;
    }
}

/*
 * Runs the home answer screen. It fetches a question, lists its answers and plays its audio,
 * submits the chosen answer, and refreshes a horizontal item strip, an exchange countdown, a box
 * tile and blind-box tiles from a second list request. loadQuestion is the hub: it stops audio,
 * starts the list request, stores the parsed `question` and hands off to updateQuestionView, which
 * fills the views and schedules playback. Playback is gated by fields that the lifecycle callbacks
 * toggle: the user-visible hint, `resumed` and `suppressAutoPlay`. EventBus messages, account
 * callbacks and AdCallback (passed to result dialogs) re-enter loadQuestion or the list request.
 * `fragmentLoading` and `submitting` stop a second list load or answer submission from starting
 * while one is in flight.
 */
package com.calbeto.wzking.home.answer;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AccountManager;
import app.dialog.AppConfig;
import app.dialog.ClickThrottle;
import app.dialog.DensityUtil;
import app.dialog.DialogHelper;
import app.dialog.DoubleClickChecker;
import org.greenrobot.eventbus.EventBus;
import app.dialog.EventTracker;
import app.dialog.HtmlTagHandler;
import app.dialog.ImageLoader;
import app.dialog.Logger;
import app.dialog.NetworkUtils;
import app.dialog.ResponseCallback;
import app.dialog.SoundPlayer;
import app.dialog.SpUtils;
import com.gyf.immersionbar.ImmersionBar;
import app.dialog.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import app.dialog.TextFormatter;
import app.dialog.TimeFormatUtil;
import app.dialog.ToastUtils;
import app.dialog.TrackerReporter;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.calbeto.wzking.R;
import com.calbeto.wzking.customview.CustomLinearLayoutManager;
import com.calbeto.wzking.customview.MusicHeaderView;
import com.calbeto.wzking.home.answer.adapter.AnswerListAdapter;
import com.calbeto.wzking.home.answer.adapter.HomeFragmentItemAdapter;
import com.calbeto.wzking.home.answer.entity.AnswerEntity;
import com.calbeto.wzking.home.answer.entity.BoxInfoEntry;
import com.calbeto.wzking.home.answer.entity.HomeFragmentEntry;
import com.calbeto.wzking.home.answer.entity.QuestionEntity;
import com.calbeto.wzking.home.answer.entity.WishRareEntity;
import com.calbeto.wzking.home.answer.entity.WishSkinEntity;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.box.fragment.BaseFragment;
import com.lannevel.box.message.AnswerRefreshMessageEvent;
import com.lannevel.box.message.BarrageMessageEvent;
import com.lannevel.box.message.BoxGuideMessage;
import com.lannevel.box.message.FragmentRefreshMessageEvent;
import com.lannevel.box.message.PersonRefreshMessageEvent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Subscribes to EventBus and registers with AccountManager in onCreateView. The account listener
 * is removed in onDestroyView, but EventBus is unregistered only in onDestroy, so a recreated view
 * finds the fragment still registered and skips the second registration.
 */
public class AnswerFragmentTest extends BaseFragment implements View.OnClickListener, AccountManager.AccountListener {
    /**
     * Static, so every instance shares it. loadQuestion sends it as `is_first_page` for the list
     * request, and submitAnswer sets it back to 1 before each submission. In this class nothing
     * else writes it.
     */
    public static int fragmentPage = 1;
    private View rootView;
    private RecyclerView questionRecycler;
    private LottieAnimationView coinAnim;
    private MusicHeaderView headerView;
    private View answerHeadView;
    private AnswerListAdapter answerAdapter;
    private SoundPlayer musicPlayer;
    private SoundPlayer soundPlayer;
    private QuestionEntity question;
    private List<QuestionEntity.AnswerListBean> answers;
    /**
     * Set when a question is parsed, while lastPlayUrl is set only when audio actually starts. If
     * the two match, the current question's audio was already started, so callers resume it
     * instead of replaying from the beginning.
     */
    private String currentPlayUrl;
    private String lastPlayUrl;
    /**
     * True only while the first-entry guide dialog is showing; playQuestionMusic refuses to start
     * until the dialog's button clears it.
     */
    private boolean suppressAutoPlay = false;
    /**
     * Stamped when a question is parsed and handed to the answer result dialog with the submission
     * outcome.
     */
    private long startTime;
    /**
     * Set just before the submit request and cleared on both success and error, so taps during a
     * pending submission are ignored.
     */
    protected AtomicBoolean submitting = new AtomicBoolean(false);
    /**
     * Guards loadFragmentList only. The parse and error paths of both list requests clear it.
     */
    protected AtomicBoolean fragmentLoading = new AtomicBoolean(false);
    private RecyclerView fragmentRecycler;
    private TextView rewardText, progressTitle, dateText;
    private HomeFragmentItemAdapter fragmentAdapter;
    private View bgView, proLayout;
    private RelativeLayout rightPopLayout;
    private RelativeLayout leftPopLayout;
    private TextView rightPopText, leftPopText;
    private LinearLayout exchangeLayout;
    private ImageView exchangeIcon;
    private TextView exchangeTime;
    /**
     * At most one exchange countdown exists. A null value means none is running, so
     * updateExchangeBox builds a new timer only after onFinish or AdCallback.onAdError has cleared
     * this.
     */
    private CountDownTimer bottomTimer;

    /**
     * When the page becomes visible and the base class's isPageHidden is false, this restyles the
     * status bar and then resumes or starts the question audio. Any call with the page not visible
     * pauses both players.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isPageHidden) {
            setStatusBar();
        }
        // Before the first question is parsed, or before initViews has created the players, there
        // is nothing to play or pause.
        if (musicPlayer == null || question == null) return;
        if (isVisibleToUser && !isPageHidden) {
            // Equal URLs mean this question's audio was started before, so playback continues from
            // where it was paused rather than restarting.
            if (currentPlayUrl.equals(lastPlayUrl)) {
                resumeQuestionMusic();
            } else {
                if (question == null) {
                    loadQuestion("0", "0");
                } else {
                    playQuestionMusic();
                }
            }
        } else {
            pauseAllMusic();
        }
    }

    // Views
    private RelativeLayout rareBoxLayout;
    private ImageView rareBoxIcon;
    private TextView rareBoxTitle;
    private View rareBoxBg;
    private LottieAnimationView rareBoxAnim;
    private RelativeLayout blindBoxLayout;
    private ImageView blindBoxIcon;
    private TextView blindBoxTitle;
    private View blindBoxBg;
    private LottieAnimationView blindBoxAnim;
    private RelativeLayout titleBgLayout;
    private ImageView avatarIcon, levelIcon, avatarImage;
    private TextView favoriteSkinText;
    private ImageView titleImage;
    private LottieAnimationView boxAnim;
    private ImageView boxImage;
    private LinearLayout emptyView;
    private View contentView;
    private RelativeLayout boxView;
    private TextView titleView, boxName;
    private RelativeLayout popView;
    private TextView popText;
    private TextView endTextView;
    private RelativeLayout bottomLayout;
    /**
     * Holds the fragment through a WeakReference, so dialogs that keep this callback do not keep
     * the fragment reachable. onDestroyView nulls the field and onCreateView builds a new one.
     */
    private AdCallback adCallback = new AdCallback(this);
    private boolean shareDataUpdated = false;
    private long lastFetchTime = 0;
    private int selectedIndex = 0;
    /**
     * True between onResume and onPause. playQuestionMusic checks it, so audio scheduled with a
     * delay does not start on a paused page.
     */
    private boolean resumed = false;
    /**
     * Set after a reward callback or a failed submission. The next updateFragmentList consumes it
     * to scroll to and highlight the awarded item, and clears it.
     */
    private boolean rewardPending = false;
    /**
     * Set by BoxGuideMessage code 2 and consumed by onResume, which reloads the question once and
     * clears it.
     */
    private boolean refreshPending;

    /**
     * With show true, content, progress layout and bottom bar are hidden and a tap on the empty
     * view retries loadQuestion with empty arguments. With show false, proLayout stays as it was;
     * only updateDescInfo makes it visible again.
     */
    private void showNetEmpty(boolean show) {
        if (show) {
            contentView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            proLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.INVISIBLE);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadQuestion("", "");
                }
            });
        } else {
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires all three gates: page visible to the user, no guide dialog pending, and the
     * fragment resumed. Recording the URL in both fields lets a later onResume or visibility
     * change resume instead of restarting.
     */
    private void playQuestionMusic() {
        if (!getUserVisibleHint() || suppressAutoPlay || !resumed) return;
        if (musicPlayer != null && question != null) {
            musicPlayer.playUrl(question.getPlay_url());
            lastPlayUrl = question.getPlay_url();
            currentPlayUrl = question.getPlay_url();
            // Loops the background track or stops it depending on the question type; see playBgm.
            playBgm();
        }
    }


    /**
     * initViews must run first because every later call, including the response handlers of
     * loadQuestion, touches the views it assigns. The first load sends is_relive "0" with an empty
     * question id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_answer, container, false);
        adCallback = new AdCallback(this); // onDestroyView drops it
        initViews();
        loadQuestion("0", "");
        AccountManager.getInstance().addAccountListener(this);
        // Runs after the question request has been sent but before its response is handled, so the
        // suppressAutoPlay flag it may set is already in place when updateQuestionView schedules
        // playback.
        handleFirstEnter();
        Logger.debug("setUserVisibleHint", ">>onCreateView ");
        // EventBus throws if the same subscriber registers twice, and the fragment stays
        // registered across view recreation until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * When AppConfig.reviewing is 1, the first-entry flag is cleared and nothing else happens.
     * Otherwise, on the first ever entry the flag is cleared and autoplay is held. It is released
     * at once if AppConfig.noviceAwardList is null or empty; if not, the new-user guide dialog is
     * shown and its button callback releases it.
     */
    private void handleFirstEnter() {
        if (AppConfig.reviewing == 1) {
            SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);
        } else {
            if (SpUtils.getBoolean("file_user_data", "is_first_enter_home", true)) {
                SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);
                suppressAutoPlay = true;
                if (AppConfig.noviceAwardList == null || AppConfig.noviceAwardList.size() == 0) {
                    suppressAutoPlay = false;
                    playQuestionMusic();
                } else {
                    // The lambda clears the hold and retries playback. This is the only path that
                    // starts audio after the guide dialog.
                    DialogHelper.showNewUserGuideDialog(getActivity(), (dialog, which) -> {
                        suppressAutoPlay = false;
                        playQuestionMusic();
                    });
                }
            }
        }
    }

    /**
     * Binds every view field, wires click listeners and sizes the title image from the screen
     * height. It ends by applying the reviewing-mode layout and filling the avatar area.
     */
    private void initViews() {
        coinAnim = rootView.findViewById(R.id.lottie_coin);
        rootView.findViewById(R.id.lay_all).setOnClickListener(this);
        // The coin animation is played by AdCallback on a reward and hides itself when it ends, so
        // the next reward starts from a hidden view.
        coinAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coinAnim.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        bottomLayout = rootView.findViewById(R.id.lay_bottom);

        headerView = rootView.findViewById(R.id.music_header_view);
        titleView = rootView.findViewById(R.id.tv_question_title);
        answerHeadView = rootView.findViewById(R.id.layout_answer_head);
        emptyView = rootView.findViewById(R.id.layout_net_empty);
        contentView = rootView.findViewById(R.id.layout_content);
        endTextView = rootView.findViewById(R.id.tv_end_text);

        questionRecycler = rootView.findViewById(R.id.recycler_question);
        // Two players are used: the default one carries the question's audio URL and the effect
        // one loops the raw background track. The stop, pause and release helpers treat them
        // separately.
        musicPlayer = SoundPlayer.getDefault();
        soundPlayer = SoundPlayer.getEffect();

        titleImage = rootView.findViewById(R.id.title_view);
        titleBgLayout = rootView.findViewById(R.id.lay_title_bg);

        boxView = rootView.findViewById(R.id.box_view);
        boxName = rootView.findViewById(R.id.box_view_name);
        boxAnim = rootView.findViewById(R.id.box_img_anim);
        boxImage = rootView.findViewById(R.id.box_img_nor);
        popView = rootView.findViewById(R.id.pop_view);
        popText = rootView.findViewById(R.id.pop_tv);

        // The adapter keeps this list instance. updateQuestionView clears and refills it in place
        // and then notifies, so the field must never be reassigned.
        answers = new ArrayList<>();
        answerAdapter = new AnswerListAdapter(getActivity(), answers);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        questionRecycler.setLayoutManager(layoutManager);
        questionRecycler.setAdapter(answerAdapter);

        fragmentRecycler = rootView.findViewById(R.id.recycler_fragment);

        // The item strip scrolls horizontally. Event code 6 casts its layout manager back to
        // CustomLinearLayoutManager to scroll with an offset.
        CustomLinearLayoutManager customLayoutManager = new CustomLinearLayoutManager(getContext());
        customLayoutManager.setOrientation(CustomLinearLayoutManager.HORIZONTAL);
        fragmentRecycler.setLayoutManager(customLayoutManager);
        rewardText = rootView.findViewById(R.id.tv_reward);
        progressTitle = rootView.findViewById(R.id.tv_progress_title);
        dateText = rootView.findViewById(R.id.tv_date);
        bgView = rootView.findViewById(R.id.view_bg);
        proLayout = rootView.findViewById(R.id.layout_pro);
        rightPopLayout = rootView.findViewById(R.id.lay_pop_right);
        rightPopLayout.setOnClickListener(this);
        leftPopLayout = rootView.findViewById(R.id.lay_pop_left);
        leftPopLayout.setOnClickListener(this);
        rightPopText = rootView.findViewById(R.id.tv_pop_right);
        leftPopText = rootView.findViewById(R.id.tv_pop_left);

        // 获取屏幕的高度
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenHeight = outMetrics.heightPixels;
        int screenWidth = outMetrics.widthPixels;
        // 使用屏幕高度值设置布局参数
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (screenHeight * 0.282),
                (int) (screenHeight * 0.060)
        );
        // The params just built size the title to 28.2% wide by 6.0% high of the screen height,
        // and this adds a 1% bottom margin. For a 2000 px tall screen that gives 564 by 120 px
        // with a 20 px margin.
        params.bottomMargin = (int) (screenHeight * 0.01);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL); // 居中对齐

        // 获取图片的原始尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only options.outHeight is read afterwards; it gives the drawable's pixel height, which
        // is compared with the target height.
        BitmapFactory.decodeResource(getResources(), R.drawable.answer_title_bg, options);
        int originalHeight = options.outHeight;
        // With a 100 px drawable and a 120 px target, the image is not stretched (CENTER). With a
        // 150 px drawable, CENTER_CROP scales it to fill the view.
        double outHeight = screenHeight * 0.060;
        // 如果缩放后高度大于原始高度，使用CENTER模式避免过度放大
        if (outHeight > originalHeight) {
            titleImage.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            titleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        titleImage.setLayoutParams(params);

        // Called again after each parsed question, because the header is rebound then.
        setupProgressLayout();

        exchangeLayout = rootView.findViewById(R.id.fragment_anwser_bottom_ll);
        exchangeIcon = rootView.findViewById(R.id.fragment_anwser_bottom_icon);
        exchangeTime = rootView.findViewById(R.id.fragment_anwser_bottom_time);
        exchangeLayout.setOnClickListener(this);

        blindBoxLayout = rootView.findViewById(R.id.fragment_blind_box_rl);
        blindBoxLayout.setOnClickListener(this);
        blindBoxIcon = rootView.findViewById(R.id.fragment_blind_box_icon);
        blindBoxAnim = rootView.findViewById(R.id.fragment_blind_box_icon_anim);
        blindBoxTitle = rootView.findViewById(R.id.fragment_blind_box_title);
        blindBoxBg = rootView.findViewById(R.id.normal_bg);

        avatarIcon = rootView.findViewById(R.id.img_avatar_icon);
        levelIcon = rootView.findViewById(R.id.img_level_icon);
        avatarImage = rootView.findViewById(R.id.img_avatar);
        // The default avatar drawable is used while loading and when no image URL is available.
        // accountStateChange and updateAccountInfo reload it the same way.
        ImageLoader.load(avatarImage, AccountManager.getInstance().getAvatarImage(), R.drawable.avatar_default);
        updateAvatarArea();
        favoriteSkinText = rootView.findViewById(R.id.bubble_favorite_skin_tv);

        rareBoxLayout = rootView.findViewById(R.id.fragment_rare_box_rl);
        rareBoxLayout.setOnClickListener(this);
        rareBoxIcon = rootView.findViewById(R.id.fragment_rare_box_icon);
        rareBoxAnim = rootView.findViewById(R.id.fragment_rare_box_icon_anim);
        rareBoxTitle = rootView.findViewById(R.id.fragment_rare_box_title);
        rareBoxBg = rootView.findViewById(R.id.rare_normal_bg);
    }

    /**
     * Setting the layout animation before notifying and scheduling makes every row slide in from
     * the right on each refresh, not only on first layout.
     */
    private void animateRecycler(RecyclerView recyclerView) {
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(
                recyclerView.getContext(), R.anim.layout_animation_from_right
        ));
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Code 1 reloads with is_relive "0" and question id "0". Code 2 only resets the header's
     * lottery icon. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnswerRefreshMessageEvent event) {
        if (event.code == 1) loadQuestion("0", "0");
        else if (event.code == 2) {
            if (headerView != null) headerView.resetLotteryIcon();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BarrageMessageEvent event) {
        if (event.code == 1) {
            headerView.onBarrageMessage(event);
        }
    }

    /**
     * Codes 1 and 2 reload the item list with page 0 and code 5 with page 1. All three are skipped
     * if a list load is already in flight. Code 4 restarts the header barrage, and code 6 scrolls
     * to the favourite item and may show its bubble.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentRefreshMessageEvent event) {
        if (event.code == 1) {
            loadFragmentList(0);
        } else if (event.code == 5) {
            loadFragmentList(1);
        } else if (event.code == 2) {
            loadFragmentList(0);
        } else if (event.code == 4) {
            if (headerView != null) {
                headerView.stopBarrage();
                headerView.startBarrage();
            }
        } else if (event.code == 6) {
            // scrollToPosition only brings the item into view. The offset call then aligns it with
            // the start edge, offset 0. Neither runs when no item has a non-empty is_favor.
            int findIndex = findFavoriteIndex();
            if (findIndex >= 0) {
                if (fragmentRecycler != null) {
                    fragmentRecycler.scrollToPosition(findIndex);
                    CustomLinearLayoutManager layoutManager = (CustomLinearLayoutManager) fragmentRecycler.getLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.scrollToPositionWithOffset(findIndex, 0);  // 第二个参数是偏移量
                    }
                }
            }

            // The bubble is shown at most once per install: the preference is set before showing,
            // and only when event.value is 0 and a favourite item exists.
            boolean isFavoriteSkin = SpUtils.getBoolean("file_user_data", "key_show_Favorite_skin", false);

            if (event.value == 0 && !isFavoriteSkin) {
                SpUtils.putBoolean("file_user_data", "key_show_Favorite_skin", true);
                if (findIndex >= 0 && fragmentRecycler != null) {
                    // 显示选中皮肤气泡
                    favoriteSkinText.setVisibility(View.VISIBLE);

                    if (fragmentAdapter != null) {
                        // Replaces the adapter's click callback, so tapping any item after this
                        // hides the bubble early.
                        fragmentAdapter.setClickCallback(() -> {
                            hideFavoriteBubble();
                        });
                    }

                    // The no-argument Handler uses the calling thread's looper, which here is the
                    // main thread because the subscriber runs in MAIN mode. The delayed task
                    // null-checks the bubble because it fires three seconds later.
                    new Handler().postDelayed(() -> hideFavoriteBubbleSafely(), 3000);
                }
            }
        }
    }


    // 隐藏气泡方法
    private void hideFavoriteBubble() {
        // No null check, so this must only run after initViews; it is reached through the adapter
        // click callback set in event code 6.
        favoriteSkinText.setVisibility(View.GONE);
    }

    private void hideFavoriteBubbleSafely() {
        if (favoriteSkinText != null) {
            favoriteSkinText.setVisibility(View.GONE);
        }
    }


    /**
     * Without a network it shows the empty view and returns before touching audio or the list.
     * Otherwise it stops both players, refreshes the item list with the shared page value and
     * posts the two arguments. Callers pass "0"/"0" after rewards and account changes, empty
     * strings for retries and dialog dismissals, and the current question id for
     * PersonRefreshMessageEvent 7.
     */
    private void loadQuestion(String isRelive, String questionId) {
        Logger.debug("setUserVisibleHint", ">>loadData ");
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showNetEmpty(true);
            return;
        }
        stopAllMusic();
        // The item list is refreshed on every question load. It is skipped only if a list request
        // is still pending.
        loadFragmentList(fragmentPage);

        JSONObject postData = new JSONObject();
        try {
            postData.put("is_relive", isRelive);
            postData.put("question_id", questionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postData.toString());

        PostRequest post = RetrofitHttpManager.post("http://api.example/game/get_question").requestBody(requestBody);
        post.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object t) {
                parseQuestion((String) t);
            }

            @Override
            public void onError(ApiException e) {
                Logger.error(e);
                Logger.debug("AnswerFragment", "onError question=e " + e);
                showNetEmpty(true);
            }

            public void parseQuestion(String t) {
                Logger.debug("AnswerFragment", "question=" + t);
                try {
                    JSONObject js = new JSONObject(t);
                    // Only code 1 and code -404 change the screen. Any other code leaves the
                    // previous question in place. A parse exception, including a null question
                    // from Gson, shows the empty view.
                    if (js.optInt("code") == 1) {
                        showNetEmpty(false);
                        question = GsonUtils.getGson().fromJson(js.optString("data"), QuestionEntity.class);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("subjectId", question.getSubject_id());
                        TrackerReporter.reportEvent("b_answer_show", params);
                        EventTracker.reportGameLevel(question.getTotal_game_count(), question.getQuestion_id(), question.getSubject_id());
                        // The answer time measured by the result dialog starts when the question
                        // is shown, not when the request was sent.
                        startTime = System.currentTimeMillis();

                        // 显示新手引导弹窗
                        if (question.getEvaluation_rule() == 1 && SpUtils.getBoolean("file_user_data", "evaluation_guide_first", true)) {
                            SpUtils.putBoolean("file_user_data", "evaluation_guide_first", false);
                            DialogHelper.showNewUserDialog(getContext());
                        }

                        // Only currentPlayUrl changes here. Because lastPlayUrl still holds the
                        // previous question's URL, a later resume starts the new audio instead of
                        // resuming the old one.
                        currentPlayUrl = question.getPlay_url();
                        headerView.setVisibility(View.VISIBLE);

                        headerView.bindQuestion(getActivity(), question);
                        titleView.setText(question.getTitle());

                        // A sign flag of 1 stops the barrage and opens ExchangeActivity
                        // immediately; the rest of the view update still runs behind it.
                        if (question.getShow_sign_flag() == 1) {
                            if (headerView != null) {
                                headerView.stopBarrage();
                            }
                            getContext().startActivity(new Intent(getContext(), ExchangeActivity.class));
                        }
                        updateQuestionView();
                        showNoviceExtract();
                        setupProgressLayout();
                    } else if (js.optInt("code") == -404) {
                        headerView.setVisibility(View.GONE);
                        showNetEmpty(false);
                        fetchBehaviorConfig();
                    }
                } catch (Exception ex) {
                    Logger.error("AnswerFragment", ex);
                    showNetEmpty(true);
                }
            }
        });
    }

    /**
     * If a load is already pending, the call is dropped rather than queued, so a page value passed
     * during that time is lost. The flag is cleared first thing in the parse so an exception while
     * parsing still frees the guard.
     */
    private void loadFragmentList(int page) {
        if (fragmentLoading.get()) return;
        fragmentLoading.set(true);
        JSONObject postData = new JSONObject();
        try {
            postData.put("is_first_page", String.valueOf(page));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postData.toString());

        PostRequest post = RetrofitHttpManager.post("http://api.example/fragment/fragment_list").requestBody(requestBody);
        post.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object t) {
                parseFragmentList((String) t);
            }

            @Override
            public void onError(ApiException e) {
                fragmentLoading.set(false);
            }

            public void parseFragmentList(String t) {
                try {
                    fragmentLoading.set(false);
                    Logger.debug("getFragmentData", t);
                    // The whole response is mapped with a fresh Gson. Strip, description and
                    // exchange box are updated in that order only when code is 1. A null data
                    // object throws and is only logged.
                    HomeFragmentEntry fragmentEntry = new Gson().fromJson(t, HomeFragmentEntry.class);
                    if (fragmentEntry.getCode() == 1) {
                        updateFragmentList(fragmentEntry.getData());
                        updateDescInfo(fragmentEntry.getData().getDesc_info());
                        updateExchangeBox(fragmentEntry.getData().getBox_exchange_info());
                    }
                } catch (Exception e) {
                    Logger.debug("getFragmentData3", e.getMessage());
                }
            }
        });
    }

    /**
     * expire_time is taken as seconds and turned into milliseconds; for example 90 gives a 90000
     * ms countdown that ticks once a second. A null box or a zero expiry hides the tile. An
     * existing timer is never replaced, so a new expiry from a later response is ignored until
     * that timer ends.
     */
    private void updateExchangeBox(HomeFragmentEntry.DataBean.BoxExchangeInfoBean exchangeBox) {
        if (exchangeBox == null || exchangeBox.getExpire_time() == 0) {
            exchangeLayout.setVisibility(View.GONE);
            return;
        }
        exchangeLayout.setVisibility(View.VISIBLE);
        if (exchangeBox.getIcon() != null) {
            ImageLoader.loadRounded(exchangeIcon, exchangeBox.getIcon(), 10, 0);
        }
        if (bottomTimer == null) {
            // The pattern shows minutes and seconds only, so the label covers less than an hour;
            // each tick appends a fixed suffix to the formatted time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
            bottomTimer = new CountDownTimer(exchangeBox.getExpire_time() * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String content = TimeFormatUtil.format(millisUntilFinished, simpleDateFormat) + "后失效";
                    exchangeTime.setText(content);
                }

                @Override
                public void onFinish() {
                    exchangeLayout.setVisibility(View.GONE);
                    loadFragmentList(0);
                    cancel();
                    bottomTimer = null;
                }
            };
            bottomTimer.start();
        }
    }

    /**
     * A null description leaves the progress layout as it is. An empty right_desc clears the
     * title, but an empty desc keeps the previous reward text. Both strings are rendered as HTML.
     */
    private void updateDescInfo(HomeFragmentEntry.DataBean.DescInfoBean descInfo) {
        if (descInfo == null) return;
        proLayout.setVisibility(View.VISIBLE);
        Logger.debug("getFragmentData1", descInfo.toString() + "  " + descInfo.getRight_desc());
        if (!TextUtils.isEmpty(descInfo.getRight_desc())) {
            progressTitle.setText(Html.fromHtml(descInfo.getRight_desc()));
        } else {
            progressTitle.setText("");
        }
        if (!TextUtils.isEmpty(descInfo.getDesc())) {
            rewardText.setText(Html.fromHtml(descInfo.getDesc()));
        }
    }

    /**
     * The adapter is created on the first non-null list and fed new data afterwards. When
     * rewardPending is set and award info is present, the 1-based award_index picks the item to
     * scroll to and highlight; otherwise the highlight is cleared with ("-1", -1).
     */
    private void updateFragmentList(HomeFragmentEntry.DataBean data) {
        if (data.getFragment_list() == null) return;
        if (fragmentAdapter == null) {
            fragmentAdapter = new HomeFragmentItemAdapter(getContext(), data.getFragment_list());
            fragmentRecycler.setAdapter(fragmentAdapter);
        } else {
            fragmentAdapter.setData(data.getFragment_list());
        }
        if (data.getAward_info() != null && rewardPending) {
            rewardPending = false;
            // award_index is 1-based: 0 becomes -1, which scrolls to the start, and values beyond
            // the list size scroll nowhere but are still passed to setHighlight.
            int index = data.getAward_info().getAward_index() - 1;
            if (index == -1) fragmentRecycler.scrollToPosition(0);
            else if (index >= 0 && index < data.getFragment_list().size()) {
                // Visible range from the first and last attached children. Item positions below,
                // above or inside that range each need a different scroll.
                int firstIndex = fragmentRecycler.getChildLayoutPosition(fragmentRecycler.getChildAt(0));
                int lastIndex = fragmentRecycler.getChildLayoutPosition(fragmentRecycler.getChildAt(fragmentRecycler.getChildCount() - 1));
                Logger.debug("updateRecycler", firstIndex + "  " + lastIndex + "  " + index);
                if (index < firstIndex) {
                    fragmentRecycler.scrollToPosition(index);
                } else if (index > lastIndex) {
                    if (index + 3 < data.getFragment_list().size()) {
                        fragmentRecycler.scrollToPosition(index + 3);
                    } else {
                        if (index + 2 < data.getFragment_list().size()) {
                            fragmentRecycler.scrollToPosition(index + 2);
                        } else {
                            if (index + 1 < data.getFragment_list().size()) {
                                fragmentRecycler.scrollToPosition(index + 1);
                            } else {
                                fragmentRecycler.scrollToPosition(index);
                            }
                        }
                    }
                } else {
                    // Children are laid out in adapter order from firstIndex, so index minus
                    // firstIndex picks the target's view. Scrolling by its left offset slides it
                    // to the start edge.
                    View view = fragmentRecycler.getChildAt(index - firstIndex);
                    int distance = view.getLeft();
                    Logger.debug("updateRecycler", distance + "  ");
                    // 使用 smoothScrollBy 进行移动
                    fragmentRecycler.smoothScrollBy(distance, 0);
                }
            }
            // Passes the award count and the zero-based index; rewardPending was already cleared
            // above, so the highlight is applied once per reward.
            fragmentAdapter.setHighlight(data.getAward_info().getAward_count(), data.getAward_info().getAward_index() - 1);
        } else {
            fragmentAdapter.setHighlight("-1", -1);
        }
        if (!TextUtils.isEmpty(data.getToast())) {
            // Only the exact value "left" picks the left popup. Any other value, including null,
            // shows the right one, and each choice reports its own show event.
            if (Objects.equals(data.getPosition(), "left")) {
                TrackerReporter.reportEvent("b_show_left_pop", null);
                leftPopLayout.setVisibility(View.VISIBLE);
                rightPopLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(data.getToast())) {
                    leftPopText.setText(Html.fromHtml(data.getToast()));
                }
            } else {
                TrackerReporter.reportEvent("b_show_right_pop", null);
                leftPopLayout.setVisibility(View.GONE);
                rightPopLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(data.getToast())) {
                    rightPopText.setText(Html.fromHtml(data.getToast()));
                }
            }
        } else {
            leftPopLayout.setVisibility(View.GONE);
            rightPopLayout.setVisibility(View.GONE);
        }
        // Shown on every list response that carries a non-empty win name, including responses to
        // repeated refreshes.
        if (data.getWin_desc_info() != null && !TextUtils.isEmpty(data.getWin_desc_info().getName())) {
            DialogHelper.showCountHintDialog(getContext(), data.getWin_desc_info());
        }
    }

    /**
     * Errors are silently dropped. On code 1, end_text is stored in the static AppConfig.endText,
     * and updateQuestionView then shows it in place of the answers. Because the value is static,
     * every later updateQuestionView keeps showing the end view while it is non-empty.
     */
    private void fetchBehaviorConfig() {
        PostRequest post = RetrofitHttpManager.post("http://api.example/behaviors/config");
        post.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object t) {
                parseBehaviorConfig((String) t);
            }

            @Override
            public void onError(ApiException e) {
            }

            public void parseBehaviorConfig(String t) {
                try {
                    JSONObject js = new JSONObject(t);
                    int code = js.optInt("code");
                    JSONObject data = js.optJSONObject("data");
                    if (code == 1) {
                        AppConfig.endText = data.optString("end_text");
                        updateQuestionView();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Skipped while the page is not visible to the user, so a question loaded in the background
     * does not open the withdrawal guide.
     */
    private void showNoviceExtract() {
        if (!getUserVisibleHint()) return;
        if (question != null && question.getShow_novice_extract() == 1) {
            DialogHelper.showNewWithdrawGuideDialog(getActivity());
        }
    }

    /**
     * Clearing `resumed` before pausing makes any playback posted with a delay in
     * updateQuestionView return early if it fires while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false; // playQuestionMusic plays only while this is true (set in onResume)
        pauseAllMusic();
        if (headerView != null) {
            headerView.stopBarrage();
        }
    }

    /**
     * Cancels the exchange countdown so its onFinish cannot reload after destruction, releases the
     * background-track player and unregisters from EventBus. The question player is released in
     * onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("AnswerFragment", "onDestroy ");
        if (bottomTimer != null) bottomTimer.cancel();
        releaseBgm();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Code 1 reloads the question at once, code 2 defers the reload to the next onResume, and code
     * 3 refreshes the item strip plus the box tile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BoxGuideMessage event) {
        switch (event.code) {
            case 1:
                loadQuestion("", "");
                break;
            case 2:
                refreshPending = true;
                break;
            case 3:
                // 刷新首页盒子列表
                Logger.debug("AnswerFragment", "BOX_INFO onMessageEvent REFRESH_RECYCLER_LIST ");
                refreshHomeList();
                break;
        }
    }

    /**
     * Same list request as loadFragmentList but always page "1" and not guarded by
     * fragmentLoading, though it clears the flag like the guarded path. It also redraws the box
     * tile from the new box_info.
     */
    private void refreshHomeList() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("is_first_page", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postData.toString());

        PostRequest post = RetrofitHttpManager.post("http://api.example/fragment/fragment_list").requestBody(requestBody);
        post.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object t) {
                parseFragmentList((String) t);
            }

            @Override
            public void onError(ApiException e) {
                fragmentLoading.set(false);
            }

            public void parseFragmentList(String t) {
                try {
                    fragmentLoading.set(false);
                    Logger.debug("getFragmentData", t);
                    HomeFragmentEntry fragmentEntry = new Gson().fromJson(t, HomeFragmentEntry.class);
                    if (fragmentEntry.getCode() == 1) {
                        updateFragmentList(fragmentEntry.getData());
                        updateDescInfo(fragmentEntry.getData().getDesc_info());
                        updateExchangeBox(fragmentEntry.getData().getBox_exchange_info());
                        if (fragmentEntry.getData() != null && fragmentEntry.getData().getBox_info() != null) {
                            HomeFragmentEntry.DataBean.BoxInfo newBoxInfo = fragmentEntry.getData().getBox_info();
                            // 更新盒子状态
                            if (newBoxInfo.getStatus() == 1) {
                                boxAnim.setVisibility(View.VISIBLE);
                                boxImage.setVisibility(View.INVISIBLE);
                            } else {
                                boxAnim.setVisibility(View.GONE);
                                boxImage.setVisibility(View.VISIBLE);
                            }
                            // The new status decides animated versus static, but the open-chance
                            // artwork still follows the current question's is_gte_100 value.
                            if (question != null && question.getBox_info() != null) updateBoxResource(question.getBox_info().isIs_gte_100());
                            boxName.setText(Html.fromHtml(newBoxInfo.getName()));
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("getFragmentData2", e.getMessage());
                }
            }
        });
    }

    /**
     * Stop is used before a new question loads so the next play starts fresh; pauseAllMusic is
     * used when the page is hidden so it can resume.
     */
    private void stopAllMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        stopBgm();
    }

    private void pauseAllMusic() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
        pauseBgm();
    }

    /**
     * Only the visibility hint is checked, not `resumed` or `suppressAutoPlay`, so this can
     * restart audio that playQuestionMusic would refuse to start.
     */
    private void resumeQuestionMusic() {
        if (!getUserVisibleHint()) return;
        if (musicPlayer != null) {
            musicPlayer.play();
            playBgm();
        }
    }

    /**
     * A non-empty end text wins over everything and works even with no question loaded. Otherwise
     * the answers, audio, avatar, box and blind-box tiles are rebuilt from `question`.
     */
    private void updateQuestionView() {
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endTextView.setVisibility(View.VISIBLE);
            endTextView.setText(Html.fromHtml(AppConfig.endText));
            questionRecycler.setVisibility(View.GONE);
            headerView.hideAnswerViews();
            headerView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            return;
        }

        if (question == null) return;

        headerView.playRunAnimation();
        questionRecycler.setVisibility(View.VISIBLE);
        // The list is refilled in place because the adapter holds this same instance;
        // animateRecycler then notifies it.
        answers.clear();
        answers.addAll(question.getAnswer_list());
        animateRecycler(questionRecycler);
        updateRightAnswer();
        // Replaced on every update. A user who is not logged in gets the login dialog instead of a
        // submission.
        answerAdapter.setOnAnswerClickListener(new AnswerListAdapter.OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int index) {
                // 答题前监测用户是否已经登录
                if (!AccountManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(getActivity());
                } else {
                    submitAnswer(index);
                }
            }
        });

        // Opens only when the question's flag is 1 and AppConfig.answerConf is non-null and
        // non-empty; this repeats on every update that meets that.
        if (question.getShow_answer_flag() == 1 && AppConfig.answerConf!= null && AppConfig.answerConf.length() > 0) {
            DialogHelper.showQuestionnaireDialog(getContext(), AppConfig.answerConf);
        }
        if (question.getDesc_info() != null) {
            // The question hint dialog opens once per install, for the first question that carries
            // desc_info.
            boolean isHintShow = SpUtils.getBoolean("file_user_data", "key_show_fragment_hint", false);
            if (!isHintShow) {
                SpUtils.putBoolean("file_user_data", "key_show_fragment_hint", true);
                DialogHelper.showQuestionHintDialog(getContext(), question.getDesc_info());
            }
        }

        answerHeadView.setVisibility(View.VISIBLE);
        // Playback is delayed by 500 ms; playQuestionMusic checks its gates when the task runs,
        // not when it is posted.
        answerHeadView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playQuestionMusic();
            }
        }, 500);

        updateAvatarArea();

        // With box info present, the tile is shown. Its toast popup closes on tap or after three
        // seconds, and the status picks animation (1) or static image (any other value).
        if (question.getBox_info() != null) {
            boxView.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(question.getBox_info().getToast())) {
                popView.setVisibility(View.VISIBLE);
                popView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popView.setVisibility(View.GONE);
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popView.setVisibility(View.GONE);
                    }
                }, 3000);
                popText.setText(TextFormatter.format(question.getBox_info().getToast(), new HtmlTagHandler()));
            } else {
                popView.setVisibility(View.GONE);
            }
            Logger.debug("AnswerFragment", "BOX_INFO questionEntity.getBox_info().getStatus() == 1:" + (question.getBox_info().getStatus() == 1));

            if (question.getBox_info().getStatus() == 1) {
                boxAnim.setVisibility(View.VISIBLE);
                boxImage.setVisibility(View.INVISIBLE);
            } else {
                boxAnim.setVisibility(View.GONE);
                boxImage.setVisibility(View.VISIBLE);
            }
            updateBoxResource(question.getBox_info().isIs_gte_100());
            boxName.setText(Html.fromHtml(question.getBox_info().getName()));
            // A click hides the popup and is dropped if DoubleClickChecker reports a double click.
            // Otherwise it reports the tap, fetches box details and opens the box dialog, whose
            // onDone refreshes the strip and tile through refreshHomeList.
            boxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popView.setVisibility(View.GONE);
                    if (DoubleClickChecker.isDoubleClick()) return;

                    TrackerReporter.reportEvent("b_click_box", null);

                    Logger.debug("AnswerFragment", "BOX_INFO onClick:");
                    RetrofitHttpManager.post("http://api.example/box/box_info").execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            parseBoxInfo((String) t);
                        }

                        @Override
                        public void onError(ApiException e) {
                            Logger.debug("AnswerFragment", "BOX_INFO onError:" + e.getMessage());
                        }

                        public void parseBoxInfo(String t) {
                            Logger.debug("AnswerFragment", "BOX_INFO=" + t);
                            try {
                                JSONObject js = new JSONObject(t);
                                if (js.optInt("code") == 1) {
                                    // A code of 1 with no data object throws on toString and is
                                    // only logged, so no dialog opens.
                                    BoxInfoEntry boxInfoEntry = new Gson().fromJson(js.optJSONObject("data").toString(), BoxInfoEntry.class);
                                    DialogHelper.showBoxInfoDialog(getContext(), boxInfoEntry, new DialogHelper.CancelCallback() {
                                        @Override
                                        public void onDone() {
                                            refreshHomeList();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                Logger.debug("AnswerFragment", "BOX_INFO error:" + e.getMessage());
                            }
                        }
                    });
                }
            });
        } else {
            boxView.setVisibility(View.GONE);
            popView.setVisibility(View.GONE);
        }

        updateBlindBox();
    }

    /**
     * Only called after updateQuestionView's null check, so `question` is set. Crystal 1 shows the
     * rare tile and any other value the normal tile; the unused tile and, with no blind info, both
     * tiles are hidden.
     */
    private void updateBlindBox() {
        QuestionEntity.BlindInfoBean boxInfo = question.getBlind_info();
        if (boxInfo != null) {
            if (boxInfo.getCrystal() == 1) {
                blindBoxLayout.setVisibility(View.GONE);
                updateRareBox();     // 稀有盲盒
            } else {
                rareBoxLayout.setVisibility(View.GONE);
                updateBlindBoxNormal(); // 普通盲盒
            }
        } else {
            blindBoxLayout.setVisibility(View.GONE);
            rareBoxLayout.setVisibility(View.GONE);
        }
    }

    // 普通盲盒
    private void updateBlindBoxNormal() {
        QuestionEntity.BlindInfoBean boxInfo = question.getBlind_info();
        blindBoxLayout.setVisibility(View.VISIBLE);

        // 布局参数
        ViewGroup.LayoutParams blindIconParams = blindBoxIcon.getLayoutParams();
        RelativeLayout.LayoutParams blindTextParams =
                (RelativeLayout.LayoutParams) blindBoxTitle.getLayoutParams();

        if (TextUtils.isEmpty(boxInfo.getIcon())) {
            // 默认盒子图片
            blindBoxIcon.setImageResource(R.drawable.blind_box_icon);

            // 默认盲盒参数
            blindBoxBg.setVisibility(View.INVISIBLE);
            // The default icon is drawn at 58 by 68 dp with the title pulled up 13 dp. The loaded
            // icon below uses 48 by 66 dp and a 5 dp pull.
            blindIconParams.width = DensityUtil.dpToPx(getActivity(), 58);
            blindIconParams.height = DensityUtil.dpToPx(getActivity(), 68);
            blindTextParams.topMargin = -DensityUtil.dpToPx(getActivity(), 13);

            boolean blindHintShown = SpUtils.getBoolean("file_user_data", "key_show_blind_hint", false);
            boolean blindHintSecondShown = SpUtils.getBoolean("file_user_data", "key_show_blind_hint_second", false);

            // The animation replaces the icon when the game level reaches 10 before the first hint
            // was seen, or when status is 1 before the second hint was seen. A click records both
            // preferences, which turns it off.
            if ((question.getGame_level() >= 10 && !blindHintShown) || (boxInfo.getStatus() == 1 && !blindHintSecondShown)) {
                blindBoxAnim.setVisibility(View.VISIBLE);
                blindBoxIcon.setVisibility(View.INVISIBLE);
            } else {
                blindBoxAnim.setVisibility(View.GONE);
                blindBoxIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // 动态加载的盒子
            blindBoxBg.setVisibility(View.VISIBLE);
            blindBoxAnim.setVisibility(View.GONE);
            blindBoxIcon.setVisibility(View.VISIBLE);

            ImageLoader.loadRounded(blindBoxIcon, boxInfo.getIcon(), 10, 0);

            // 动态加载盲盒的参数
            blindIconParams.width = DensityUtil.dpToPx(getActivity(), 48);
            blindIconParams.height = DensityUtil.dpToPx(getActivity(), 66);
            blindTextParams.topMargin = -DensityUtil.dpToPx(getActivity(), 5);
        }

        // With a count, the orange count, a fixed word, a line break and the title are rendered as
        // HTML. Without one, the plain title is shown.
        if (TextUtils.isEmpty(boxInfo.getCount())) {
            blindBoxTitle.setText(boxInfo.getTitle());

        } else {
            blindBoxTitle.setText(Html.fromHtml("<font color = '#FC6B00'>" + boxInfo.getCount() + "</font>"
                    + "心愿" + "<br>" + boxInfo.getTitle()));
        }
    }

    // 稀有盲盒
    private void updateRareBox() {
        QuestionEntity.BlindInfoBean boxInfo = question.getBlind_info();
        rareBoxLayout.setVisibility(View.VISIBLE);

        // 布局参数
        ViewGroup.LayoutParams rareIconParams = rareBoxIcon.getLayoutParams();
        RelativeLayout.LayoutParams rareTextParams = (RelativeLayout.LayoutParams) rareBoxTitle.getLayoutParams();
        RelativeLayout.LayoutParams rareBoxParams = (RelativeLayout.LayoutParams) rareBoxLayout.getLayoutParams();

        if (TextUtils.isEmpty(boxInfo.getIcon())) {
            // 默认水晶盒子
            rareBoxBg.setVisibility(View.INVISIBLE);
            rareIconParams.width = DensityUtil.dpToPx(getActivity(), 66);
            rareIconParams.height = DensityUtil.dpToPx(getActivity(), 68);
            rareTextParams.topMargin = -DensityUtil.dpToPx(getActivity(), 13);
            rareBoxParams.rightMargin = DensityUtil.dpToPx(getActivity(), 2);

            boolean blindHintShown = SpUtils.getBoolean("file_user_data", "key_show_blind_hint", false);
            boolean blindHintSecondShown = SpUtils.getBoolean("file_user_data", "key_show_blind_hint_second", false);

            if ((question.getGame_level() >= 10 && !blindHintShown) || (boxInfo.getStatus() == 1 && !blindHintSecondShown)) {
                rareBoxAnim.setVisibility(View.VISIBLE);
                rareBoxIcon.setVisibility(View.INVISIBLE);
            } else {
                rareBoxAnim.setVisibility(View.GONE);
                rareBoxIcon.setVisibility(View.VISIBLE);
            }
            rareBoxIcon.setImageResource(R.drawable.rare_box_icon);
        } else {
            // 动态加载
            rareBoxBg.setVisibility(View.VISIBLE);
            rareBoxAnim.setVisibility(View.GONE);
            rareBoxIcon.setVisibility(View.VISIBLE);

            rareIconParams.width = DensityUtil.dpToPx(getActivity(), 48);
            rareIconParams.height = DensityUtil.dpToPx(getActivity(), 66);
            rareTextParams.topMargin = -DensityUtil.dpToPx(getActivity(), 5);
            rareBoxParams.rightMargin = DensityUtil.dpToPx(getActivity(), 5);

            ImageLoader.loadRounded(rareBoxIcon, boxInfo.getIcon(), 10, 0);
        }

        if (TextUtils.isEmpty(boxInfo.getCount())) {
            rareBoxTitle.setText(boxInfo.getTitle());
        } else {
            rareBoxTitle.setText(Html.fromHtml(boxInfo.getTitle() +
                    "<br>" + boxInfo.getPrefix() + ":" +
                    "<font color = '#FC6B00'>" + boxInfo.getCount() + "</font>"));
        }
    }

    /**
     * An empty or null account icon shows the plain title image. Otherwise the avatar block with
     * icon and level icon replaces it.
     */
    private void updateAvatarArea() {
        if ((AccountManager.getInstance().getIcon() == null || AccountManager.getInstance().getIcon().equals(""))) {
            titleBgLayout.setVisibility(View.GONE);
            titleImage.setVisibility(View.VISIBLE);
        } else {
            titleBgLayout.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.GONE);
            ImageLoader.load(avatarIcon, AccountManager.getInstance().getIcon());
            ImageLoader.load(levelIcon, AccountManager.getInstance().getLevelIcon());
        }
    }

    /**
     * Hands the question's right answer id to the adapter as its selected id; it does nothing
     * before both exist.
     */
    private void updateRightAnswer() {
        if (answerAdapter == null) return;
        if (question ==null) return;
        answerAdapter.setSelectedAnswerId(question.getRight_answer());
    }

    /**
     * Any change of account reloads the question with "0"/"0", because the question and progress
     * depend on the account.
     */
    @Override
    public void accountStateChange() {
        Logger.debug("AnswerFragment", "accountStateChange");

        loadQuestion("0", "0");

        if (avatarImage != null) {
            ImageLoader.load(avatarImage, AccountManager.getInstance().getAvatarImage(), R.drawable.avatar_default);
        }
    }

    @Override
    public void updateAccountInfo() {
        Logger.debug("AnswerFragment", "updateAccountInfo");
        if (avatarImage != null) {
            ImageLoader.load(avatarImage, AccountManager.getInstance().getAvatarImage(), R.drawable.avatar_default);
        }
    }


    /**
     * Entries that open screens are throttled per view id. Closing a popup also hides the box
     * toast popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_all:
                // ClickThrottle is keyed by the view id here, so rapid taps on different controls
                // are throttled independently.
                if (ClickThrottle.checkDuplicate(v.getId())) {
                    return;
                }

                if (!AccountManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(getContext());
                    return;
                }
                getContext().startActivity(new Intent(getContext(), ExchangeActivity.class));
                popView.setVisibility(View.GONE);
                break;
            case R.id.lay_pop_right:
                rightPopLayout.setVisibility(View.GONE);
                popView.setVisibility(View.GONE);
                break;
            case R.id.lay_pop_left:
                leftPopLayout.setVisibility(View.GONE);
                popView.setVisibility(View.GONE);
                break;
            case R.id.fragment_anwser_bottom_ll: {
                if (ClickThrottle.checkDuplicate(v.getId())) {
                    return;
                }
                //                窗口点击统计
                HashMap<String, String> params = new HashMap<>();
                // clickType 2 marks this tap source for the exchange-card event; the same screen
                // opened from lay_all sends no event.
                params.put("clickType", "2");
                TrackerReporter.reportEvent("b_click_exchange_card", params);
                Intent intent = new Intent(getContext(), ExchangeActivity.class);
                intent.putExtra("from", 1);
                getContext().startActivity(intent);
                popView.setVisibility(View.GONE);
                break;
            }
            case R.id.fragment_blind_box_rl: {
                if (ClickThrottle.checkDuplicate(v.getId())) {
                    return;
                }
                // Clicks before the question or its blind info arrive are ignored.
                if (question == null || question.getBlind_info() == null) return;
                QuestionEntity.BlindInfoBean boxInfo = question.getBlind_info();
                // 点击之后盲盒显示逻辑
                SpUtils.putBoolean("file_user_data", "key_show_blind_hint", true);
                // Writing both hint preferences before redrawing turns the tile's animation off at
                // once.
                if (boxInfo.getStatus() == 1) SpUtils.putBoolean("file_user_data", "key_show_blind_hint_second", true);
                updateBlindBoxNormal();
                // 快捷跳转逻辑
                int type = -1;
                // Status 0 and 1 open BlindBoxActivity, 2 draws directly, and 3 shows the skin
                // dialog built from local data. Other values navigate nowhere and report nothing,
                // since type stays -1.
                switch (boxInfo.getStatus()) {
                    case 0:
                        type = 1;
                        BlindBoxActivity.startActivity(getActivity(), boxInfo.getStatus(), boxInfo.getWish());
                        break;
                    case 1:
                        type = 2;
                        BlindBoxActivity.startActivity(getActivity(), boxInfo.getStatus(), boxInfo.getWish());
                        break;
                    case 2:
                        type = 4;
                        drawBlindBox(1);
                        break;
                    case 3:
                        type = 3;
                        // Builds the skin dialog from the blind info already on hand, passing
                        // false where drawBlindBox passes true after a draw.
                        QuestionEntity.BlindInfoBean blindInfoBean = question.getBlind_info();

                        if (blindInfoBean == null) return;
                        WishSkinEntity.WishSkinData skinData = new WishSkinEntity.WishSkinData();
                        skinData.setName(blindInfoBean.getName());
                        skinData.setAllCount(blindInfoBean.getAll_count());
                        skinData.setCount(blindInfoBean.getCount());
                        skinData.setCurrentCount(blindInfoBean.getCurrent_count());
                        skinData.setIcon(blindInfoBean.getIcon());
                        DialogHelper.showSkinBoxDialog(getActivity(), skinData, false);
                        break;
                }

                if (type != -1) {
                    //                窗口点击统计
                    HashMap<String, String> params = new HashMap<>();
                    params.put("clickType", String.valueOf(type));
                    TrackerReporter.reportEvent("b_click_blind_box", params);
                }
                break;
            }

            // Like the normal box, but opens RareBoxActivity, and status 3 sends a crystal draw
            // with the win field instead of showing a local dialog.
            case R.id.fragment_rare_box_rl: {
                if (ClickThrottle.checkDuplicate(v.getId())) {
                    return;
                }
                if (question == null || question.getBlind_info() == null) return;
                QuestionEntity.BlindInfoBean boxInfo = question.getBlind_info();

                // 点击之后盲盒显示逻辑
                SpUtils.putBoolean("file_user_data", "key_show_blind_hint", true);
                if (boxInfo.getStatus() == 1) SpUtils.putBoolean("file_user_data", "key_show_blind_hint_second", true);

                updateRareBox();


                // 快捷跳转逻辑
                int type = -1;
                switch (boxInfo.getStatus()) {
                    case 0:
                        type = 1;
                        RareBoxActivity.startActivity(getActivity(), boxInfo.getStatus(), boxInfo.getWish());
                        break;
                    case 1:
                        type = 2;
                        RareBoxActivity.startActivity(getActivity(), boxInfo.getStatus(), boxInfo.getWish());
                        break;
                    case 2:
                        type = 4;
                        drawBlindBox(2);
                        break;
                    case 3:
                        drawBlindBox(3);
                        type = 3;
                        break;

                }

                if (type != -1) {
                    //                窗口点击统计
                    HashMap<String, String> params = new HashMap<>();
                    params.put("clickType", String.valueOf(type));
                    TrackerReporter.reportEvent("b_click_blind_box", params);
                }
                break;
            }
        }
    }

    /**
     * Three guards come first: a question must be loaded, the global throttle must allow it, and
     * no submission may be pending. The durations are sent in whole seconds. Example: with a
     * stored local_used_time of 1,000,000 ms and a current time of 1,125,500 ms, 125 is sent.
     * Without a stored value both durations are 0.
     */
    private void submitAnswer(int index) {
        if (question == null) return;
        if (ClickThrottle.checkDuplicate()) return;
        if (submitting.get()) return;
        SharedPreferencesHelper shareLocal = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext());
        long usedTime = 0;
        long localUsedTime = shareLocal.getLong("local_used_time", 0);
        long agreementTime = 0;
        if (localUsedTime > 0) {
            // agreementTime is the gap between the stored agreement and local timestamps, only
            // when an agreement time was stored; otherwise it stays 0.
            long agreedAt = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getLong("agreement_time", 0);
            usedTime = System.currentTimeMillis() - localUsedTime;
            if (agreedAt > 0) {
                agreementTime = agreedAt - localUsedTime;
            }
        }
        Logger.debug("AnswerFragment", "loadData  local_used_time>>" + usedTime / 1000);
        Logger.debug("AnswerFragment", "loadData  agreement_time>>" + agreementTime / 1000);
        // The next list request sent by loadQuestion will carry page "1" after any submission.
        fragmentPage = 1;
        JSONObject postData = new JSONObject();
        try {
            postData.put("question_id", question.getQuestion_id());
            postData.put("answer_id", "" + question.getAnswer_list().get(index).getAnswer_id());
            postData.put("local_used_time", "" + usedTime / 1000);
            postData.put("agreement_time", "" + agreementTime / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postData.toString());
        Logger.debug("AnswerFragment", "question_id=" + question.getQuestion_id() + "answer=" + index);

        // Set only after the body is built, right before posting; both callbacks clear it before
        // anything else.
        submitting.set(true);
        PostRequest post = RetrofitHttpManager.post("http://api.example/game/submit_answer").requestBody(requestBody);
        post.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object t) {
                parseSubmitResult((String) t);
            }

            // A network failure stops audio and marks a reward pending, so the next list load
            // scrolls to and highlights the awarded item. The dialog's AdCallback then drives the
            // reload.
            @Override
            public void onError(ApiException e) {
                submitting.set(false);
                stopAllMusic();
                rewardPending = true;
                if (getActivity() != null) {
                    DialogHelper.showExceptionDialog(getActivity(), "网络异常", adCallback);
                }
            }

            void parseSubmitResult(String t) {
                Logger.debug("AnswerFragment", "submitAnswer=" + t);
                submitting.set(false);
                try {
                    JSONObject js = new JSONObject(t);
                    if (js.optInt("code") == 1) {
                        AnswerEntity answerEntity = new Gson().fromJson(js.optJSONObject("data").toString(), AnswerEntity.class);
                        if (answerAdapter != null) {
                            answerAdapter.updateResultState(answerEntity.getIs_right(), index);
                        }
                        // Audio keeps playing under the dialog unless uiWindowFlag2 is 0 and
                        // uiWindowFlag is 0 or 1; the same rule is repeated for the error and
                        // parse-failure paths.
                        if (AppConfig.uiWindowFlag2 == 0 && (AppConfig.uiWindowFlag == 0 || AppConfig.uiWindowFlag == 1)) {
                            stopAllMusic();
                        }
                        // The result dialog gets the start time of the question and the callback
                        // whose methods reload the next question.
                        DialogHelper.showAnswerResultDialog(getActivity(), question, answerEntity, startTime, adCallback);
                    } else {
                        if (AppConfig.uiWindowFlag2 == 0 && (AppConfig.uiWindowFlag == 0 || AppConfig.uiWindowFlag == 1)) {
                            stopAllMusic();
                        }
                        DialogHelper.showExceptionDialog(getActivity(), js.optString("message"), adCallback);
                    }
                } catch (Exception e) {
                    Logger.debug("AnswerFragment", "submitAnswer error:" + e.getMessage());
                    if (AppConfig.uiWindowFlag2 == 0 && (AppConfig.uiWindowFlag == 0 || AppConfig.uiWindowFlag == 1)) {
                        stopAllMusic();
                    }
                    DialogHelper.showExceptionDialog(getActivity(), "数据异常", adCallback);
                }
            }
        });
    }

    /**
     * `resumed` is set before the playback checks, because playQuestionMusic refuses to run while
     * it is false. A deferred refresh from BoxGuideMessage 2 runs here, and the barrage restarts
     * if its preference is on, which is the default.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("setUserVisibleHint", "onResume updateShareData>>isUpdateShareData " + shareDataUpdated);
        setStatusBar();
        resumed = true;
        // A non-empty URL equal to the last played one resumes the same audio. With any other URL
        // and a loaded question, playback starts, still subject to the gates.
        if (!TextUtils.isEmpty(currentPlayUrl) && currentPlayUrl.equals(lastPlayUrl)) {
            resumeQuestionMusic();
        } else if (question != null) {
            playQuestionMusic();
        }
        if (refreshPending) {
            refreshPending = false;
            loadQuestion("", "");
        }
        boolean isBarrageOpen = SpUtils.getBoolean("file_user_data", "key_barrage_status", true);
        if (headerView != null && question != null && isBarrageOpen) {
            headerView.startBarrage();
        }
    }

    /**
     * Styles the status bar only while the page is visible, so a hidden page in a pager does not
     * override the visible page's bar.
     */
    @Override
    public void setStatusBar() {
        if (getUserVisibleHint())
            ImmersionBar.with(this)
                    .statusBarColor(R.color.task_title_bg)
                    .statusBarDarkFont(true)
                    .fitsSystemWindows(true)
                    .init();
    }

    /**
     * Releases the question player and clears pending header handler tasks so nothing posted
     * during the view's lifetime runs after it. The account listener is removed here, while
     * EventBus waits for onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (musicPlayer != null) {
            musicPlayer.releaseAsync();
        }
        if (headerView != null && headerView.mainHandler != null) {
            headerView.mainHandler.removeCallbacksAndMessages(null);
        }
        adCallback = null;
        AccountManager.getInstance().removeAccountListener(this);
    }

    /**
     * Reload and reward hooks for the answer, exception and box dialogs. Each method first returns
     * if the fragment has been collected.
     */
    static class AdCallback implements DialogHelper.AnswerCallback {
        WeakReference<AnswerFragmentTest> fragmentRef;

        public AdCallback(AnswerFragmentTest answerFragment) {
            fragmentRef = new WeakReference<>(answerFragment);
        }

        @Override
        public void onClose() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            Logger.debug("AnswerFragment", "onWatchAd");
            fragmentRef.get().loadQuestion("0", "0");
        }

        @Override
        public void onReward() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            Logger.debug("AnswerFragment", "onReward");
            // rewardPending is set before loadQuestion so the list load it triggers scrolls to and
            // highlights the awarded item. The coin sound and animation then play.
            fragmentRef.get().rewardPending = true;
            fragmentRef.get().loadQuestion("0", "0");
            SoundPlayer.getMusic().playRawResource(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
            fragmentRef.get().coinAnim.setVisibility(View.VISIBLE);
            fragmentRef.get().coinAnim.playAnimation();
        }

        @Override
        public void onAdRewarded() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            Logger.debug("AnswerFragment", "onRewardDouble");
            fragmentRef.get().rewardPending = true;
            fragmentRef.get().loadQuestion("0", "0");
            SoundPlayer.getMusic().playRawResource(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
            fragmentRef.get().coinAnim.setVisibility(View.VISIBLE);
            fragmentRef.get().coinAnim.playAnimation();
        }

        @Override
        public void onCloseClick() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            Logger.debug("AnswerFragment", "onJump");
            fragmentRef.get().loadQuestion("0", "0");
        }

        /**
         * The shared DialogHelper.adTimeout is reset to 0 on every ad error. Only if an exchange
         * countdown was running is it cancelled, dropped so the next list response can start a
         * fresh one, and its cancel time stored in adTimeout.
         */
        @Override
        public void onAdError() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            DialogHelper.adTimeout = 0;
            if (fragmentRef.get().bottomTimer != null) {
                fragmentRef.get().bottomTimer.cancel();
                fragmentRef.get().bottomTimer = null;
                DialogHelper.adTimeout = System.currentTimeMillis();
            }
        }
    }

    @Override
    public String getPageName() {
        return "p_answer";
    }

    /**
     * Only acts when AppConfig.reviewing is 1; otherwise the reward views and progress row keep
     * their current visibility.
     */
    private void setupProgressLayout() {
        if (AppConfig.reviewing == 1) {
            headerView.hideRewardViews();
            rootView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
        }
    }

    /**
     * Code 7 reloads with the current question id, or an empty id if none is loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        if (event.code == 7) {
            loadQuestion("0", question != null ? question.getQuestion_id() : "");
        }
    }

    /**
     * Swaps both the static image and the animation's asset folder, so the animated and still
     * forms of the box match.
     */
    private void updateBoxResource(boolean isGte100) {
        Logger.debug("setBoxResource：" + isGte100);

        if (isGte100) {
            // 更换盒子图片和动画资源
            boxImage.setImageResource(R.drawable.box_open_chance);
            boxAnim.setImageAssetsFolder("images_box_open_more_chance");
        } else {
            boxImage.setImageResource(R.drawable.box_open_fragment);
            boxAnim.setImageAssetsFolder("images_box_open_more_fragment");
        }
    }

    /**
     * Type 1 posts an empty JSON object, type 2 marks a crystal draw and type 3 adds the win field
     * to it. Type 1 is parsed as a skin result and the others as rare results; only types 1 and 2
     * reload the question when their dialog is dismissed.
     */
    private void drawBlindBox(int type) {
        PostRequest post = RetrofitHttpManager.post("http://api.example/blind/blind_draw");
        JSONObject postData = new JSONObject();
        try {
            if (type == 2) {
                postData.put("type", "crystal");
            } else if (type == 3) {
                postData.put("type", "crystal");
                postData.put("is_win", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(postData.toString())) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postData.toString());
            post.requestBody(requestBody);
        }
        post.execute(new ResponseCallback() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Logger.debug("getBlindBoxReward", (String) t);
                try {
                    if (type == 1) {
                        // 皮肤盒子
                        WishSkinEntity wishSkinEntity = new Gson().fromJson((String) t, WishSkinEntity.class);
                        // A null parse, a code other than 1 or missing data shows a retry toast
                        // and leaves the tile unchanged.
                        if (wishSkinEntity == null || wishSkinEntity.getCode() != 1 || wishSkinEntity.getData() == null) {
                            ToastUtils.showToast(getActivity(), "网络连接失败，请重试");
                            return;
                        }
                        DialogHelper.showSkinBoxDialog(getActivity(), wishSkinEntity.getData(), true).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                loadQuestion("", "");
                            }
                        });
                    } else {
                        WishRareEntity wishRareEntity = new Gson().fromJson((String) t, WishRareEntity.class);
                        if (wishRareEntity == null || wishRareEntity.getCode() != 1 || wishRareEntity.getData() == null) {
                            ToastUtils.showToast(getActivity(), "网络连接失败，请重试");
                            return;
                        }
                        Dialog dialog = DialogHelper.showRareBoxDialog(getActivity(), wishRareEntity.getData());
                        if (type == 2) {
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    loadQuestion("", "");
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("getLuckData", e.getMessage());
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                ToastUtils.showToast(getActivity(), "网络连接失败，请重试");
            }
        });
    }

    /**
     * Returns the position of the first item with a non-empty is_favor, or -1 when there is no
     * adapter, no data or no such item.
     */
    private int findFavoriteIndex() {
        if (fragmentAdapter == null || fragmentAdapter.getData() == null || fragmentAdapter.getData().size() <= 0) {
            return -1;
        }
        for (int i = 0; i < fragmentAdapter.getData().size(); i++) {
            if (!TextUtils.isEmpty(fragmentAdapter.getData().get(i).getIs_favor())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The raw background track loops only for questions whose type is "text"; for any other type,
     * or with no question, the effect player is stopped. Exceptions are printed and swallowed.
     */
    private void playBgm() {
        try {
            if (soundPlayer != null && getContext() != null) {
                if (question != null && Objects.equals("text", question.getQuestion_type())) {
                    soundPlayer.playRawResourceLooping(getContext(), R.raw.home_bg);
                } else {
                    stopBgm();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the player's own playing state so pause is only sent while it plays; a failure here is
     * swallowed.
     */
    private void pauseBgm() {
        try {
            if (soundPlayer != null && soundPlayer.player.isPlaying()) {
                soundPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopBgm() {
        try {
            if (soundPlayer == null) return;
            soundPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the effect player asynchronously; called from onDestroy, so it runs once per
     * fragment instance.
     */
    private void releaseBgm() {
        try {
            if (soundPlayer != null) {
                soundPlayer.releaseAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

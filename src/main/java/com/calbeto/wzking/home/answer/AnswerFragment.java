/*
 * Runs the quiz answering screen. It fetches the current question, shows its answer options,
 * media, counters, box and banner, submits the chosen answer, and reloads once the result dialog
 * reports back. loadData is the hub: it also asks for the fragment list, and every question reload
 * goes through it, whether it comes from an account change, a dialog callback, an event-bus
 * message, the retry view or onResume. Answer submissions and requestFragmentList calls each sit
 * behind an atomic flag, so only one of each is in flight at a time. rewardPending carries a
 * reward from a dialog callback into the next fragment-list update, which then scrolls to the
 * rewarded item and highlights it. Views are bound in onCreateView before any request starts;
 * onDestroyView releases sound, delayed work and the listeners, and onDestroy leaves the event
 * bus.
 */
package com.calbeto.wzking.home.answer;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AccountManager;
import app.dialog.AppConfig;
import app.dialog.ClickThrottle;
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
import app.dialog.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import app.dialog.TextFormatter;
import app.dialog.ToastUtils;
import app.dialog.TrackerReporter;
import app.dialog.VideoPreloader;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.calbeto.wzking.R;
import com.calbeto.wzking.customview.BarrageView;
import com.calbeto.wzking.customview.CustomLinearLayoutManager;
import com.calbeto.wzking.home.HomeActivity;
import com.calbeto.wzking.home.answer.adapter.AnswerListAdapter;
import com.calbeto.wzking.home.answer.adapter.HomeFragmentItemAdapter;
import com.calbeto.wzking.home.answer.entity.AnswerEntity;
import com.calbeto.wzking.home.answer.entity.BoxInfoEntry;
import com.calbeto.wzking.home.answer.entity.HomeFragmentEntry;
import com.calbeto.wzking.home.answer.entity.QuestionEntity;
import com.calbeto.wzking.home.play.VideoPlayer;
import com.calbeto.wzking.utils.JZIjkMediaPlayer;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.box.fragment.BaseFragment;
import com.lannevel.box.message.AnswerRefreshMessageEvent;
import com.lannevel.box.message.BarrageMessageEvent;
import com.lannevel.box.message.BoxGuideMessage;
import com.lannevel.box.message.FragmentRefreshMessageEvent;
import com.lannevel.box.message.PersonRefreshMessageEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Handles clicks on the level icon and the whole exchange area through onClick, and reloads the
 * question when AccountManager reports a change of account state.
 */
public class AnswerFragment extends BaseFragment implements View.OnClickListener, AccountManager.AccountListener {

    private TextView itemAddNumText;

    private TextView barrageMsgText;

    private TextView barrageNameText;

    private ImageView barrageToggle;

    private RelativeLayout comboLayout;

    /**
     * Static, so every instance shares it. loadData sends it as is_first_page with its
     * fragment-list request, and submitAnswer sets it back to 1.
     */
    public static int fragmentPage = 1;

    private RecyclerView questionRecycler;
    private TextView favoriteBubbleText;
    private LottieAnimationView coinAnim;
    private TextView questionTitleView;
    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView redPacketIcon;
    private LottieAnimationView redPacketAnim;

    private View boxView, proLayout;

    private View contentLayout;

    private RecyclerView fragmentRecycler;
    private HomeFragmentItemAdapter fragmentAdapter;

    private LottieAnimationView boomAnim;
    private LinearLayout barrageLayout;

    private TextView rewardText;
    private TextView levelText, totalText, boxNameText;

    private RelativeLayout itemLayout;
    private RelativeLayout itemProgressLayout;
    private ImageView itemImage, itemAddIcon, itemLikeIcon;
    private LinearLayout firstItemLayout;
    private ProgressBar itemProgressBar;
    private ProgressBar levelProgressBar;
    private TextView itemProgressText;
    private TextView progressTitleText;

    private RecyclerView answerRecycler;
    private AnswerListAdapter answerAdapter;
    private QuestionEntity question;
    /**
     * The same list object is handed to AnswerListAdapter in initViews, so refreshQuestionView
     * refills it in place with clear and addAll; assigning a new list here would leave the adapter
     * showing the old options.
     */
    private List<QuestionEntity.AnswerListBean> answers;
    /**
     * Taken when a question arrives, and passed to showAnswerResultDialog together with the
     * submitted answer's result.
     */
    private long startTime;

    private ImageView levelIcon;
    private ImageView boxImage;
    private ImageView barrageHeadIcon;

    private LottieAnimationView boxAnim;
    /**
     * Copied from the question on each load; playContentMedia plays it for mp3 questions.
     */
    private String playUrl;
    private VideoPlayer videoPlayer;
    private SoundPlayer soundManager;
    private LinearLayout comboNumLayout;

    private BarrageView barrageView;

    private TextView popText;

    private View rootView;
    private View popView;

    private LinearLayout netEmptyLayout;

    /**
     * Set by BoxGuideMessage code 2 and consumed once in onResume, which clears it and reloads, so
     * the reload waits until the page is back in front.
     */
    private boolean needRefresh;

    /**
     * The array index equals the digit shown, because showComboNum looks up each decimal digit of
     * the combo count directly; the order zero to nine must stay as it is.
     */
    private int[] digitDrawables = new int[]{
            R.drawable.szero, R.drawable.sone, R.drawable.stwo, R.drawable.sthree, R.drawable.sfour,
            R.drawable.sfive, R.drawable.ssix, R.drawable.sseven, R.drawable.seight, R.drawable.snine};

    /**
     * True from the moment the first-entry guide dialog is shown until it is dismissed, or at once
     * false again when there is no novice award list to show.
     */
    private boolean showingGuide = false;
    private boolean rewardPending = false; // 下次刷新碎片列表时是否定位到奖励位置
    /**
     * Set before requestFragmentList sends its request and cleared in both of its callbacks. While
     * it is set, further requestFragmentList calls return at once, so a burst of refresh events
     * yields one request.
     */
    private AtomicBoolean requestingFragments = new AtomicBoolean(false);
    /**
     * Blocks a second answer submission while one is in flight; submitAnswer sets it and both of
     * its callbacks clear it.
     */
    private AtomicBoolean submitting = new AtomicBoolean(false);

    /**
     * Handed to every result and error dialog so their buttons can reload this page. onCreateView
     * replaces it and onDestroyView sets it to null, so a dialog shown after the view is gone is
     * given null as its callback.
     */
    private AdRewardListener listener = new AdRewardListener(this);
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Carries the force-scroll banner timers; onDestroyView clears all of its pending callbacks.
     * mainHandler carries the delayed barrage start from initViews.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());

    @Override
    public String getPageName() {
        return "p_answer";
    }

    /**
     * Restyles the status bar when the page becomes visible to the user and BaseFragment does not
     * mark it hidden; onResume also calls setStatusBar.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isPageHidden) {
            setStatusBar();
        }
    }

    /**
     * initViews has to come before loadData: when offline, loadData calls showNetEmpty straight
     * away, and every request callback writes to the bound views. The account listener added here
     * is removed in onDestroyView. EventBus is left registered until onDestroy, and the view can
     * be built again before then, so the isRegistered check keeps a rebuilt view from registering
     * twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_answer, container, false);
        listener = new AdRewardListener(this); // onDestroyView drops it
        initViews();
        loadData("0", "");
        AccountManager.getInstance().addAccountListener(this);
        checkFirstEnter();
        Logger.debug("setUserVisibleHint", ">>onCreateView ");
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Binds every view from rootView and wires the listeners that do not depend on a question. The
     * answers list is created before the adapter that wraps it, and the barrage starts two seconds
     * later if the user has it switched on.
     */
    private void initViews() {
        soundManager = SoundPlayer.getEffect();
        coinAnim = rootView.findViewById(R.id.lottie_coin);
        // Hides the coin animation when it ends; AdRewardListener makes it visible again before
        // each replay, so it is on screen only while it plays.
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
        levelIcon = rootView.findViewById(R.id.img_level_icon);
        levelIcon.setOnClickListener(this);
        loadLevelIcon();
        progressBar = rootView.findViewById(R.id.progress_bar_cg);
        progressText = rootView.findViewById(R.id.tv_progress);
        redPacketIcon = rootView.findViewById(R.id.red_cg_icon);
        redPacketAnim = rootView.findViewById(R.id.red_cg_anim);
        barrageToggle = rootView.findViewById(R.id.checkbox_icon);

        // The barrage switch is stored under key_barrage_status and defaults to on when nothing
        // has been saved; onResume and the delayed start below read the same key.
        if (SpUtils.getBoolean("file_user_data", "key_barrage_status", true)) {
            barrageToggle.setImageResource(R.drawable.open_persion_barrage);
        } else {
            barrageToggle.setImageResource(R.drawable.close_persion_barrage);
        }
        // Flips the stored switch and the barrage view together: turning it off hides and stops
        // the barrage, and turning it on shows it and reloads its messages. Each change is
        // reported as a tracking event.
        barrageToggle.setOnClickListener(v -> {
            // 防重复点击
            if (ClickThrottle.checkDuplicate(v.getId())) {
                return;
            }
            if (SpUtils.getBoolean("file_user_data", "key_barrage_status", true)) {
                // 关闭
                TrackerReporter.reportEvent("b_click_barrage_close",null);
                barrageView.setVisibility(View.GONE);
                barrageView.stopBarrage();
                barrageToggle.setImageResource(R.drawable.close_persion_barrage);
                SpUtils.putBoolean("file_user_data", "key_barrage_status", false);
            } else {
                // 开启
                TrackerReporter.reportEvent("b_click_barrage_open",null);
                barrageView.setVisibility(View.VISIBLE);
                barrageView.loadMessages();
                barrageToggle.setImageResource(R.drawable.open_persion_barrage);
                SpUtils.putBoolean("file_user_data", "key_barrage_status", true);
            }
        });
        fragmentRecycler = rootView.findViewById(R.id.recycler_fragment);
        // The fragment strip scrolls sideways; updateFragmentList and the code 6 event scroll it
        // by adapter position.
        CustomLinearLayoutManager fragmentLayoutManager = new CustomLinearLayoutManager(getContext());
        fragmentLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fragmentRecycler.setLayoutManager(fragmentLayoutManager);

        rootView.findViewById(R.id.lay_all).setOnClickListener(AnswerFragment.this);

        proLayout = rootView.findViewById(R.id.layout_pro);
        levelProgressBar = rootView.findViewById(R.id.tv_progress_bar);
        rewardText = rootView.findViewById(R.id.tv_reward);
        progressTitleText = rootView.findViewById(R.id.tv_progress_title);

        levelText = rootView.findViewById(R.id.tv_music_level);
        totalText = rootView.findViewById(R.id.tv_total_music);
        boxView = rootView.findViewById(R.id.box_view);
        boxAnim = rootView.findViewById(R.id.box_img_anim);
        boxImage = rootView.findViewById(R.id.box_img_nor);
        boxNameText = rootView.findViewById(R.id.box_view_name);

        popView = rootView.findViewById(R.id.pop_view);
        popText = rootView.findViewById(R.id.pop_tv);

        questionTitleView = rootView.findViewById(R.id.tv_question_title);

        contentLayout = rootView.findViewById(R.id.layout_content);
        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);

        // The answer options scroll vertically and are backed by the answers list created just
        // below.
        questionRecycler = rootView.findViewById(R.id.recycler_question);
        answers = new ArrayList<>();
        answerAdapter = new AnswerListAdapter(getActivity(), answers);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        questionRecycler.setLayoutManager(layoutManager);
        questionRecycler.setAdapter(answerAdapter);

        barrageView = rootView.findViewById(R.id.barrage_view);
        comboNumLayout = rootView.findViewById(R.id.liandui_num);
        comboLayout = rootView.findViewById(R.id.liandui_view);
        favoriteBubbleText = rootView.findViewById(R.id.bubble_favorite_skin_tv);

        videoPlayer = rootView.findViewById(R.id.video_player);
        // A static call on Jzvd, so this fill-and-crop thumbnail mode applies to every Jzvd player
        // in the process, not only this one.
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
        // Starts the barrage two seconds after the views are built, and only when the stored
        // switch is on.
        if (SpUtils.getBoolean("file_user_data", "key_barrage_status", true)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    barrageView.loadMessages();
                }
            }, 2000);
        }
        initItemViews();
        boomAnim = rootView.findViewById(R.id.img_boom);
        barrageLayout = rootView.findViewById(R.id.lay_barrage);
        barrageHeadIcon = rootView.findViewById(R.id.lay_barrage_img_icon);
        barrageMsgText = rootView.findViewById(R.id.lay_barrage_tv_info);
        barrageNameText = rootView.findViewById(R.id.lay_barrage_tv_name);
    }

    /**
     * Binds the pinned first item of the fragment strip, which updateItemView fills separately
     * from the adapter's list.
     */
    private void initItemViews() {
        firstItemLayout = rootView.findViewById(R.id.lay_home_fragment_skin_list_first);
        itemLayout = rootView.findViewById(R.id.f_lay_item);
        itemImage = rootView.findViewById(R.id.f_img_item);
        itemAddIcon = rootView.findViewById(R.id.f_favorite_add_img_item);
        itemLikeIcon = rootView.findViewById(R.id.f_img_item_like_skin);

        itemProgressLayout = rootView.findViewById(R.id.f_layout_progress);
        itemProgressBar = rootView.findViewById(R.id.f_progress_bar_cg);
        itemProgressText = rootView.findViewById(R.id.f_tv_progress);
        itemAddNumText = rootView.findViewById(R.id.f_tv_add_num);
    }


    /**
     * Does nothing when AccountManager has no level icon, so the image already shown stays in
     * place. Runs at startup and again on every question refresh, so a new level icon appears
     * without rebuilding the view.
     */
    private void loadLevelIcon() {
        if (!TextUtils.isEmpty(AccountManager.getInstance().getLevelIcon())) {
            ImageLoader.load(levelIcon, AccountManager.getInstance().getLevelIcon());
        }
    }

    /**
     * The two arguments are sent as is_relive and question_id. Callers pass "0" and "0", "0" and
     * "", two empty strings, or "0" with the current question id. With no network it only shows
     * the retry view; neither the question nor the fragment list is requested. Otherwise the
     * fragment-list request goes out first, and the two responses may arrive in either order.
     */
    private void loadData(String isContinue, String lastQuestionID) {
        Logger.debug("setUserVisibleHint", ">>loadData ");
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showNetEmpty(true);
            return;
        }
        showLoading();
        requestFragmentList(fragmentPage);
        JSONObject params = new JSONObject();
        try {
            params.put("is_relive", isContinue);
            params.put("question_id", lastQuestionID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), params.toString());
        RetrofitHttpManager.post("http://api.quizgame.example/game/get_question").requestBody(body).execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {
                Logger.error(e);
                Logger.debug("AnswerNewFragment", "onError question=e " + e);
                showNetEmpty(true);
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            // Code 1 loads and shows the question, code -404 switches to the end-of-game text, and
            // any other code leaves the screen unchanged. A parse failure or a null field, such as
            // a missing title, throws into the catch below, which shows the retry view.
            public void handleResponse(String response) {
                Logger.debug("AnswerNewFragment", "question=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 1) {
                        showNetEmpty(false);
                        question = GsonUtils.getGson().fromJson(jsonObject.optString("data"), QuestionEntity.class);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("subjectId", question.getSubject_id());
                        TrackerReporter.reportEvent("b_answer_show",hashMap);
                        //上报关卡数
                        EventTracker.reportGameLevel(question.getTotal_game_count(),question.getQuestion_id(),question.getSubject_id());
                        startTime = System.currentTimeMillis();
                        //评测规则引导
                        if (question.getEvaluation_rule() == 1 && SpUtils.getBoolean("file_user_data", "evaluation_guide_first", true)) {
                            SpUtils.putBoolean("file_user_data", "evaluation_guide_first", false);
                            DialogHelper.showNewUserDialog(getContext());
                        }
                        playUrl = question.getPlay_url();
                        // Broadcasts the invite rule, link and data inside the app under the
                        // action update_share_stu, so other screens can update their share state.
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("update_share_stu").putExtra("invite_rule", question.getInvite_rule())
                                .putExtra("invite_url", question.getInvite_url()).putExtra("invite_data", question.getInvite_data()));
                        showQuestionInfo(getActivity(), question);
                        questionTitleView.setVisibility(View.VISIBLE);
                        comboLayout.setVisibility(View.VISIBLE);
                        // Both the title and the combo counter slide in with the animation taken
                        // from the right-to-left layout animation.
                        questionTitleView.startAnimation(AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_from_right).getAnimation());
                        comboLayout.startAnimation(AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_from_right).getAnimation());
                        // Long titles get a smaller font: a 13-character title is set at 15, a
                        // 12-character title at 18.
                        if (question.getTitle().length() > 12) {
                            questionTitleView.setTextSize(15);
                        } else {
                            questionTitleView.setTextSize(18);
                        }
                        questionTitleView.setText(question.getTitle());
                        // A show_sign_flag of 1 stops the barrage and opens the exchange screen on
                        // top of this one; the rest of the question still loads underneath.
                        if (question.getShow_sign_flag() == 1) {
                            //关闭弹幕
                            pauseBarrage();
                            // 打开兑换页
                            getContext().startActivity(new Intent(getContext(), ExchangeActivity.class));
                        }
                        //刷新视图
                        refreshQuestionView();
                        //播放题目音视频
                        playContentMedia();
                        // The mobile-data warning is shown at most once per process, because the
                        // static flag on HomeActivity is cleared after the first toast.
                        if (HomeActivity.isShowNotice4g && !JZUtils.isWifiConnected(getContext())) {
                            ToastUtils.showToast(getContext(), "当前非wifi环境，请注意流量消耗");
                            HomeActivity.isShowNotice4g = false;
                        }
                    } else if (jsonObject.optInt("code") == -404) {
                        showNetEmpty(false);
                        loadBehaviorConfig();
                    }
                } catch (Exception e) {
                    Log.e("AnswerNewFragment", "onSuccess: " + e.getMessage().toString());
                    Logger.error("AnswerNewFragment", e);
                    showNetEmpty(true);
                }
            }
        });
    }

    /**
     * Chooses playback by content type and swallows any exception, so a media failure does not
     * block the question from showing.
     */
    private void playContentMedia() {
        try {
            String type = question.getContent_type();
            // A music question plays its own clip, as the other answer pages do; what the previous
            // question left playing stops.
            if ("mp3".equals(type)) {
                Jzvd.releaseAllVideos();
                SoundPlayer.getDefault().playUrl(playUrl);
            } else {
                SoundPlayer.getDefault().stop();
            }
            // For mp3 questions with a background track set, the video player plays that track and
            // the effect player loops the home background sound alongside it.
            if ("mp3".equals(type) && !TextUtils.isEmpty(AppConfig.bgm)) {
                JZDataSource jzDataSource = new JZDataSource(AppConfig.bgm);
                videoPlayer.setUp(jzDataSource, Jzvd.SCREEN_NORMAL, JZIjkMediaPlayer.class);
                videoPlayer.startVideo();
                soundManager.playRawResourceLooping(getContext(), R.raw.home_bg);
            } else if ("mp4".equals(type)) {
                JZDataSource jzDataSource = new JZDataSource(question.getPlay_url(), "");
                ImageLoader.load(videoPlayer.posterImageView, question.getCover_url());
                jzDataSource.looping = true;
                videoPlayer.setUp(jzDataSource, Jzvd.SCREEN_NORMAL, JZIjkMediaPlayer.class);
                videoPlayer.startVideo();
            }

            // When the next question is also a video, its address is handed to the preloader now
            // so it can start sooner.
            if ("mp4".equals(question.getNext_content_type()) && !TextUtils.isEmpty(question.getNext_play_url())) {
                VideoPreloader.getInstance().preload(question.getNext_play_url());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetched when the server reports no question. On code 1 it stores end_text in the static
     * AppConfig.endText and refreshes; from then on every refreshQuestionView shows that text
     * instead of answers while it stays non-empty. Network and parse errors are ignored.
     */
    private void loadBehaviorConfig() {
        RetrofitHttpManager.post("http://api.quizgame.example/behaviors/config").execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // 返回状态码
                    int code = jsonObject.optInt("code");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (code == 1) {
                        AppConfig.endText = data.optString("end_text");
                        refreshQuestionView();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * The int argument is sent as a string under is_first_page. Event code 5 passes 1, codes 1 and
     * 2 pass 0, and loadData passes fragmentPage.
     */
    private void requestFragmentList(int is_first_page) {
        //请求进行中时忽略重复请求
        if (requestingFragments.get()) {
            return;
        }
        requestingFragments.set(true);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_first_page", String.valueOf(is_first_page));
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        PostRequest request = RetrofitHttpManager.post("http://api.quizgame.example/fragment/fragment_list").requestBody(requestBody);
        request.execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {
                requestingFragments.set(false); // 失败后重置标记
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            // The flag is cleared before parsing, so a malformed response cannot leave later
            // requests blocked.
            public void handleResponse(String response) {
                try {
                    requestingFragments.set(false); // 请求完成，重置标记
                    Logger.debug("getFragmentData", response);
                    Gson gson = new Gson();
                    HomeFragmentEntry homeFragmentEntry = gson.fromJson(response, HomeFragmentEntry.class);

                    // Only code 1 updates the strip and its description; other codes leave the
                    // current list on screen.
                    if (homeFragmentEntry.getCode() == 1) {
                        updateFragmentList(homeFragmentEntry.getData());
                        showDescInfo(homeFragmentEntry.getData().getDesc_info());
                    }
                } catch (Exception e) {
                    Logger.debug("getFragmentData3", e.getMessage());
                }
            }
        });
    }

    /**
     * A null description leaves the progress area as it was. An empty right_desc clears its text,
     * but an empty desc leaves the previous reward text in place.
     */
    private void showDescInfo(HomeFragmentEntry.DataBean.DescInfoBean desc_info) {
        if (desc_info == null) {
            return;
        }
        proLayout.setVisibility(View.VISIBLE);
        Logger.debug("getFragmentData1", "" + desc_info.toString() + "  " + desc_info.getRight_desc());
        if (!TextUtils.isEmpty(desc_info.getRight_desc())) {
            progressTitleText.setText(Html.fromHtml(desc_info.getRight_desc()));
        } else {
            progressTitleText.setText("");
        }
        if (!TextUtils.isEmpty(desc_info.getDesc())) {
            rewardText.setText(Html.fromHtml(desc_info.getDesc()));
        }
        // The bar's maximum is next_level, and progress grows fast up to level 10 and slowly
        // after. With next_level 200, level 8 gives 80 (40%) and level 50 gives 50/2+100 = 125
        // (62%). ProgressBar clamps any value above the maximum.
        levelProgressBar.setMax(desc_info.getNext_level());
        if (desc_info.getCurrent_level() <= 10) {
            levelProgressBar.setProgress(desc_info.getCurrent_level() * 10);
        } else {
            levelProgressBar.setProgress(desc_info.getCurrent_level() / 2 + 100);
        }
    }

    /**
     * index is the clicked position in the answer list. The checks run in order: no question
     * loaded yet, a click too soon after the last, and a submission already in flight; any of them
     * drops the click.
     */
    private void submitAnswer(final int index) {
        //题目没拉取到，点击不响应
        if (question == null) {
            return;
        }

        if (ClickThrottle.checkDuplicate()) {
            return;
        }

        if (submitting.get()) {
            return;
        }

        // local_used_time holds a start timestamp in milliseconds. If it was stored at 1,000,000
        // and the time now is 1,090,500, timeTotal is 90,500 ms and is sent as "90".
        // agreement_time is the gap from that start to the stored agreement time, and it is left
        // at zero when no agreement time is stored. Both values stay zero when no start was
        // stored.
        long timeTotal = 0;
        long timeAgreement = 0;
        long timeNow = System.currentTimeMillis();
        if (SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getLong("local_used_time", 0) > 0) {
            long agreedAt = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getLong("agreement_time", 0);
            long timeStart = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getLong("local_used_time", 0);
            timeTotal = timeNow - timeStart;
            if (agreedAt > 0) {
                timeAgreement = agreedAt - timeStart;
            }
        }
        Logger.debug("AnswerNewFragment", "loadData  local_used_time>>" + timeTotal / 1000);
        Logger.debug("AnswerNewFragment", "loadData  agreement_time>>" + timeAgreement / 1000);

        //切回答题
        fragmentPage = 1;
        Logger.debug("AnswerNewFragment", "question_id=" + question.getQuestion_id() + "answer=" + index);
        // Set only after every early return, and cleared at the start of both callbacks, so a
        // failed request does not leave answering locked.
        submitting.set(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("question_id", question.getQuestion_id());
            // The answer id is looked up by the same position the adapter reported, which matches
            // because answers is filled from answer_list in the same order.
            jsonObject.put("answer_id", "" + question.getAnswer_list().get(index).getAnswer_id());
            jsonObject.put("local_used_time", "" + timeTotal / 1000);
            jsonObject.put("agreement_time", "" + timeAgreement / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        PostRequest request = RetrofitHttpManager.post("http://api.quizgame.example/game/submit_answer").requestBody(requestBody);
        request.execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {
                submitting.set(false); // 请求完成，重置标记
                showLoading();
                rewardPending = true;
                if (getActivity() != null) {
                    DialogHelper.showExceptionDialog(getActivity(), "网络异常", listener);
                }
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            // On code 1 the adapter marks the chosen option right or wrong before the result
            // dialog opens. Any other code shows the server's message, and a parse failure shows a
            // generic data error. Every dialog gets the same listener, whose callbacks reload the
            // question.
            public void handleResponse(String response) {
                Logger.debug("AnswerNewFragment", "submitAnswer=" + response);
                submitting.set(false); // 请求完成，重置标记
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        Gson gson = new Gson();
                        AnswerEntity answerEntity = gson.fromJson(data.toString(), AnswerEntity.class);
                        if (answerAdapter != null) {
                            answerAdapter.updateResultState(answerEntity.getIs_right(), index);
                        }
                        // The loading step runs only when uiWindowFlag2 is 0 and uiWindowFlag is 0
                        // or 1; the same check appears in all three outcomes.
                        if (AppConfig.uiWindowFlag2 == 0) {
                            if (AppConfig.uiWindowFlag == 0 || AppConfig.uiWindowFlag == 1) {
                                showLoading();
                            }
                        }
                        DialogHelper.showAnswerResultDialog(getActivity(), question, answerEntity, startTime, listener);
                    } else {
                        if (AppConfig.uiWindowFlag2 == 0) {
                            if (AppConfig.uiWindowFlag == 0 || AppConfig.uiWindowFlag == 1) {
                                showLoading();
                            }
                        }
                        //提示
                        DialogHelper.showExceptionDialog(getActivity(), jsonObject.optString("message"), listener);
                    }
                } catch (Exception e) {
                    Logger.debug("AnswerNewFragment", "submitAnswer error:" + e.getMessage());
                    if (AppConfig.uiWindowFlag2 == 0) {
                        if (AppConfig.uiWindowFlag == 0 || AppConfig.uiWindowFlag == 1) {
                            showLoading();
                        }
                    }

                    DialogHelper.showExceptionDialog(getActivity(), "数据异常", listener);
                }
            }
        });
    }

    /**
     * The first entry of the server list goes to the pinned item view and is removed from the list
     * before the adapter gets it. So award_index 0 refers to the pinned item, and award_index n
     * from 1 up refers to adapter position n-1. A null list changes nothing. An empty list throws
     * in get(0), and the caller's catch logs it.
     */
    private void updateFragmentList(HomeFragmentEntry.DataBean data) {
        if (data.getFragment_list() == null) {
            return;
        }
        updateItemView(data, data.getFragment_list().get(0));
        data.getFragment_list().remove(0);
        if (fragmentAdapter == null) {
            fragmentAdapter = new HomeFragmentItemAdapter(getContext(), data.getFragment_list());
            fragmentRecycler.setAdapter(fragmentAdapter);
        } else {
            fragmentAdapter.setData(data.getFragment_list());
        }

        HomeFragmentEntry.DataBean.AwardInfoBean awardInfo = data.getAward_info();
        // rewardPending is cleared only when a response carries award info. Without award info the
        // flag stays set for a later update, and the highlight is cleared in the else branch.
        if (awardInfo != null && rewardPending) {
            rewardPending = false; // 重置标记
            // award_index 5 gives adapter position 4; award_index 0 gives -1, the pinned item, so
            // the strip is scrolled back to its start.
            int index = awardInfo.getAward_index() - 1;
            if (index == -1) {
                fragmentRecycler.scrollToPosition(0);
            } else if (index >= 0 && index < data.getFragment_list().size()) {
                // first and last are the adapter positions of the leftmost and rightmost child
                // views now laid out, which tells whether the target is on screen.
                int first = fragmentRecycler.getChildLayoutPosition(fragmentRecycler.getChildAt(0));
                int last = fragmentRecycler.getChildLayoutPosition(fragmentRecycler.getChildAt(fragmentRecycler.getChildCount() - 1));
                Logger.debug("updateRecycler", first + "  " + last + "  " + index);
                if (index < first) {
                    fragmentRecycler.scrollToPosition(index);
                } else if (index > last) {
                    // When the target lies to the right, the scroll aims up to three items past it
                    // so it is not left at the very edge. With the target at 4 and 10 items, it
                    // scrolls to 7; with 6 items, 7 and 6 are out of range and it scrolls to 5.
                    if ((index + 3) < data.getFragment_list().size()) {
                        fragmentRecycler.scrollToPosition(index + 3);
                    } else if ((index + 2) < data.getFragment_list().size()) {
                        fragmentRecycler.scrollToPosition(index + 2);
                    } else if ((index + 1) < data.getFragment_list().size()) {
                        fragmentRecycler.scrollToPosition(index + 1);
                    } else {
                        fragmentRecycler.scrollToPosition(index);
                    }
                } else {
                    // The target is already laid out, and its child index is its position minus
                    // first. Scrolling by its left offset brings it to the left edge of the strip.
                    View view = fragmentRecycler.getChildAt(index - first);
                    int left = view.getLeft();
                    Logger.debug("updateRecycler", left + "  ");
                    fragmentRecycler.smoothScrollBy(left, 0);
                }
            }

            // The highlight uses the same zero-based adapter position as the scroll, with the
            // award count as its label; award_index 0 adds no highlight in the strip because the
            // pinned item shows its own count.
            int rewardIndex = awardInfo.getAward_index();
            if (rewardIndex != 0) {
                fragmentAdapter.setHighlight(data.getAward_info().getAward_count(), rewardIndex - 1);
            }
        } else {
            fragmentAdapter.setHighlight("-1", -1);
        }
        // A win description with a name opens the count-hint dialog after the strip is updated.
        if (data.getWin_desc_info() != null && !TextUtils.isEmpty(data.getWin_desc_info().getName())) {
            DialogHelper.showCountHintDialog(getContext(), data.getWin_desc_info());
        }
    }

    /**
     * A favourite ("1") shows its icon, a like badge and a progress bar. Progress is pieces owned
     * times 100 divided by pieces needed: fragment "3" of all_fragment "10" gives 30 and the label
     * "3/10". Anything else shows the add icon, with no image and no progress.
     */
    private void updateItemView(HomeFragmentEntry.DataBean data, HomeFragmentEntry.DataBean.FragmentListBean fragmentListBean) {
        String is_favor = fragmentListBean.getIs_favor();
        firstItemLayout.setVisibility(View.VISIBLE);
        if ("1".equals(is_favor)) {
            itemLayout.setBackgroundResource(R.drawable.reward_img_bg);
            itemLikeIcon.setVisibility(View.VISIBLE);
            ImageLoader.load(itemImage, fragmentListBean.getIcon(), R.drawable.def_bg);
            itemAddIcon.setVisibility(View.GONE);
            itemImage.setVisibility(View.VISIBLE);
            itemProgressLayout.setVisibility(View.VISIBLE);
            int cur = (int) (HomeFragmentItemAdapter.toNumber(fragmentListBean.getFragment()) * 100 / HomeFragmentItemAdapter.toNumber(fragmentListBean.getAll_fragment()));
            itemProgressBar.setProgress(cur);
            itemProgressText.setText(fragmentListBean.getFragment() + "/" + fragmentListBean.getAll_fragment());
        } else {
            itemLayout.setBackground(null);
            itemAddIcon.setImageResource(R.drawable.favorite_small_add);
            itemAddIcon.setVisibility(View.VISIBLE);
            itemImage.setVisibility(View.GONE);
            itemProgressLayout.setVisibility(View.GONE);
        }
        // The click listener is set again on every update, so it always holds the entry from the
        // latest response.
        itemLayout.setOnClickListener(v -> {
            onItemClick(fragmentListBean, v);
        });

        // award_index 0 means the award went to the pinned item: a "+count" label rises 70 pixels
        // over 2.5 seconds and then hides.
        if (data.getAward_info() != null && data.getAward_info().getAward_index() == 0) {
            itemAddNumText.setVisibility(View.VISIBLE);
            String awardCount = data.getAward_info().getAward_count();
            itemAddNumText.setText("碎片+" + awardCount);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -70);
            translateAnimation.setDuration(2500);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    itemAddNumText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            itemAddNumText.setAnimation(translateAnimation);
            translateAnimation.start();
        }
    }

    /**
     * Clicks are throttled per view id, and a logged-out user is sent to the login dialog. An
     * is_favor of "0" opens the blind box and hides the favourite bubble; any other value,
     * including empty, opens the exchange screen.
     */
    private void onItemClick(HomeFragmentEntry.DataBean.FragmentListBean fragmentListBean, View v) {
        // 防重复点击
        if (ClickThrottle.checkDuplicate(v.getId())) {
            return;
        }

        if (!AccountManager.getInstance().isLoggedIn()) {
            DialogHelper.showWxLoginDialog(getContext());
        } else {
            if (!TextUtils.isEmpty(fragmentListBean.getIs_favor()) && "0".equals(fragmentListBean.getIs_favor())) {
                DialogHelper.fetchBlindBoxAndShow(getContext());
                favoriteBubbleText.setVisibility(View.GONE);
            } else {
                getContext().startActivity(new Intent(getContext(), ExchangeActivity.class));
            }
        }
    }

    /**
     * While AppConfig.reviewing is 1, the first-entry flag is cleared without showing anything, so
     * the guide will not appear later either. Otherwise the guide runs only on the first entry,
     * and when there is no novice award list it finishes at once.
     */
    private void checkFirstEnter() {
        // 读取配置
        if (AppConfig.reviewing == 1) {
            SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);
            return;
        }

        if (SpUtils.getBoolean("file_user_data", "is_first_enter_home", true)) {
            SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);
            showingGuide = true;
            if (AppConfig.noviceAwardList == null || AppConfig.noviceAwardList.size() == 0) {
                showingGuide = false;
                onGuideFinished();
            } else {
                // The flag is cleared above, before the dialog opens, so the guide is offered at
                // most once even if the dialog is never dismissed.
                DialogHelper.showNewUserGuideDialog(getActivity(), this::onGuideDismissed);
            }
        }
    }

    /**
     * Passed as a method reference to the guide dialog; dismissing the dialog ends the guide state
     * and runs the same finish step as the no-award case.
     */
    private void onGuideDismissed(DialogInterface dialog, int which) {
        showingGuide = false;
        onGuideFinished();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_level_icon:
                // The level icon uses the throttle with no id, while the exchange area throttles
                // by its own view id.
                if (ClickThrottle.checkDuplicate()) {
                    return;
                }
                loadUserLevelInfo();
                break;
            case R.id.lay_all:
                // 防重复点击
                if (ClickThrottle.checkDuplicate(v.getId())) {
                    return;
                }

                // Opening the exchange screen needs a logged-in account; on success the box pop-up
                // is hidden as well.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(getContext());
                } else {
                    getContext().startActivity(new Intent(getContext(), ExchangeActivity.class));
                    popView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void updateAccountInfo() {

    }

    /**
     * Any login or logout reloads the question, with both arguments set to "0".
     */
    @Override
    public void accountStateChange() {
        loadData("0", "0");
    }

    /**
     * Holds the fragment only weakly, so a dialog that keeps this callback does not keep a
     * destroyed fragment alive. Each callback does nothing once the fragment has been collected.
     */
    static class AdRewardListener implements DialogHelper.AnswerCallback {

        WeakReference<AnswerFragment> fragmentRef;

        public AdRewardListener(AnswerFragment fragment) {
            fragmentRef = new WeakReference<AnswerFragment>(fragment);
        }

        @Override
        public void onClose() {
            AnswerFragment fragment = fragmentRef != null ? fragmentRef.get() : null;
            if (fragment != null) {
                Logger.debug("AnswerNewFragment", "onWatchAd");
                fragmentRef.get().loadData("0", "0");
            }
        }

        /**
         * onReward and onAdRewarded behave alike: they set rewardPending so the coming fragment
         * list scrolls to the award, reload the question, and play the coin sound and animation.
         */
        @Override
        public void onReward() {
            AnswerFragment fragment = fragmentRef != null ? fragmentRef.get() : null;
            if (fragment != null) {
                Logger.debug("AnswerNewFragment", "onReward");
                fragmentRef.get().rewardPending = true; // 设置等待标记
                fragmentRef.get().loadData("0", "0");
                SoundPlayer.getMusic().playRawResource(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
                fragmentRef.get().coinAnim.setVisibility(View.VISIBLE);
                fragmentRef.get().coinAnim.playAnimation();
            }
        }

        @Override
        public void onAdRewarded() {
            AnswerFragment fragment = fragmentRef != null ? fragmentRef.get() : null;
            if (fragment != null) {
                Logger.debug("AnswerNewFragment", "onRewardDouble");
                fragmentRef.get().rewardPending = true; // 设置等待标记
                fragmentRef.get().loadData("0", "0");
                SoundPlayer.getMusic().playRawResource(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
                fragmentRef.get().coinAnim.setVisibility(View.VISIBLE);
                fragmentRef.get().coinAnim.playAnimation();
            }
        }

        @Override
        public void onCloseClick() {
            AnswerFragment fragment = fragmentRef != null ? fragmentRef.get() : null;
            if (fragment != null) {
                Logger.debug("AnswerNewFragment", "onJump");
                fragmentRef.get().loadData("0", "0");
            }
        }

        @Override
        public void onAdError() {
            AnswerFragment fragment = fragmentRef != null ? fragmentRef.get() : null;
            if (fragment != null) {
                // An ad error resets the static DialogHelper.adTimeout to 0, but only while the
                // fragment still exists.
                DialogHelper.adTimeout = 0;
            }
        }
    }

    /**
     * The content is made INVISIBLE rather than GONE, so the layout keeps its size behind the
     * retry view. Tapping the retry view calls loadData with empty strings rather than "0".
     */
    private void showNetEmpty(boolean isShow) {
        if (isShow) {
            contentLayout.setVisibility(View.INVISIBLE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData("", "");
                }
            });
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * context is the activity loadData passed in, and the click handlers capture it. Both branches
     * show game_level out of next_luck_level: level 7 of 10 gives "7/10" and a bar 70% full.
     */
    private void showQuestionInfo(Context context, QuestionEntity questionEntity) {
        levelText.setText(Html.fromHtml("已答: <font color = '#7DE9DE'>" + questionEntity.getTotal_game_count() + "</font>"));
        totalText.setText(Html.fromHtml("答对: <font color = '#FFCD2E'>" + questionEntity.getGame_level() + "</font>"));
        if (questionEntity.getCan_luck() == 1) {
            redPacketIcon.setVisibility(View.INVISIBLE);
            redPacketAnim.setVisibility(View.VISIBLE);
            redPacketAnim.playAnimation();
            // The listeners here replace whatever the previous question set, which is why the
            // can-luck branch sets an empty handler on the progress bar.
            redPacketAnim.setOnClickListener(v -> onLuckClick(context, v));
            progressText.setText(questionEntity.getGame_level() + "/" + questionEntity.getNext_luck_level());
            progressBar.setMax(questionEntity.getNext_luck_level());
            progressBar.setProgress(questionEntity.getGame_level());
            progressBar.setOnClickListener(AnswerFragment::onEmptyClick);
        } else {
            redPacketAnim.cancelAnimation();
            redPacketAnim.setVisibility(View.GONE);
            redPacketIcon.setVisibility(View.VISIBLE);
            redPacketIcon.setImageResource(R.drawable.exchange_universal_icon);
            redPacketIcon.setOnClickListener(v -> onExchangeClick(context, questionEntity, v));
            progressText.setText(questionEntity.getGame_level() + "/" + questionEntity.getNext_luck_level());
            progressBar.setMax(questionEntity.getNext_luck_level());
            progressBar.setProgress(questionEntity.getGame_level());
            progressBar.setOnClickListener((v)->onBoxClickNoLuck(questionEntity, context, v));
        }
        // continuous_win must be a whole number; a non-numeric value throws, and loadData's catch
        // turns that into the retry view.
        if (!TextUtils.isEmpty(questionEntity.getContinuous_win())) {
            showComboNum(Integer.parseInt(questionEntity.getContinuous_win()), comboNumLayout);
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it reports the tap and opens the exchange
     * screen with the captured context.
     */
    private static void onLuckClick(Context context, View v) {
        // 上报点击
        TrackerReporter.reportEvent("u_click_home_chou_jiang",null);
        context.startActivity(new Intent(context, ExchangeActivity.class));
    }

    private void onGuideFinished(){

    }

    private void showLoading(){

    }

    /**
     * Set on the progress bar in the can-luck branch so it replaces the no-luck handler a previous
     * question may have left there; taps then do nothing.
     */
    private static void onEmptyClick(View v) {
    }

    /**
     * The red packet icon shows the luck progress toast only when AppConfig.newGuideFlag is 2.
     */
    private static void onExchangeClick(Context context, QuestionEntity questionEntity, View v) {
        if (AppConfig.newGuideFlag == 2) {
            DialogHelper.showLuckProgressToast(context, questionEntity);
        }
    }

    /**
     * Rechecks can_luck on the question captured when the listener was set, then shows the same
     * progress toast under the same flag.
     */
    private static void onBoxClickNoLuck(QuestionEntity questionEntity, Context context, View v) {
        if (questionEntity.getCan_luck() != 1) {
            if (AppConfig.newGuideFlag == 2) {
                DialogHelper.showLuckProgressToast(context, questionEntity);
            }
        }
    }

    /**
     * Builds the combo count from digit images, highest digit first. 7 gives one image; 47 gives 4
     * and 7; 123 gives 1, 2 and 3, through combo/100, combo/10%10 and combo%10. The digits after
     * the first get a -5 left margin so they overlap a little. The values covered are 0 to 999.
     */
    private void showComboNum(int combo, LinearLayout comboNumLayout) {
        Logger.debug("AnswerNewFragment", ">>setNums " + "num " + combo);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgParams.leftMargin = -5;
        // Old digit images are removed first, so a shorter count does not leave stale digits
        // behind.
        comboNumLayout.removeAllViews();
        if (combo < 10) {
            ImageView unitsImg = new ImageView(getContext());
            unitsImg.setBackgroundResource(digitDrawables[combo]);
            comboNumLayout.addView(unitsImg);
        } else if (combo < 100) {
            ImageView tensImg = new ImageView(getContext());
            tensImg.setBackgroundResource(digitDrawables[combo / 10]);
            ImageView unitsImg = new ImageView(getContext());
            unitsImg.setBackgroundResource(digitDrawables[combo % 10]);
            comboNumLayout.addView(tensImg);
            comboNumLayout.addView(unitsImg, imgParams);
        } else {
            ImageView hundreds = new ImageView(getContext());
            hundreds.setBackgroundResource(digitDrawables[combo / 100]);
            ImageView tensImg = new ImageView(getContext());
            tensImg.setBackgroundResource(digitDrawables[combo / 10 % 10]);
            ImageView unitsImg = new ImageView(getContext());
            unitsImg.setBackgroundResource(digitDrawables[combo % 10]);
            comboNumLayout.addView(hundreds);
            comboNumLayout.addView(tensImg, imgParams);
            comboNumLayout.addView(unitsImg, imgParams);
        }
    }

    /**
     * Both barrage helpers check for null, so event and lifecycle calls are harmless when the
     * barrage view has not been bound.
     */
    private void startBarrage() {
        if (barrageView != null) {
            barrageView.loadMessages();
        }
    }

    private void pauseBarrage() {
        if (barrageView != null) {
            barrageView.stopBarrage();
        }
    }

    /**
     * When the end text is set, it replaces the answers and nothing else runs, not even the
     * question check. Otherwise the answers, listener, dialogs, level icon, box and banner are
     * rebuilt from the current question.
     */
    private void refreshQuestionView() {
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            TextView endTextView = rootView.findViewById(R.id.tv_end_text);
            endTextView.setVisibility(View.VISIBLE);
            endTextView.setText(Html.fromHtml(AppConfig.endText));
            questionRecycler.setVisibility(View.GONE);
            return;
        }
        if (question == null) {
            return;
        }
        questionRecycler.setVisibility(View.VISIBLE);
        // The options are replaced before the layout animation, because playLayoutAnimation
        // notifies the adapter and the new rows are what animate.
        answers.clear();
        answers.addAll(question.getAnswer_list());
        // 使用统一的动画方法
        playLayoutAnimation(questionRecycler);
        //数据刷新后，高亮正确答案
        updateRightAnswer();

        // The answer listener is set again on each refresh. It sends a logged-out user to login
        // instead of submitting.
        answerAdapter.setOnAnswerClickListener(new AnswerListAdapter.OnAnswerClickListener() {
            @Override
            public void onAnswerClick(final int index) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(getActivity());
                } else {
                    submitAnswer(index);
                }
            }
        });

        // The questionnaire opens only when the question asks for it and a non-empty answer
        // configuration is present.
        if (question.getShow_answer_flag() == 1) {
            if (AppConfig.answerConf != null && AppConfig.answerConf.length() > 0) {
                DialogHelper.showQuestionnaireDialog(getContext(), AppConfig.answerConf);
            }
        }

        // 碎片规则弹窗(仅首次弹出)
        if (question.getDesc_info() != null && !SpUtils.getBoolean("file_user_data", "key_show_fragment_hint", false)) {
            // The flag is written before the dialog opens, so the hint does not come back even if
            // the dialog is closed at once.
            SpUtils.putBoolean("file_user_data", "key_show_fragment_hint", true);
            DialogHelper.showQuestionHintDialog(getContext(), question.getDesc_info());
        }

        onGuideFinished();

        loadLevelIcon();

        // With box info present, the box is shown and its optional toast appears as a pop-up,
        // which hides on tap or after three seconds. Without box info, both the box and the pop-up
        // are hidden.
        if (question.getBox_info() != null) {
            boxView.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(question.getBox_info().getToast())) {
                // 开启宝箱悬浮图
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

            Logger.debug("AnswerNewFragment", "BOX_INFO questionEntity.getBox_info().getStatus() == 1:" + (question.getBox_info().getStatus() == 1));
            // Status 1 shows the animated box in place of the static image; the static image is
            // set INVISIBLE so it keeps its space.
            if (question.getBox_info().getStatus() == 1) {
                // 开启宝箱动画
                boxAnim.setVisibility(View.VISIBLE);
                boxImage.setVisibility(View.INVISIBLE);
            } else {
                boxAnim.setVisibility(View.GONE);
                boxImage.setVisibility(View.VISIBLE);
            }
            setBoxResource(question.getBox_info().isIs_gte_100());
            boxNameText.setText(Html.fromHtml(question.getBox_info().getName()));

            // Tapping the box hides the pop-up and fetches box details. When the box dialog
            // reports done, refreshFragmentList requests the first page of the strip and the box
            // state again.
            boxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popView.setVisibility(View.GONE);
                    // 防重复点击
                    if (DoubleClickChecker.isDoubleClick()) {
                        return;
                    }
                    TrackerReporter.reportEvent("b_click_box",null);
                    Logger.debug("AnswerNewFragment", "BOX_INFO onClick:");
                    RetrofitHttpManager.post("http://api.quizgame.example/box/box_info").execute(new SimpleCallBack() {
                        @Override
                        public void onError(ApiException e) {
                            Logger.debug("AnswerNewFragment", "BOX_INFO onError:" + e.getMessage());
                        }

                        @Override
                        public void onSuccess(Object o) {
                            handleResponse((String) o);
                        }

                        public void handleResponse(String response) {
                            Logger.debug("AnswerNewFragment", "BOX_INFO=" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.optInt("code");
                                if (code == 1) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    Gson gson = new Gson();
                                    BoxInfoEntry boxInfoEntry = gson.fromJson(data.toString(), BoxInfoEntry.class);
                                    DialogHelper.showBoxInfoDialog(getContext(), boxInfoEntry, new DialogHelper.CancelCallback() {
                                        @Override
                                        public void onDone() {
                                            refreshFragmentList();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                Logger.debug("AnswerNewFragment", "BOX_INFO error:" + e.getMessage());
                            }
                        }
                    });
                }
            });
        } else {
            boxView.setVisibility(View.GONE);
            popView.setVisibility(View.GONE);
        }

        // The banner is shown only when force_scroll has both a message and a name; the avatar
        // falls back to the default drawable.
        if (question.getForce_scroll() != null && !TextUtils.isEmpty(question.getForce_scroll().getMsg()) && !TextUtils.isEmpty(question.getForce_scroll().getName())) {
            ImageLoader.loadAvatar(barrageHeadIcon, question.getForce_scroll().getHead(), R.drawable.avatar_default);
            barrageNameText.setText(Html.fromHtml(question.getForce_scroll().getName()));
            barrageMsgText.setText(Html.fromHtml(question.getForce_scroll().getMsg()));
            // The burst animation plays only above Android 7.0 (N, API 24), that is from API 25
            // on; on older versions the banner still shows without it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                boomAnim.setVisibility(View.VISIBLE);
                boomAnim.setAnimation("boom.json");
                boomAnim.setImageAssetsFolder("images_boom/");
                boomAnim.playAnimation();
            }
            barrageLayout.setVisibility(View.VISIBLE);
            // The timings line up: 500 ms to scale in, a 1300 ms hold, then 500 ms to scale out,
            // 2300 ms in all, which is when this runnable hides the banner and the burst. Both
            // timers are on delayHandler, so onDestroyView cancels them.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boomAnim.setVisibility(View.GONE);
                    barrageLayout.setVisibility(View.GONE);
                    boomAnim.pauseAnimation();
                }
            }, 2300);

            barrageLayout.setVisibility(View.VISIBLE);
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    0, 1.0f, 0, 1.0f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
            barrageLayout.setAnimation(scaleAnimation);
            scaleAnimation.start();
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ScaleAnimation scaleAnimation = new ScaleAnimation(
                                    1.0f, 0, 1.0f, 0,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation.setDuration(500);
                            barrageLayout.setAnimation(scaleAnimation);
                            scaleAnimation.start();
                            scaleAnimation.setFillAfter(true);
                        }
                    }, 1300);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The burst sound plays with every banner, whatever the Android version.
            SoundPlayer.getEffect().playRawResource(getActivity(), R.raw.boom_bg);
        }
    }

    /**
     * Like requestFragmentList, but it always asks for page "1" and does not check
     * requestingFragments before sending. After the strip it also updates the box state from the
     * response.
     */
    private void refreshFragmentList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_first_page", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        PostRequest request = RetrofitHttpManager.post("http://api.quizgame.example/fragment/fragment_list").requestBody(requestBody);
        request.execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {
                requestingFragments.set(false); // 失败后重置标记
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                try {
                    requestingFragments.set(false); // 请求完成，重置标记
                    Logger.debug("getFragmentData", response);
                    Gson gson = new Gson();
                    HomeFragmentEntry homeFragmentEntry = gson.fromJson(response, HomeFragmentEntry.class);

                    if (homeFragmentEntry.getCode() == 1) {
                        updateFragmentList(homeFragmentEntry.getData());
                        showDescInfo(homeFragmentEntry.getData().getDesc_info());
                        if (homeFragmentEntry.getData() != null) {
                            if (homeFragmentEntry.getData().getBox_info() != null) {
                                HomeFragmentEntry.DataBean.BoxInfo boxInfo = homeFragmentEntry.getData().getBox_info();
                                // The response's box status drives the same animated or static
                                // choice as in refreshQuestionView.
                                if (boxInfo.getStatus() == 1) {
                                    // 开启宝箱动画
                                    boxAnim.setVisibility(View.VISIBLE);
                                    boxImage.setVisibility(View.INVISIBLE);
                                } else {
                                    boxAnim.setVisibility(View.GONE);
                                    boxImage.setVisibility(View.VISIBLE);
                                }
                                // The artwork choice still comes from the loaded question's box
                                // flag, and it is skipped when no question or box is loaded.
                                if (question != null && question.getBox_info() != null) {
                                    setBoxResource(question.getBox_info().isIs_gte_100());
                                }
                                boxNameText.setText(Html.fromHtml(boxInfo.getName()));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("getFragmentData2", e.getMessage());
                }
            }
        });
    }

    /**
     * The static image and the animation's asset folder are switched together, so the idle and
     * animated box show the same kind of reward.
     */
    private void setBoxResource(boolean is_gte_100) {
        Logger.debug("setBoxResource：" + is_gte_100);
        if (is_gte_100) {
            boxImage.setImageResource(R.drawable.box_open_chance);
            boxAnim.setImageAssetsFolder("images_box_open_more_chance");
        } else {
            boxImage.setImageResource(R.drawable.box_open_fragment);
            boxAnim.setImageAssetsFolder("images_box_open_more_fragment");
        }
    }

    /**
     * 统一的布局动画播放方法
     * @param recyclerView 需要播放动画的 RecyclerView
     */
    private void playLayoutAnimation(RecyclerView recyclerView) {
        // The adapter is notified after the animation is set, and scheduleLayoutAnimation plays it
        // on the next layout pass, so the fresh rows slide in from the right.
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(
                recyclerView.getContext(), R.anim.layout_animation_from_right));
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Passes the question's right_answer to the adapter once the list is refilled.
     */
    private void updateRightAnswer() {
        if (answerAdapter != null && question != null) {
            answerAdapter.setSelectedAnswerId(question.getRight_answer());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnswerRefreshMessageEvent event) {
        // Code 1 reloads the question; other codes are ignored.
        if (event.code == 1) {
            loadData("0", "0");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BarrageMessageEvent barrageMessageEvent) {
        // Code 1 shows the user's own barrage message, if the barrage view exists.
        if (barrageMessageEvent.code == 1) {
            if (barrageView != null) {
                barrageView.showUserBarrage(barrageMessageEvent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentRefreshMessageEvent event) {
        // Codes 1 and 2 request the strip with is_first_page 0 and code 5 with 1. Code 4 restarts
        // the barrage by stopping it and loading it again. Code 6 scrolls to the first entry that
        // has a favourite value.
        if (event.code == 1) {
            requestFragmentList(0);
        } else if (event.code == 5) {
            requestFragmentList(1);
        } else if (event.code == 2) {
            requestFragmentList(0);
        } else if (event.code == 4) {
            pauseBarrage();
            startBarrage();
        } else if (event.code == 6) {
            //碎片item滑动到最左端
            int position = findFavoriteIndex();
            if (position >= 0) {
                if (fragmentRecycler != null) {
                    fragmentRecycler.scrollToPosition(position);
                    // scrollToPosition only brings the entry into view; scrollToPositionWithOffset
                    // with offset 0 then pins it to the left edge.
                    CustomLinearLayoutManager layoutManager = (CustomLinearLayoutManager) fragmentRecycler.getLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }

            // The favourite bubble appears once per install, only when the event value is 0 and an
            // entry was found. It hides on the next click in the strip or after three seconds.
            boolean hadShowFavoriteSkin = SpUtils.getBoolean("file_user_data", "key_show_Favorite_skin", false);
            //显示气泡
            if (event.value == 0 && !hadShowFavoriteSkin) {
                // 如果没有显示过收藏皮肤气泡提示，则显示
                SpUtils.putBoolean("file_user_data", "key_show_Favorite_skin", true);
                if (position >= 0 && fragmentRecycler != null) {
                    favoriteBubbleText.setVisibility(View.VISIBLE);
                    if (fragmentAdapter != null) {
                        fragmentAdapter.setClickCallback(this::hideFavoriteBubble);
                    }
                    new Handler().postDelayed(this::hideFavoriteBubbleIfShown, 3000);
                }
            }
        }
    }

    private void hideFavoriteBubble() {
        favoriteBubbleText.setVisibility(View.GONE);
    }

    private void hideFavoriteBubbleIfShown() {
        if (favoriteBubbleText != null) {
            favoriteBubbleText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first adapter position whose is_favor is not empty, whatever the value, so "0"
     * counts as well as "1": for ["", "0", "1"] it returns 1. It returns -1 when the adapter is
     * missing or empty, or when no entry has a value.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BoxGuideMessage event) {
        // Code 1 reloads at once, code 2 defers the reload until the next onResume, and code 3
        // refreshes only the fragment strip; other codes are ignored.
        switch (event.code){
            case 1:
                loadData("","");
                break;
            case 2:
                needRefresh = true;
                break;
            case 3:
                Logger.debug("AnswerNewFragment", "BOX_INFO onMessageEvent REFRESH_RECYCLER_LIST ");
                refreshFragmentList();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        // Code 7 reloads and sends the current question id, or an empty string when no question is
        // loaded.
        if (event.code == 7) {
            loadData("0", question != null ? question.getQuestion_id() : "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setStatusBar();

        // A deferred reload from BoxGuideMessage code 2 runs here once and is cleared first, so it
        // does not repeat on the next resume.
        if (needRefresh) {
            needRefresh = false;
            loadData("", "");
        }

        // 弹幕状态
        boolean barrageStatus = SpUtils.getBoolean("file_user_data", "key_barrage_status", true);
        // The barrage restarts only once a question has loaded and the stored switch is on;
        // onPause stops it.
        if (question != null && barrageStatus) {
            startBarrage();
        }

        resumeVideo();
    }

    /**
     * Leaves the event bus registered in onCreateView and releases all Jzvd players when the
     * fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("AnswerNewFragment", "onDestroy ");
        EventBus.getDefault().unregister(this);

        // 销毁视频
        Jzvd.releaseAllVideos();
    }

    /**
     * Undoes what onCreateView set up for this view: sound is released, pending banner timers are
     * dropped, the dialog callback is set to null and the account listener is removed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (soundManager != null) {
            soundManager.releaseAsync();
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        listener = null;
        AccountManager.getInstance().removeAccountListener(this);
    }

    /**
     * Pauses video and the barrage together; onResume resumes both.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
        pauseBarrage();
    }

    /**
     * Both video helpers skip Jzvd when the activity is gone or finishing.
     */
    private void resumeVideo() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Jzvd.goOnPlayOnResume();
        }
    }

    private void pauseVideo() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Jzvd.goOnPlayOnPause();
        }
    }

    /**
     * 查询用户等级信息
     */
    private void loadUserLevelInfo() {
        // The account id is read from stored account data, falling back to the string
        // yid_read_failed when nothing is stored.
        HashMap params = new HashMap();
        params.put("yid", SpUtils.getString("file_user_account_data", "key_user_account_yid",
                "yid_read_failed"));

        PostRequest request = RetrofitHttpManager.post("http://api.quizgame.example/behaviors/info").params(params);
        request.execute(new ResponseCallback() {
            @Override
            public void onError(ApiException e) {
                super.onError(e);
                Logger.debug("AnswerNewFragment", "smsLogin onError e=" + e.getMessage());
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            // Calls the base ResponseCallback.onSuccess with the raw result first. getInt and
            // getJSONObject throw when a key is missing, and the catch logs it, so an incomplete
            // response opens no grade dialog.
            public void handleResponse(String result) {
                super.onSuccess(result);
                Logger.debug("AnswerNewFragment", "updateUserInfo onSuccess result=" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject levelInfo = data.getJSONObject("level_info");
                        if (levelInfo != null) {
                            DialogHelper.showMyGradeDialog(getContext(), levelInfo);
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("infoMsg", e.getMessage());
                }
            }
        });
    }
}

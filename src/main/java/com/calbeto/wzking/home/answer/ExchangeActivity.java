/*
 * Builds the exchange screen from one info request: loadData posts it, its handleResponse parses
 * the reply with Gson, and bindData fills the award carousel, sign-in strip, task cards,
 * other-reward grid and skin grid. Selecting an award in the carousel calls bindAward, which
 * chooses one of three panels and stores exchangeState, toastMessage and awardId for the click
 * handlers. Two CountDownTimers run against shared fields: taskCountDownTimer counts the video
 * cooldown in fragmentCountDown, and answerCountDownTimer counts the answer-card expiry measured
 * from countDownStartTime. When either timer ends it calls loadData, as do onResume after the
 * first resume, the error view, and bus events with code 1, so every refresh goes through the same
 * bind path.
 */
package com.calbeto.wzking.home.answer;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AdInitManager;
import app.dialog.AppConfig;
import app.dialog.BlindBoxDialog;
import app.dialog.ClickThrottle;
import app.dialog.CountDownFormatter;
import app.dialog.DensityUtil;
import app.dialog.DialogHelper;
import org.greenrobot.eventbus.EventBus;
import app.dialog.ImageLoader;
import app.dialog.Logger;
import app.dialog.NetworkUtils;
import app.dialog.ResponseCallback;
import app.dialog.RewardRequests;
import app.dialog.SpanTextBuilder;
import com.gyf.immersionbar.ImmersionBar;
import org.greenrobot.eventbus.Subscribe;
import app.dialog.TimeFormatUtil;
import app.dialog.ToastUtils;
import app.dialog.TrackerReporter;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.model.CacheMode;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.calbeto.wzking.R;
import com.calbeto.wzking.customview.CenterLayoutManager;
import com.calbeto.wzking.customview.CustomLinearLayoutManager;
import com.calbeto.wzking.customview.HIndicators;
import com.calbeto.wzking.home.answer.adapter.ExchangeMoreSkinAdapter;
import com.calbeto.wzking.home.answer.adapter.ExchangeNewTaskAdapter;
import com.calbeto.wzking.home.answer.adapter.ExchangeOtherRewardAdapter;
import com.calbeto.wzking.home.answer.adapter.ExchangeRewardItemAdapter;
import com.calbeto.wzking.home.answer.adapter.ExchangeSignAdapter;
import com.calbeto.wzking.home.answer.adapter.ExchangeTaskAdapter;
import com.calbeto.wzking.home.answer.adapter.HomeFragmentItemAdapter;
import com.calbeto.wzking.home.answer.adapter.LevelDescAdapter;
import com.calbeto.wzking.home.answer.entity.BlindBoxEntity;
import com.calbeto.wzking.home.answer.entity.ExchangeDataEntry;
import com.calbeto.wzking.home.answer.entity.ExchangeEntry;
import com.calbeto.wzking.home.me.setting.PersonalSettingsActivity;
import com.calbeto.wzking.home.me.setting.PersonalSettingsReviewActivity;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.message.FragmentRefreshMessageEvent;
import com.lannevel.box.x5Webview.X5WebViewActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Each view that initViews registers with this activity as listener is handled by the single
 * onClick switch; the network-error view gets its own retry listener in showNetError instead.
 */
public class ExchangeActivity extends AppBoxBaseActivity implements View.OnClickListener {

    /**
     * Read from the "from" intent extra in initViews; when it equals EXCHANGE_LAUNCH_FROM_NOTICE,
     * loadData adds is_exchange_card "1" to the request body, and any other value sends the
     * request with no body.
     */
    private static final int EXCHANGE_LAUNCH_FROM_SELF = 0;
    private static final int EXCHANGE_LAUNCH_FROM_NOTICE = 1;
    /**
     * Passed as the type argument to updateAnswerLevelLayout and startAnswerCountDown;
     * EXCHANGE_TYPE_LEVEL drives answerLevelTimeLayout and its text, any other value drives
     * answerTimeLayout. bindData and bindAward pick EXCHANGE_TYPE_LEVEL when AppConfig.doorFlag is
     * nonzero.
     */
    private static final int EXCHANGE_TYPE_LEVEL = 1;
    private static final int EXCHANGE_TYPE_DEFAULT = 2;
    /**
     * Cache key of the info request; the same key is used whether or not the notice body is
     * attached, so both launch kinds share one cache entry.
     */
    private static final String EXCHANGE_HOME_DATA_KEY = "exchange_home_data";

    private RecyclerView rewardRecycler;
    private ExchangeRewardItemAdapter rewardAdapter;
    private HIndicators rewardIndicators;
    private RecyclerView signRecycler;
    private ExchangeSignAdapter signAdapter;
    private HIndicators signIndicators;
    private TextView signDateText;
    private RecyclerView newTaskRecycler;
    private RecyclerView taskRecycler;
    private RecyclerView otherRewardRecycler;
    private RelativeLayout newTaskLayout, taskLayout;
    private View leftLineView, rightLineView;
    private TextView universalCountText;
    private TextView universalDescText;
    private TextView answerBtnText;
    private View answerBtnBg;
    private TextView answerNumberText;
    private ExchangeTaskAdapter taskAdapter;
    private ExchangeOtherRewardAdapter otherRewardAdapter;
    private ExchangeNewTaskAdapter newTaskAdapter;
    /**
     * List handed to the exchange dialog by the layout_exchange click; bindData fills it from
     * wn_award_list, while the carousel adapter is fed from award_list.
     */
    private List<ExchangeEntry.DataBean.AwardListBean> awardList;
    private TextView taskTimeText, taskDescText;
    private CountDownTimer taskCountDownTimer;
    private AnimatorSet universalBtnAnimator, answerBtnAnimator;
    /**
     * Guards loadData so at most one info request is outstanding; set before execute and cleared
     * in onError and at the start of handleResponse, so a second call made while a reply is
     * pending is dropped rather than queued.
     */
    protected AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * True when the latest wn_fragment had can_watch_video equal to 1; it decides whether the
     * universal button pulses and whether its click plays a video or finishes the screen.
     */
    private boolean canWatchVideo = false;
    private String adType;
    /**
     * Balance string from wn_fragment, kept for the exchange dialog; it stays "0" when no response
     * has carried a wn_fragment.
     */
    private String fragmentBalance = "0";
    /**
     * Seconds left in the video cooldown, derived in bindData and decremented once per tick of
     * taskCountDownTimer; the task button refuses to play a video while this lies strictly between
     * 0 and 120.
     */
    private long fragmentCountDown = 0;
    /**
     * onCreate already calls loadData, so the first onResume skips its reload and clears this
     * flag; every later resume reloads.
     */
    private boolean isFirstResume = true;
    private TextView titleText, dateText, progressText, answerBtn1Text, date1Text;
    private RelativeLayout progressLayout, progressTestLayout;
    private ImageView levelImage, showStatusImage;
    private TextView statusText, levelDescText, answerLevelBtnText, levelDesc1Text, showLevelText, levelProgressText;
    private View lineView, exchangeBtn, exchangeLevelBtn, levelLineView, levelDescLayout;
    private ProgressBar levelProgressBar;
    private RelativeLayout answerLevelRel;
    private RelativeLayout answerLayout;
    private ExchangeDataEntry exchangeDataEntry;
    /**
     * is_exchange of the award last bound in the level or default panel, or -1 before that; the
     * two answer click handlers branch on it. The skin panel and the empty branch of bindAward
     * leave it unchanged.
     */
    private int exchangeState = -1;
    /**
     * Id sent by exchangeSkin; bindAward writes it as its last step, so it stays "" until an award
     * has been bound.
     */
    private String awardId = "";
    private RecyclerView levelRecycler;
    private LevelDescAdapter levelDescAdapter;
    private LinearLayout showLevelRel, netEmptyLayout;
    /**
     * Carousel position of the last clicked item; a click on the same position again skips the
     * smooth scroll.
     */
    private int lastSelectedIndex = -1;
    private String toastMessage;
    private List<ExchangeEntry.DataBean.DetailsListBean> levelDetailsList;
    /**
     * Raised when the answer-card countdown row is shown and cleared when it is hidden or the
     * timer finishes; while true, both answer click handlers open the card dialog instead of
     * acting on exchangeState.
     */
    private boolean isCountingDown = false; // 是否正在进行倒计时
    /**
     * Milliseconds left on answerCountDownTimer as of its last tick, or 0 after onFinish;
     * interceptIfCounting passes it to the card dialog.
     */
    private long remainingTime = 0; // 剩余时间（毫秒）
    /**
     * Carousel index of the first award with is_exchange 3 and a positive expire_time, found on
     * the first bind; it stays 0 when no award matches, and bindData starts the answer countdown
     * for the award at this index.
     */
    private int firstExpireIndex = 0;
    private View rootView;
    private View topBgView;
    /**
     * Makes the initial scroll and selection in bindData run on the first bind that has an award
     * list, so later reloads keep the position the user chose.
     */
    private boolean initialScrollPending = true;
    private TextView limitText;
    private int launchFrom;
    private LinearLayout answerLevelTimeLayout;
    private TextView answerLevelTimeText;
    private CountDownTimer answerCountDownTimer;
    private LinearLayout answerTimeLayout;
    private TextView answerTimeText;
    private View contentLayout;
    private RelativeLayout moreSkinLayout;
    private TextView moreSkinStatusText;
    private RecyclerView moreSkinRecycler;
    private TextView moreSkinBtn;
    private TextView moreSkinContentText;
    private RelativeLayout noFullLayout;
    private RelativeLayout fullLayout;
    private View moreSkinBtnView;
    private TextView noFullTitleText, noFullContentText, noFullProgressText, noFullGoSingBtn, fullContentText, fullGoSingBtn, fullLevelStatusText, fullLevelDescText, fullLevelProgressText,
            fullLevelDetailText;
    private ProgressBar noFullProgressBar, fullLevelProgressBar;
    private ExchangeMoreSkinAdapter moreSkinAdapter;
    private List<ExchangeEntry.DataBean.SkinLiBean> skinList;
    /**
     * Last skin-choice dialog opened by getMoreSkinDialogFromServer; while it is showing, further
     * replies from that request are ignored.
     */
    private BlindBoxDialog blindBoxDialog;
    private ExchangeEntry.DataBean.CommonInfoBean commonInfo;
    private ImageView fullLevelImage;
    /**
     * Award passed to the latest bindAward call; its fragment value decides the button look and
     * the toast in the third skin status.
     */
    private ExchangeEntry.DataBean.AwardListBean selectedAward;
    private RelativeLayout fullLevelLayout;
    /**
     * Static, so it is shared by every instance of this activity: once the sign-in dialog has been
     * shown, later instances skip it for as long as the class stays loaded.
     */
    private static boolean signDialogShown = false;
    /**
     * Wall-clock time of the first calcRemainingTime call after the latest response, or -1 before
     * that call. It is shared by updateAnswerLevelLayout and startAnswerCountDown.
     */
    private long countDownStartTime = -1;
    private GridLayoutManager moreSkinLayoutManager;
    /**
     * Latest data from the info response, or null after a reply with no data; bindAward reads
     * common_info from it and returns at once while it is null.
     */
    private ExchangeEntry.DataBean dataBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first request, so refresh or close events that arrive while the
        // first load is pending are still delivered; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_exchange);
        // Views must be looked up before loadData, since the callbacks write into them.
        initViews();
        awardList = new ArrayList<>();
        levelDetailsList = new ArrayList<>();
        // First load; onResume skips its reload on the first resume so this request is not sent
        // twice.
        loadData();
    }


    /**
     * Looks up every view, sets layout managers, attaches the page indicators and reads the launch
     * source; it binds no data.
     */
    private void initViews() {
        findViewById(R.id.img_setting).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_rule).setOnClickListener(this);
        findViewById(R.id.layout_answer_btn).setOnClickListener(this);
        findViewById(R.id.layout_exchange).setOnClickListener(this);
        findViewById(R.id.tv_answer).setOnClickListener(this);
        findViewById(R.id.lay_record).setOnClickListener(this);
        findViewById(R.id.tv_other_reward_title).setOnClickListener(this);
        findViewById(R.id.layout_answer).setOnClickListener(this);
        answerLevelRel = findViewById(R.id.layout_answer_level);
        limitText = findViewById(R.id.tv_limit);
        answerLevelRel.setOnClickListener(this);
        showLevelRel = findViewById(R.id.lay_show_level);
        showLevelRel.setOnClickListener(this);
        answerLayout = findViewById(R.id.layout_answer);
        lineView = findViewById(R.id.view_line);
        rootView = findViewById(R.id.rootview);
        topBgView = findViewById(R.id.view_top_bg);
        // With AppConfig.reviewingUi equal to 1 the root and top area get a different background,
        // matching the status-bar colour chosen in initImmersionBar.
        if (AppConfig.reviewingUi == 1) {
            rootView.setBackgroundColor(Color.parseColor("#A4DDDF"));
            topBgView.setBackgroundResource(R.drawable.exchange_review_top_bg);
        }
        netEmptyLayout = findViewById(R.id.layout_net_empty);
        contentLayout = findViewById(R.id.layout_content);

        rewardRecycler = findViewById(R.id.recycler_reward);
        // Horizontal carousel; the click listener set in bindData casts this manager back to
        // CenterLayoutManager to smooth-scroll to a clicked item.
        CenterLayoutManager layoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rewardRecycler.setLayoutManager(layoutManager);
        rewardIndicators = findViewById(R.id.item_indicators);
        // The indicators are tied to the recycler before any adapter exists, so they track
        // whatever adapter bindData later sets.
        rewardIndicators.attachRecyclerView(rewardRecycler);

        signRecycler = findViewById(R.id.recycler_sign);
        CustomLinearLayoutManager signLayoutManager = new CustomLinearLayoutManager(this);
        signLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        signRecycler.setLayoutManager(signLayoutManager);
        signIndicators = findViewById(R.id.sign_indicators);
        signIndicators.attachRecyclerView(signRecycler);

        signDateText = findViewById(R.id.tv_sign_date);

        newTaskRecycler = findViewById(R.id.recycler_new_task);
        CustomLinearLayoutManager newTaskLayoutManager = new CustomLinearLayoutManager(this);
        newTaskLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        newTaskRecycler.setLayoutManager(newTaskLayoutManager);
        newTaskLayout = findViewById(R.id.lay_new_task);
        leftLineView = findViewById(R.id.line_left);
        rightLineView = findViewById(R.id.line_right);
        universalCountText = findViewById(R.id.tv_universal_count);
        universalDescText = findViewById(R.id.tv_universal_desc);
        answerBtnText = findViewById(R.id.tv_answer_btn);
        answerBtnBg = findViewById(R.id.tv_answer_btn_bg);
        answerNumberText = findViewById(R.id.tv_answer_number);
        exchangeBtn = findViewById(R.id.exchange_btn);
        date1Text = findViewById(R.id.tv_date1);
        taskRecycler = findViewById(R.id.recycler_task);
        CustomLinearLayoutManager taskLayoutManager = new CustomLinearLayoutManager(this);
        taskLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        taskRecycler.setLayoutManager(taskLayoutManager);
        taskLayout = findViewById(R.id.lay_task);
        taskTimeText = findViewById(R.id.tv_task_time);
        taskDescText = findViewById(R.id.tv_desc);

        otherRewardRecycler = findViewById(R.id.recycler_other_reward);
        // Other rewards are laid out two per row.
        GridLayoutManager otherRewardLayoutManager = new GridLayoutManager(this, 2);
        otherRewardRecycler.setLayoutManager(otherRewardLayoutManager);

        titleText = findViewById(R.id.tv_title);
        dateText = findViewById(R.id.tv_date);
        progressText = findViewById(R.id.tv_progress);
        answerBtn1Text = findViewById(R.id.tv_answer_btn1);
        progressLayout = findViewById(R.id.lay_progress);
        progressTestLayout = findViewById(R.id.lay_progress_test);

        levelImage = findViewById(R.id.img_level);
        statusText = findViewById(R.id.tv_status);
        levelDescText = findViewById(R.id.tv_level_desc);
        answerLevelBtnText = findViewById(R.id.tv_answer_level_btn1);
        levelDesc1Text = findViewById(R.id.tv_level_desc1);
        exchangeLevelBtn = findViewById(R.id.exchange_level_btn);
        showLevelText = findViewById(R.id.tv_show_level);
        levelLineView = findViewById(R.id.level_line);
        levelDescLayout = findViewById(R.id.lay_level_desc);
        showStatusImage = findViewById(R.id.img_show_status);
        levelRecycler = findViewById(R.id.recyvlerview_level);
        levelProgressText = findViewById(R.id.tv_level_progress);
        levelProgressBar = findViewById(R.id.progress_level);
        CustomLinearLayoutManager levelLayoutManager = new CustomLinearLayoutManager(this);
        levelLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        levelRecycler.setLayoutManager(levelLayoutManager);
        // Created once here; bindAward later swaps its rows through setData instead of making a
        // new adapter.
        levelDescAdapter = new LevelDescAdapter(this, levelDetailsList);
        levelRecycler.setAdapter(levelDescAdapter);

        // Read before loadData runs, so the first request already knows whether to send the notice
        // body; EXCHANGE_LAUNCH_FROM_SELF is the default when the extra is absent.
        launchFrom = getIntent().getIntExtra("from", EXCHANGE_LAUNCH_FROM_SELF);
        answerLevelTimeLayout = findViewById(R.id.layout_answer_level_time_ll);
        answerLevelTimeText = findViewById(R.id.layout_answer_level_time_tv);

        answerTimeLayout = findViewById(R.id.layout_answer_time_ll);
        answerTimeText = findViewById(R.id.layout_answer_time_tv);

        moreSkinLayout = findViewById(R.id.lay_more_skin);
        moreSkinStatusText = findViewById(R.id.tv_more_skin_status);
        moreSkinRecycler = findViewById(R.id.more_skin_recycler_view);
        // Kept as a field so bindData can switch between three and two columns according to
        // pack_flag.
        moreSkinLayoutManager = new GridLayoutManager(this, 3);
        moreSkinRecycler.setLayoutManager(moreSkinLayoutManager);
        moreSkinBtn = findViewById(R.id.more_skin_btn);
        moreSkinBtn.setOnClickListener(this);
        moreSkinContentText = findViewById(R.id.tv_more_skin_content);
        noFullLayout = findViewById(R.id.more_skin_no_full_rl);
        fullLayout = findViewById(R.id.more_skin_full_rl);
        fullLevelLayout = findViewById(R.id.lay_progress_full_level);
        noFullTitleText = findViewById(R.id.more_skin_no_full_title);
        fullContentText = findViewById(R.id.more_skin_full_content);
        fullLevelStatusText = findViewById(R.id.lay_progress_full_level_status);
        noFullContentText = findViewById(R.id.more_skin_no_full_content);
        fullLevelDescText = findViewById(R.id.lay_progress_full_level_desc);
        noFullProgressBar = findViewById(R.id.more_skin_no_full_progress);
        fullLevelProgressBar = findViewById(R.id.lay_progress_full_level_progress);
        noFullProgressText = findViewById(R.id.more_skin_no_full_progress_tv);
        fullLevelProgressText = findViewById(R.id.lay_progress_full_tv_level_progress);
        moreSkinBtnView = findViewById(R.id.more_skin_btn_view);
        fullLevelDetailText = findViewById(R.id.lay_progress_full_tv_level_detail);
        noFullGoSingBtn = findViewById(R.id.more_skin_go_sing);
        noFullGoSingBtn.setOnClickListener(this);
        fullGoSingBtn = findViewById(R.id.more_skin_full_go_sing);
        fullGoSingBtn.setOnClickListener(this);
        fullLevelImage = findViewById(R.id.lay_progress_full_level_img);
        findViewById(R.id.lay_progress_full_tv_level_btn1).setOnClickListener(this);
    }

    /**
     * Sets the top margin and the visibility of the countdown row without starting a timer. It
     * calls calcRemainingTime, so as the first call after a response it sets countDownStartTime.
     */
    private void updateAnswerLevelLayout(int type, boolean isExchanged, long serverRemainingTime) {
        long newRemaining = calcRemainingTime(serverRemainingTime, isExchanged);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) answerLevelRel.getLayoutParams();
        // Both branches show a countdown row with a -20 dp top margin on answerLevelRel when time
        // is left; with none left the level row uses 13 dp and the default row 14 dp.
        if (type == EXCHANGE_TYPE_LEVEL) {
            if (newRemaining != -1) {
                layoutParams.topMargin = DensityUtil.dpToPx(this, -20);
                answerLevelTimeLayout.setVisibility(View.VISIBLE);
                isCountingDown = true;
            } else {
                layoutParams.topMargin = DensityUtil.dpToPx(this, 13);
                answerLevelTimeLayout.setVisibility(View.GONE);
                isCountingDown = false;
            }
        } else {
            if (newRemaining != -1) {
                layoutParams.topMargin = DensityUtil.dpToPx(this, -20);
                answerTimeLayout.setVisibility(View.VISIBLE);
                isCountingDown = true;
            } else {
                layoutParams.topMargin = DensityUtil.dpToPx(this, 14);
                answerTimeLayout.setVisibility(View.GONE);
                isCountingDown = false;
            }
        }
    }

    /**
     * Returns the countdown to show in milliseconds, or -1 when there is nothing to count. It
     * returns -1 when the award is not in exchanged state, or when the time is used up. The first
     * call after a response returns the server value unchanged and records the start time. Each
     * later call subtracts the time since then. For example, with a server value of 300000 and a
     * second call 10 s later, it returns 290000.
     */
    private long calcRemainingTime(long serverRemainingTime, boolean isExchanged) {
        if (!isExchanged) {
            return -1;
        }
        if (countDownStartTime == -1) {
            countDownStartTime = System.currentTimeMillis();
            return serverRemainingTime;
        }
        long elapsed = System.currentTimeMillis() - countDownStartTime;
        long newRemaining = serverRemainingTime - elapsed;
        if (newRemaining > 0) {
            return newRemaining;
        }
        return -1;
    }

    /**
     * Cancels any running answer timer, then asks calcRemainingTime how much is left and, when
     * there is time, starts a one-second CountDownTimer writing mm:ss into the row for the given
     * type. Unlike updateAnswerLevelLayout, the default type sets a 12 dp top margin while
     * counting. bindData calls it for the award at firstExpireIndex; when the timer ends, loadData
     * brings fresh data and bindData resets countDownStartTime for the next count.
     */
    private void startAnswerCountDown(int type, boolean isExchanged, long serverRemainingTime) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) answerLevelRel.getLayoutParams();
        // 停止之前可能存在的旧计时器
        if (answerCountDownTimer != null) {
            answerCountDownTimer.cancel();
            answerCountDownTimer = null;
        }

        // Cancelling first means a reload never leaves two timers writing the same text.
        long newRemaining = calcRemainingTime(serverRemainingTime, isExchanged);
        if (type == EXCHANGE_TYPE_LEVEL) {
            // 如果新的倒计时时间有效，则应用新的计时器
            if (newRemaining != -1) {
                layoutParams.topMargin = DensityUtil.dpToPx(this, -20);
                answerLevelTimeLayout.setVisibility(View.VISIBLE);
                SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
                answerCountDownTimer = new CountDownTimer(newRemaining, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Kept for interceptIfCounting, so the card dialog shows the time as of
                        // the latest tick.
                        remainingTime = millisUntilFinished;
                        answerLevelTimeText.setText(TimeFormatUtil.format(millisUntilFinished, dateFormat));
                    }

                    @Override
                    public void onFinish() {
                        remainingTime = 0;
                        answerLevelTimeText.setText("00:00");
                        cancel();
                        isCountingDown = false; // ✅ 倒计时结束
                        // Reloading binds new server data, which resets countDownStartTime and
                        // decides whether a new countdown starts; if a request is already pending,
                        // this call is dropped by isLoading.
                        loadData();
                    }
                };
                answerCountDownTimer.start();
                isCountingDown = true;
            } else {
                layoutParams.topMargin = DensityUtil.dpToPx(this, 13);
                answerLevelTimeLayout.setVisibility(View.GONE);
                isCountingDown = false;
            }
        } else {
            // 如果新的倒计时时间有效，则应用新的计时器
            if (newRemaining != -1) {
                layoutParams.topMargin = DensityUtil.dpToPx(this, 12);
                answerTimeLayout.setVisibility(View.VISIBLE);
                SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
                answerCountDownTimer = new CountDownTimer(newRemaining, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        remainingTime = millisUntilFinished;
                        answerTimeText.setText(TimeFormatUtil.format(millisUntilFinished, dateFormat));
                    }

                    @Override
                    public void onFinish() {
                        remainingTime = 0;
                        answerTimeText.setText("00:00");
                        cancel();
                        isCountingDown = false; // ✅ 倒计时结束
                        loadData();
                    }
                };
                answerCountDownTimer.start();
                isCountingDown = true;
            } else {
                layoutParams.topMargin = DensityUtil.dpToPx(this, 14);
                answerTimeLayout.setVisibility(View.GONE);
                isCountingDown = false;
            }
        }
    }

    /**
     * Fetches the exchange info and routes the result: success with code 1 hides the error view
     * and calls bindData, other codes leave the screen as it is, and failures or exceptions show
     * the error view.
     */
    private void loadData() {
        // Without a network the error view appears and no request is sent; isLoading is not
        // touched, so the retry tap on that view can start a request later.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetError(true);
            Log.e("ExchangeTag", "loadData: 000000000000000");
            return;
        }
        if (isLoading.get()) {
            return;
        }
        isLoading.set(true);
        PostRequest postRequest = RetrofitHttpManager.post("http://api.example/fragment/fragment_info");
        RequestBody requestBody = null;
        // Launch from a notice sends a JSON body with is_exchange_card "1"; in every other case
        // requestBody stays null and the request is sent without one.
        if (launchFrom == EXCHANGE_LAUNCH_FROM_NOTICE) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("is_exchange_card", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        }
        postRequest.setCacheMode(CacheMode.CACHEANDREMOTEDISTINCT);
        postRequest.setCacheKey(EXCHANGE_HOME_DATA_KEY);
        if (requestBody != null) {
            postRequest.requestBody(requestBody);
        }
        postRequest.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onError(ApiException e) {
                // Clearing the flag lets the retry listener on the error view start a new request.
                isLoading.set(false);
                Log.e("ExchangeTag", "loadData: 111111111111");
                showNetError(true);

            }

            public void handleResponse(String response) {
                try {
                    // Cleared before binding, because bindData can call loadData itself for the
                    // sign-in dialog; with the flag still set that nested call would be dropped.
                    isLoading.set(false);
                    Logger.debug("ExchangeTag", response);
                    Gson gson = new Gson();
                    ExchangeEntry exchangeEntry = gson.fromJson(response, ExchangeEntry.class);
                    // Any code other than 1 changes nothing on screen and shows no error.
                    if (exchangeEntry.getCode() == 1) {
                        showNetError(false);
                        Log.e("ExchangeTag", "loadData: 22222222222222222");
                        bindData(exchangeEntry.getData());
                    }
                } catch (Exception e) {

                    // Reached on a parse failure and also on any exception thrown while bindData
                    // fills the views, since bindData runs inside this try block.
                    Logger.debug("ExchangeTag", e.getMessage());
                    Log.e("ExchangeTag", "loadData: 333333333333333333:::" + e.getMessage());
                    showNetError(true);
                }
            }
        });
    }

    /**
     * Fills every section from one response; each section is updated only when its part of the
     * data is non-null, so a part missing from a reply keeps whatever the previous bind showed,
     * except the novice and fragment task layouts, which are hidden.
     */
    private void bindData(ExchangeEntry.DataBean data) {
        // Stored before the null check, so after a reply with null data bindAward returns without
        // doing anything.
        dataBean = data;
        // The response's remaining times are current, so the countdown is measured from it.
        countDownStartTime = -1;
        if (data == null) {
            return;
        }

        // Stops binding once the inherited isAlive flag is false.
        if (!isAlive)
            return;

        if (data.getAward_list() != null) {
            // The exchange dialog list comes from wn_award_list even though the adapter below
            // shows award_list.
            awardList = data.getWn_award_list();
            // The adapter and its listeners are created on the first bind; later binds only pass
            // the new award list, so the listeners keep working on the same adapter.
            if (rewardAdapter == null) {
                rewardAdapter = new ExchangeRewardItemAdapter(this, data.getAward_list(), 0);
                rewardAdapter.setSelectListener(new ExchangeRewardItemAdapter.ItemSelectListener() {
                    @Override
                    public void onItemSelected(View view, ExchangeEntry.DataBean.AwardListBean awardItem) {
                        bindAward(awardItem);
                    }
                });
                rewardRecycler.setAdapter(rewardAdapter);
                rewardAdapter.setClickListener(new ExchangeRewardItemAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(ExchangeEntry.DataBean.AwardListBean award, int position) {
                        // A click on a new item smooth-scrolls to it; clicking the current item
                        // again does nothing but update lastSelectedIndex.
                        if (position != lastSelectedIndex) {
                            // 选中新的 item 才执行滚动
                            CenterLayoutManager layoutManager = (CenterLayoutManager) rewardRecycler.getLayoutManager();
                            if (layoutManager != null) {
                                layoutManager.smoothScrollToPosition(rewardRecycler, new RecyclerView.State(), position);
                            }
                        }
                        lastSelectedIndex = position; // 更新当前选中项
                    }
                });
            } else {
                rewardAdapter.setAwards(data.getAward_list());
            }
            // 首次进入滑动到倒计时的时候
            if (initialScrollPending) {
                int endPosition = 0;
                for (int i = 0; i < data.getAward_list().size(); i++) {
                    ExchangeEntry.DataBean.AwardListBean award = data.getAward_list().get(i);
                    if (award.getDesc_info() != null
                            && award.getDesc_info().getIs_exchange() == 3
                            && award.getDesc_info().getExpire_time() > 0) {
                        endPosition = i;
                        firstExpireIndex = endPosition;
                        break;
                    }
                }
                rewardRecycler.scrollToPosition(endPosition);
                if (rewardAdapter != null) {
                    rewardAdapter.setSelectedPosition(endPosition); // 默认选中该 item
                }
                initialScrollPending = false;
            }
        }

        if (data.getSign_in_task() != null) {
            if (signAdapter == null) {
                signAdapter = new ExchangeSignAdapter(this, data.getSign_in_task().getSign_list(), data.getSign_in_task().getSigned_day());
                signRecycler.setAdapter(signAdapter);
            } else {
                signAdapter.setSelectedIndex(data.getSign_in_task().getSigned_day());
                signAdapter.setSignList(data.getSign_in_task().getSign_list());
            }
            // 已签到超过3天时，滚动到已签到的位置
            if (data.getSign_in_task().getSigned_day() > 3) {
                signRecycler.scrollToPosition(data.getSign_in_task().getSigned_day() - 3);
            }
            // Html.fromHtml turns the font tag into coloured text around the signed-day count.
            String desc = "您已签到 <font color = '#FFCD2E'>" + data.getSign_in_task().getSigned_day() + "</font> 天";
            signDateText.setText(Html.fromHtml(desc));
        }

        // The novice section and its two divider lines are shown or hidden together.
        if (data.getNovice_task() != null) {
            newTaskLayout.setVisibility(View.VISIBLE);
            leftLineView.setVisibility(View.VISIBLE);
            rightLineView.setVisibility(View.VISIBLE);
            if (newTaskAdapter == null) {
                newTaskAdapter = new ExchangeNewTaskAdapter(this, data.getNovice_task());
                newTaskRecycler.setAdapter(newTaskAdapter);
            } else {
                newTaskAdapter.setData(data.getNovice_task());
            }
        } else {
            newTaskLayout.setVisibility(View.GONE);
            leftLineView.setVisibility(View.GONE);
            rightLineView.setVisibility(View.GONE);
        }

        if (data.getWn_fragment() != null) {
            universalDescText.setText(data.getWn_fragment().getDesc());
            answerBtnText.setText(data.getWn_fragment().getLeft_btn());
            universalCountText.setText(data.getWn_fragment().getWn_fragment_balance() + "");
            // Kept for the exchange dialog opened by the layout_exchange click.
            fragmentBalance = data.getWn_fragment().getWn_fragment_balance();
            String desc = "当前答题获得碎片数：<font color='#FFCD2E'>" + data.getGuess_fragment().getAward_count() + "</font>";
            answerNumberText.setText(Html.fromHtml(desc));
            // Also decides what the universal button click does: play a video for adType, or
            // finish the screen.
            canWatchVideo = data.getWn_fragment().getCan_watch_video() == 1;
            // While a video can be watched, both the button background and its text pulse from 1.0
            // to 1.1 and back every 500 ms, repeating without end. A reload replaces the pulses of
            // the previous bind.
            if (canWatchVideo) {
                if (universalBtnAnimator != null) {
                    universalBtnAnimator.cancel();
                }
                universalBtnAnimator = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(answerBtnBg, "scaleX", 1f, 1.1f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(answerBtnBg, "scaleY", 1f, 1.1f, 1f);
                scaleX.setRepeatCount(ValueAnimator.INFINITE);
                scaleY.setRepeatCount(ValueAnimator.INFINITE);
                universalBtnAnimator.setDuration(500);
                universalBtnAnimator.setInterpolator(new DecelerateInterpolator());
                universalBtnAnimator.play(scaleX).with(scaleY);
                universalBtnAnimator.start();

                if (answerBtnAnimator != null) {
                    answerBtnAnimator.cancel();
                }
                answerBtnAnimator = new AnimatorSet();
                ObjectAnimator textScaleX = ObjectAnimator.ofFloat(answerBtnText, "scaleX", 1f, 1.1f, 1f);
                ObjectAnimator textScaleY = ObjectAnimator.ofFloat(answerBtnText, "scaleY", 1f, 1.1f, 1f);
                textScaleX.setRepeatCount(ValueAnimator.INFINITE);
                textScaleY.setRepeatCount(ValueAnimator.INFINITE);
                answerBtnAnimator.setDuration(500);
                answerBtnAnimator.setInterpolator(new DecelerateInterpolator());
                answerBtnAnimator.play(textScaleX).with(textScaleY);
                answerBtnAnimator.start();

            } else {
                if (universalBtnAnimator != null) {
                    universalBtnAnimator.cancel();
                }
                if (answerBtnAnimator != null) {
                    answerBtnAnimator.cancel();
                }
            }

            // Ad type used by watchVideoReward when the universal button is clicked.
            adType = data.getWn_fragment().getAd_type();
        }

        if (data.getFragment_task() != null) {
            taskLayout.setVisibility(View.VISIBLE);
            // The adapter takes a list, so the single fragment task is wrapped in a one-item list.
            List<ExchangeEntry.DataBean.FragmentTaskBean> fragmentTaskList = new ArrayList<>();
            fragmentTaskList.add(data.getFragment_task());
            if (taskAdapter == null) {
                taskAdapter = new ExchangeTaskAdapter(this, fragmentTaskList);
                taskRecycler.setAdapter(taskAdapter);
            } else {
                taskAdapter.setTasks(fragmentTaskList);
            }
            // Set again on every bind, so the listener always reads the fragment task of the
            // latest response through the captured data.
            taskAdapter.setClickListener(new ExchangeTaskAdapter.TaskClickListener() {
                @Override
                public void onTaskButtonClick() {
                    // The daily limit is checked before the cooldown, so a task at its limit shows
                    // the limit toast even during a cooldown.
                    if (data.getFragment_task().isIs_limit()) {
                        ToastUtils.showToast(BaseApplication.getContext(), "已达上限，快去答题赢碎片", Toast.LENGTH_LONG);
                        return;
                    }
                    // Only a cooldown strictly between 0 and 120 seconds blocks the video; 0,
                    // negative or larger values fall through to playing it.
                    if (fragmentCountDown > 0 && fragmentCountDown < 120) {
                        ToastUtils.showToast(BaseApplication.getContext(), "倒计时结束可看视频", Toast.LENGTH_LONG);
                        return;
                    }
                    Toast.makeText(BaseApplication.getContext(), "观看视频即可获得碎片奖励", Toast.LENGTH_LONG).show();
                    TrackerReporter.reportEvent("b_click_task_reward", new HashMap<>());
                    AdInitManager.getInstance().showVideo(new AdInitManager.AdVideoCallback() {
                        @Override
                        public void onVideoStart(String placementId) {

                        }

                        @Override
                        public void onVideoResult(String placementId, boolean isRewarded) {
                            if (!isRewarded) {
                                ToastUtils.showToast(BaseApplication.getContext(), "跳过视频,获取翻倍奖励失败", Toast.LENGTH_LONG);
                                return;
                            }
                            // The reward is reported with the fragment task's own ad type, and
                            // only after a video that reports isRewarded.
                            RewardRequests.reportAdReward(data.getFragment_task().getAd_type(), "", null, -1, isRewarded);
                        }

                        @Override
                        public void onVideoClose(String placementId) {

                        }

                        @Override
                        public void onVideoShow(String placementId) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("dialogType", "oldDialog");
                            TrackerReporter.reportEvent("b_show_video", map);
                        }
                    }, AdInitManager.getPlacement(), null);
                }
            });
            // A positive count_down is treated as a millisecond timestamp, and the cooldown is 120
            // seconds minus the whole seconds since then. For a count_down 45000 ms in the past,
            // fragmentCountDown is 120 - 45 = 75, so the timer starts; 200 seconds in the past
            // gives -80 and no timer.
            if (data.getFragment_task().getCount_down() > 0) {
                if (taskCountDownTimer != null) {
                    taskCountDownTimer.cancel();
                }
                // Any older cooldown timer is cancelled just before, so a reload never leaves two
                // timers decrementing the same counter.
                fragmentCountDown = 120 - ((int) ((System.currentTimeMillis() - data.getFragment_task().getCount_down()) / 1000));
                Logger.debug("ExchangeTag", fragmentCountDown + "   " + data.getFragment_task().getCount_down());
                if (fragmentCountDown <= 120 && fragmentCountDown > 1) {
                    String initialText = CountDownFormatter.format(fragmentCountDown);
                    taskTimeText.setText(initialText);
                    taskDescText.setText("后可再次看视频");
                    // 启动倒计时
                    taskCountDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            fragmentCountDown--;
                            String countDownText = CountDownFormatter.format(fragmentCountDown);
                            taskTimeText.setText(countDownText);
                            if (fragmentCountDown <= 0) {
                                cancel();
                                loadData();
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                    taskCountDownTimer.start();
                } else {
                    // Outside the 2 to 120 second range the texts are blanked and no timer runs,
                    // but fragmentCountDown keeps the value just computed.
                    taskTimeText.setText("");
                    taskDescText.setText("");
                }
            } else {
                // With no cooldown, the limit flag decides between the limit message and empty
                // text.
                if (data.getFragment_task().isIs_limit()) {
                    taskTimeText.setText("");
                    taskDescText.setText("今日已看10次，快去答题赢碎片吧");
                } else {
                    taskTimeText.setText("");
                    taskDescText.setText("");
                }
            }
        } else {
            taskLayout.setVisibility(View.GONE);
        }

        // The other-reward adapter is created once and later given new data.
        if (data.getPost_exchange() != null) {
            if (otherRewardAdapter == null) {
                otherRewardAdapter = new ExchangeOtherRewardAdapter(this, data.getPost_exchange());
                otherRewardRecycler.setAdapter(otherRewardAdapter);
            } else {
                otherRewardAdapter.setData(data.getPost_exchange());
            }
        }
        // Shows the sign-in dialog once per loaded class and also triggers a fresh loadData, which
        // can run because isLoading was cleared before binding; the novice dialog's done callback
        // finishes the screen.
        if (data.getSign_in_data() != null && !signDialogShown && !TextUtils.isEmpty(data.getSign_in_data().getDesc())) {
            signDialogShown = true;
            loadData();
            if (data.getSign_in_data().isIs_novice()) {
                DialogHelper.showSignRewardDialog(this, data.getSign_in_data(), new DialogHelper.CancelCallback() {
                    @Override
                    public void onDone() {
                        finish();
                    }
                });
            } else {
                DialogHelper.showSignNormalDialog(this, data.getSign_in_data());
            }
        }

        // With a desc_top present, a nonzero AppConfig.doorFlag shows the test progress layout,
        // and otherwise the default progress layout with its four HTML texts.
        if (data.getDesc_info() != null) {
            if (!TextUtils.isEmpty(data.getDesc_info().getDesc_top())) {
                if (AppConfig.doorFlag != 0) {
                    progressLayout.setVisibility(View.GONE);
                    progressTestLayout.setVisibility(View.VISIBLE);
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                    progressTestLayout.setVisibility(View.GONE);
                    titleText.setText(Html.fromHtml(data.getDesc_info().getDesc_top()));
                    dateText.setText(Html.fromHtml(data.getDesc_info().getDesc_middle()));
                    progressText.setText(Html.fromHtml(data.getDesc_info().getDesc_bottom()));
                    answerBtn1Text.setText(Html.fromHtml(data.getDesc_info().getDesc_btn()));
                }
            }
        }

        // Skipped when award_list holds no entry at firstExpireIndex. The countdown starts only when
        // that award has a desc_top. expire_time is in seconds, so it is multiplied by 1000 before
        // the call.
        if (firstExpireIndex >= 0 && data.getAward_list() != null && firstExpireIndex < data.getAward_list().size()) {
            ExchangeEntry.DataBean.AwardListBean awardItem = data.getAward_list().get(firstExpireIndex);
            if (awardItem != null && awardItem.getDesc_info() != null && !TextUtils.isEmpty(awardItem.getDesc_info().getDesc_top())) {
                if (AppConfig.doorFlag != 0) {
                    startAnswerCountDown(EXCHANGE_TYPE_LEVEL, awardItem.getDesc_info().getIs_exchange() == 3, awardItem.getDesc_info().getExpire_time() * 1000); // 转换为毫秒
                } else {
                    startAnswerCountDown(EXCHANGE_TYPE_DEFAULT, awardItem.getDesc_info().getIs_exchange() == 3, awardItem.getDesc_info().getExpire_time() * 1000); // 转换为毫秒
                }
            }
        }

        // pack_flag 2 gives a two-column skin grid with 20 dp side margins; any other value gives
        // three columns with no margins. The recycler's layout params are changed in place.
        if (data.getCommon_info() != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moreSkinRecycler.getLayoutParams();
            if (data.getCommon_info().getPack_flag() == 2) {
                moreSkinLayoutManager.setSpanCount(2);
                layoutParams.leftMargin = DensityUtil.dpToPx(this, 20);
                layoutParams.rightMargin = DensityUtil.dpToPx(this, 20);
            } else {
                moreSkinLayoutManager.setSpanCount(3);
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
            }
        }
    }

    /**
     * Shows the panel for one award. With a desc_top and common_info in the latest data it shows
     * the skin panel; with a desc_top but no common_info, the level panel when doorFlag is nonzero
     * and the default panel otherwise; without a desc_top it hides all of them. It ends by storing
     * awardId.
     */
    private void bindAward(ExchangeEntry.DataBean.AwardListBean awardItem) {
        if (awardItem == null || dataBean == null) {
            return;
        }
        // Stored before any other check, so the skin button handlers see this award even when the
        // panel below is not drawn.
        selectedAward = awardItem;
        if (awardItem.getDesc_info() != null && !TextUtils.isEmpty(awardItem.getDesc_info().getDesc_top())) {
            commonInfo = dataBean.getCommon_info();
            if (commonInfo != null) {
                moreSkinLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                progressTestLayout.setVisibility(View.GONE);
                moreSkinStatusText.setText(Html.fromHtml(awardItem.getDesc_info().getDesc_top()));
                List<ExchangeEntry.DataBean.SkinLiBean> skinBeanList = commonInfo.getSkin_li();
                // With no skin_li the method returns here, so awardId keeps the previous award's
                // id.
                if (skinBeanList == null) return;
                if (skinList == null) {
                    skinList = new ArrayList<>();
                }
                skinList.clear();
                skinList.addAll(skinBeanList);
                // The selected award is put in front of the server skins as an extra first item,
                // built from its title, icon and is_favor, where only the string "1" counts as
                // favoured.
                ExchangeEntry.DataBean.SkinLiBean awardSkin = new ExchangeEntry.DataBean.SkinLiBean();
                awardSkin.setName(awardItem.getTitle());
                awardSkin.setIcon(awardItem.getIcon());
                awardSkin.setIs_favor("1".equals(awardItem.getIs_favor()));
                skinList.add(0, awardSkin);
                if (moreSkinAdapter == null) {
                    moreSkinAdapter = new ExchangeMoreSkinAdapter(this, skinList, commonInfo.getPack_flag());
                    moreSkinRecycler.setAdapter(moreSkinAdapter);
                } else {
                    moreSkinAdapter.updateData(skinList, commonInfo.getPack_flag());
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moreSkinRecycler.getLayoutParams();
                // Status 1 shows the not-full layout; the bar gets the ratio times 100 cut to an
                // int, the text the same value with two decimals. For a ratio of 0.4567 the bar is
                // at 45 and the text reads 45.67%.
                if (commonInfo.getStatus() == 1) {
                    moreSkinContentText.setVisibility(View.GONE);
                    noFullLayout.setVisibility(View.VISIBLE);
                    fullLayout.setVisibility(View.GONE);
                    fullLevelLayout.setVisibility(View.GONE);
                    noFullTitleText.setText(Html.fromHtml(commonInfo.getDesc_top()));
                    noFullContentText.setText(Html.fromHtml(commonInfo.getDesc_middle()));
                    noFullProgressBar.setMax(100);
                    int progress = (int) (commonInfo.getRatio() * 100);
                    noFullProgressBar.setProgress(progress);
                    DecimalFormat df = new DecimalFormat("0.00");
                    noFullProgressText.setText(df.format(commonInfo.getRatio() * 100) + "%");
                    moreSkinBtnView.setBackgroundResource(R.drawable.task_btn_new_un_bg);

                    // Anchors the grid below the status text; status 3 anchors it below the
                    // content text instead, and since the same params are reused, the last status
                    // bound decides the rule.
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_more_skin_status);
                } else if (commonInfo.getStatus() == 2) {
                    moreSkinContentText.setVisibility(View.GONE);
                    noFullLayout.setVisibility(View.GONE);
                    fullLayout.setVisibility(View.VISIBLE);
                    fullLevelLayout.setVisibility(View.GONE);
                    fullContentText.setText(Html.fromHtml(commonInfo.getDesc_top()));
                    moreSkinBtnView.setBackgroundResource(R.drawable.task_btn_new_un_bg);

                    layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_more_skin_status);
                } else if (commonInfo.getStatus() == 3) {
                    moreSkinContentText.setVisibility(View.VISIBLE);
                    moreSkinContentText.setText(Html.fromHtml(commonInfo.getTitle()));
                    noFullLayout.setVisibility(View.GONE);
                    fullLayout.setVisibility(View.GONE);
                    fullLevelLayout.setVisibility(View.VISIBLE);
                    // The fragment field is parsed as a number, and below 100 counts as not yet
                    // complete, as does a value that is not a number.
                    if (selectedAward != null && HomeFragmentItemAdapter.toNumber(selectedAward.getFragment()) < 100) {
                        moreSkinBtnView.setBackgroundResource(R.drawable.task_btn_new_un_bg);
                        fullLevelDetailText.setVisibility(View.GONE);
                    } else {
                        moreSkinBtnView.setBackgroundResource(R.drawable.task_btn_new_bg);
                        fullLevelDetailText.setVisibility(View.VISIBLE);
                    }
                    fullLevelStatusText.setText(Html.fromHtml(commonInfo.getDesc_top()));
                    fullLevelDescText.setText(Html.fromHtml(commonInfo.getDesc_middle()));
                    fullLevelProgressBar.setMax(100);
                    int progress = (int) (commonInfo.getRatio() * 100);
                    fullLevelProgressBar.setProgress(progress);
                    DecimalFormat df = new DecimalFormat("0.00");
                    fullLevelProgressText.setText(df.format(commonInfo.getRatio() * 100) + "%");
                    ImageLoader.load(fullLevelImage, commonInfo.getIcon(), R.drawable.level_def);
                    fullLevelDetailText.setText(Html.fromHtml(commonInfo.getDesc_bottom()));

                    layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_more_skin_content);
                }
            } else {
                // Level panel: each text is replaced only when the award supplies it, so an empty
                // field keeps the text of the previously selected award.
                if (AppConfig.doorFlag != 0) {
                    moreSkinLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    progressTestLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(awardItem.getDesc_info().getDesc_top())) {
                        statusText.setText(Html.fromHtml(awardItem.getDesc_info().getDesc_top()));
                    }
                    if (!TextUtils.isEmpty(awardItem.getDesc_info().getDesc_middle())) {
                        levelDescText.setText(SpanTextBuilder.colorize(awardItem.getDesc_info().getDesc_middle(), Color.parseColor("#FF6210")));
                    }
                    if (!TextUtils.isEmpty(awardItem.getDesc_info().getDesc_btn())) {
                        answerLevelBtnText.setText(Html.fromHtml(awardItem.getDesc_info().getDesc_btn()));
                    }
                    limitText.setText(awardItem.getDesc_info().getLimit_toast() + "");
                    // Shares countDownStartTime with startAnswerCountDown, so the row is shown
                    // only if this award's expiry is still ahead after subtracting the time since
                    // the latest response.
                    updateAnswerLevelLayout(EXCHANGE_TYPE_LEVEL, awardItem.getDesc_info().getIs_exchange() == 3, awardItem.getDesc_info().getExpire_time() * 1000); // 转换为毫秒
                    exchangeState = awardItem.getDesc_info().getIs_exchange();
                    toastMessage = awardItem.getDesc_info().getToast();
                    // This bar's maximum is not set here; the progress is the ratio times 100 cut
                    // to an int, for example 0.736 gives 73 and "73%".
                    int progress = (int) (awardItem.getDesc_info().getRatio() * 100);
                    levelProgressBar.setProgress(progress);
                    levelProgressText.setText(progress + "%");
                    if (!TextUtils.isEmpty(awardItem.getDesc_info().getIcon())) {
                        ImageLoader.load(levelImage, awardItem.getDesc_info().getIcon(), R.drawable.level_def);
                    }
                    // is_exchange 0 gets one button background and every other value the other.
                    if (awardItem.getDesc_info().getIs_exchange() == 0) {
                        exchangeLevelBtn.setBackgroundResource(R.drawable.level_exchange_btn);
                    } else {
                        exchangeLevelBtn.setBackgroundResource(R.drawable.level_exchange_btn1);
                    }
                    if (awardItem.getLevel_info_detail() != null) {
                        if (!TextUtils.isEmpty(awardItem.getLevel_info_detail().getDesc_exchange())) {
                            levelDesc1Text.setVisibility(View.VISIBLE);
                            levelLineView.setVisibility(View.VISIBLE);
                            levelDesc1Text.setText(Html.fromHtml(awardItem.getLevel_info_detail().getDesc_exchange()));
                        } else {
                            levelDesc1Text.setVisibility(View.GONE);
                            levelLineView.setVisibility(View.GONE);
                        }
                        // When the list has exactly one entry, the detail rows are shown and the
                        // show or hide toggle is hidden; for any other size their visibility is
                        // left as it was.
                        levelDetailsList = awardItem.getLevel_info_detail().getDetails_list();
                        levelDescAdapter.setData(levelDetailsList);
                        if (levelDetailsList.size() == 1) {
                            levelDescLayout.setVisibility(View.VISIBLE);
                            showLevelRel.setVisibility(View.GONE);
                        }
                    } else {
                        levelDesc1Text.setVisibility(View.GONE);
                        levelLineView.setVisibility(View.GONE);
                    }
                } else {
                    moreSkinLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    progressTestLayout.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    dateText.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    date1Text.setVisibility(View.VISIBLE);
                    answerLayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    updateAnswerLevelLayout(EXCHANGE_TYPE_DEFAULT, awardItem.getDesc_info().getIs_exchange() == 3, awardItem.getDesc_info().getExpire_time() * 1000); // 转换为毫秒
                    titleText.setText(Html.fromHtml(awardItem.getDesc_info().getDesc_top()));
                    dateText.setText(Html.fromHtml(awardItem.getDesc_info().getDesc_middle()));
                    answerBtn1Text.setText(Html.fromHtml(awardItem.getDesc_info().getDesc_btn()));
                    exchangeState = awardItem.getDesc_info().getIs_exchange();
                    toastMessage = awardItem.getDesc_info().getToast();
                    // States 1 and 3 share a button background and clear the button text set just
                    // above; state 2 has its own background, and all other values the third one.
                    if (awardItem.getDesc_info().getIs_exchange() == 1 || awardItem.getDesc_info().getIs_exchange() == 3) {
                        exchangeBtn.setBackgroundResource(R.drawable.exchange_btn_3);
                        answerBtn1Text.setText("");
                    } else if (awardItem.getDesc_info().getIs_exchange() == 2) {
                        exchangeBtn.setBackgroundResource(R.drawable.exchange_not_btn);
                    } else {
                        exchangeBtn.setBackgroundResource(R.drawable.exchange_btn_1);
                    }
                    if (!TextUtils.isEmpty(awardItem.getDesc_info().getDesc_bottom())) {
                        progressText.setText(Html.fromHtml(awardItem.getDesc_info().getDesc_bottom()));
                    }
                    date1Text.setText(Html.fromHtml(awardItem.getDesc_info().getDesc_middle()));
                    // Without a desc_bottom, date1Text replaces the date and progress pair; with
                    // one, the pair is shown and date1Text hidden.
                    if (TextUtils.isEmpty(awardItem.getDesc_info().getDesc_bottom())) {
                        dateText.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        date1Text.setVisibility(View.VISIBLE);
                    } else {
                        date1Text.setVisibility(View.GONE);
                        dateText.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // An award without desc_top hides every panel; exchangeState and toastMessage keep the
            // values of the previous award.
            titleText.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            date1Text.setVisibility(View.GONE);
            answerLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            progressTestLayout.setVisibility(View.GONE);
            moreSkinLayout.setVisibility(View.GONE);
        }

        awardId = awardItem.getId();
    }

    @Override
    public String getPageName() {
        return "p_exchange";
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume after the first reloads, which also rebuilds the cooldown timer that onPause
        // cancelled.
        if (!isFirstResume) {
            loadData();
        }
        isFirstResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the cooldown timer is stopped; the answer timer and the button pulses keep running
        // while paused.
        if (taskCountDownTimer != null) {
            taskCountDownTimer.cancel();
        }
    }

    /**
     * Swaps between the content and the error view; INVISIBLE keeps the content's space in the
     * layout. The retry listener is set on each error.
     */
    private void showNetError(boolean error) {
        if (error) {
            contentLayout.setVisibility(View.INVISIBLE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void initImmersionBar() {
        // With reviewingUi equal to 1 the status bar gets its own colour and the content fits
        // system windows; otherwise the content draws under the status bar.
        if (AppConfig.reviewingUi == 1) {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.color_4995B8)
                    .statusBarDarkFont(true)
                    .fitsSystemWindows(true)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.exchange_top_bg)
                    .statusBarDarkFont(true)
                    .fitsSystemWindows(false)
                    .init();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_rule:
                // Each throttled case returns early when ClickThrottle reports a repeated click on
                // the same view id.
                if (ClickThrottle.checkDuplicate(v.getId())) {
                    return;
                }
                X5WebViewActivity.startWebViewActivity(this, AppConfig.ruleUrl, new X5WebViewActivity.IntentConfigurer() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("titleBg", R.drawable.icon_rule);
                    }
                });
                break;
            case R.id.img_setting:
                if (ClickThrottle.checkDuplicate(v.getId())) {
                    return;
                }
                if (AppConfig.reviewingUi == 1) {
                    startActivity(new Intent(this, PersonalSettingsReviewActivity.class));
                } else {
                    startActivity(new Intent(this, PersonalSettingsActivity.class));
                }
                break;
            case R.id.tv_answer:
                TrackerReporter.reportEvent("b_click_answer", null);
                finish();
                break;
            case R.id.lay_record:
                if (ClickThrottle.checkDuplicate(v.getId())) {
                    return;
                }
                X5WebViewActivity.startWebViewActivity(this, AppConfig.awardRecordUrl, new X5WebViewActivity.IntentConfigurer() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("titleBg", R.drawable.icon_record);
                        intent.putExtra("show_rule_icon", true);
                    }
                });
                break;
            case R.id.tv_other_reward_title:
                if (ClickThrottle.checkDuplicate(v.getId())) {
                    return;
                }
                X5WebViewActivity.startWebViewActivity(this, AppConfig.postPrizeUrl);
                break;
            case R.id.layout_answer_btn:
                if (ClickThrottle.checkDuplicate(v.getId())) {
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                // The event reports isFull 1 when a video can be watched and plays it; otherwise
                // it reports isFull 2 and finishes the screen.
                if (canWatchVideo) {
                    map.put("isFull", String.valueOf(1));
                    TrackerReporter.reportEvent("b_click_universal_reward", map);
                    watchVideoReward(adType);
                } else {
                    map.put("isFull", String.valueOf(2));
                    TrackerReporter.reportEvent("b_click_universal_reward", map);
                    finish();
                }
                break;
            case R.id.layout_exchange:
                if (ClickThrottle.checkDuplicate(v.getId())) {
                    return;
                }
                // Uses the awardList and balance stored by the latest bind, so before the first
                // reply the list is empty and the balance "0".
                DialogHelper.showExchangeDialog(this, awardList, fragmentBalance);
                break;
            case R.id.layout_answer:
                // A running answer-card countdown takes priority over every state.
                if (interceptIfCounting(isCountingDown)) return;
                // State 1 sends the exchange and opens a loading dialog; when it is dismissed, the
                // stored result shows the hint dialog on code 1, or the server message otherwise,
                // and nothing when no parsed result with data exists.
                if (exchangeState == 1) {
                    exchangeSkin();
                    DialogHelper.showLoadingDialog(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (exchangeDataEntry != null && exchangeDataEntry.getData() != null) {
                                if (exchangeDataEntry.getCode() == 1) {
                                    DialogHelper.showExchangeHintDialog(ExchangeActivity.this, exchangeDataEntry.getData());
                                } else {
                                    ToastUtils.showToast(BaseApplication.getContext(), exchangeDataEntry.getMessage(), Toast.LENGTH_LONG);
                                }
                            }
                        }
                    });
                } else if (exchangeState == 2) {
                    if (TextUtils.isEmpty(toastMessage)) {
                        ToastUtils.showToast(BaseApplication.getContext(), "当前5天80道任务未完成，不可领取", Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), toastMessage, Toast.LENGTH_LONG);
                    }
                } else {
                    finish();
                }
                break;

            case R.id.more_skin_go_sing:
            case R.id.lay_progress_full_tv_level_btn1:
                finish();
                break;

            case R.id.layout_answer_level:
                // Same flow as the default panel, except state 0 is the one that shows the toast,
                // and state 2 finishes the screen.
                if (interceptIfCounting(isCountingDown)) return;
                if (exchangeState == 1) {
                    exchangeSkin();
                    DialogHelper.showLoadingDialog(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (exchangeDataEntry != null && exchangeDataEntry.getData() != null) {
                                if (exchangeDataEntry.getCode() == 1) {
                                    DialogHelper.showExchangeHintDialog(ExchangeActivity.this, exchangeDataEntry.getData());
                                } else {
                                    ToastUtils.showToast(BaseApplication.getContext(), exchangeDataEntry.getMessage(), Toast.LENGTH_LONG);
                                }
                            }
                        }
                    });
                } else if (exchangeState == 0) {
                    if (TextUtils.isEmpty(toastMessage)) {
                        ToastUtils.showToast(BaseApplication.getContext(), "当前5天80道任务未完成，不可领取", Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), toastMessage, Toast.LENGTH_LONG);
                    }
                } else {
                    finish();
                }
                break;
            case R.id.lay_show_level:
                // Toggles the detail rows, swapping the arrow image and the label between its two
                // texts.
                if (levelDescLayout != null) {
                    if (levelDescLayout.getVisibility() == View.VISIBLE) {
                        levelDescLayout.setVisibility(View.GONE);
                        showStatusImage.setImageResource(R.drawable.level_up);
                        showLevelText.setText("查看兑换详情");
                    } else {
                        levelDescLayout.setVisibility(View.VISIBLE);
                        showStatusImage.setImageResource(R.drawable.level_down);
                        showLevelText.setText("收起详情");
                    }
                }
                break;
            case R.id.more_skin_btn:
                // Before any skin panel has been bound, commonInfo is null and the click is
                // ignored.
                if (commonInfo == null) {
                    return;
                }
                // Statuses 1 and 2 show the common toast; status 3 does the same when the selected
                // award's fragment value is at least 100, and otherwise shows the not-collected
                // message.
                if (commonInfo.getStatus() == 1 || commonInfo.getStatus() == 2) {
                    ToastUtils.showToast(this, commonInfo.getToast());
                } else {
                    //判断碎片集齐100了没有
                    if (selectedAward != null && HomeFragmentItemAdapter.toNumber(selectedAward.getFragment()) < 100) {
                        ToastUtils.showToast(this, "当前皮肤未集齐");
                    } else {
                        ToastUtils.showToast(this, commonInfo.getToast());
                    }
                }
                break;
            case R.id.more_skin_full_go_sing:
                //找到第一块 icon 为空的皮肤（没有则取第一块），打开盲盒弹窗
                if (commonInfo == null || commonInfo.getSkin_li() == null || commonInfo.getSkin_li().size() == 0) {
                    return;
                }
                List<ExchangeEntry.DataBean.SkinLiBean> skinLiList = commonInfo.getSkin_li();
                int index = 0;
                for (int i = 0; i < skinLiList.size(); i++) {
                    if (TextUtils.isEmpty(skinLiList.get(i).getIcon())) {
                        index = i;
                        break;
                    }
                }
                getMoreSkinDialogFromServer(ExchangeActivity.this, true, index, commonInfo.getSkin_li().get(index).getToast());
                break;
        }
    }

    /**
     * 触发动作若处于答题卡倒计时期间则拦截并提示
     */
    private boolean interceptIfCounting(boolean counting) {
        if (counting) {
            // Shows remainingTime as written by the latest tick, so it can lag the real time by up
            // to one tick interval.
            DialogHelper.showExchangeCardDialog(ExchangeActivity.this, toastMessage, remainingTime);
            return true;
        }
        return false;
    }

    /**
     * Sends the exchange for awardId and stores the parsed result in exchangeDataEntry for the
     * loading dialog's dismiss handler. The result of an earlier call is dropped first, so on
     * failure, an unparsable body or a late answer the handler finds nothing to show.
     */
    private void exchangeSkin() {
        // Cleared synchronously, before the request is sent and before the caller opens the
        // loading dialog.
        exchangeDataEntry = null;
        JSONObject jsonObject = new JSONObject();
        try {
            // Empty when no award has been bound yet.
            jsonObject.put("id", awardId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        PostRequest postRequest = RetrofitHttpManager.post("http://api.example/behaviors/exchange_skin");
        postRequest.requestBody(requestBody);
        postRequest.execute(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                Logger.debug("ExchangeTag", e.getMessage());
            }

            public void handleResponse(String response) {
                // The base callback's onSuccess runs before the body is parsed.
                super.onSuccess(response);
                try {
                    Gson gson = new Gson();
                    exchangeDataEntry = gson.fromJson(response, ExchangeDataEntry.class);
                } catch (Exception e) {
                    Logger.debug("ExchangeTag", e.getMessage());
                }
            }
        });
    }

    /**
     * Plays a rewarded video and reports the reward for the given ad type when the video reports
     * isRewarded; a skipped video shows a toast and reports nothing. No reload is triggered here.
     */
    private void watchVideoReward(String ad_type) {
        Toast.makeText(BaseApplication.getContext(), "观看视频即可获得碎片奖励", Toast.LENGTH_LONG).show();
        AdInitManager.getInstance().showVideo(new AdInitManager.AdVideoCallback() {
            @Override
            public void onVideoStart(String placementId) {

            }

            @Override
            public void onVideoResult(String placementId, boolean isRewarded) {
                if (!isRewarded) {
                    ToastUtils.showToast(BaseApplication.getContext(), "跳过视频,获取翻倍奖励失败", Toast.LENGTH_LONG);
                    return;
                }
                RewardRequests.reportAdReward(ad_type, "", null, -1, isRewarded);
            }

            @Override
            public void onVideoClose(String placementId) {

            }

            @Override
            public void onVideoShow(String placementId) {

            }
        }, AdInitManager.getPlacement(), null);
    }

    /**
     * Fetches the blind-box pool and opens the skin-choice dialog at curPosition, passing blindBox
     * and isGet through unchanged; the context is used for the dialog and for the error toasts.
     */
    public void getMoreSkinDialogFromServer(Context context, boolean blindBox, int curPosition, String isGet) {

        PostRequest request = RetrofitHttpManager.post("http://api.example/blind/blind_info");
        request.setCacheMode(CacheMode.CACHEANDREMOTEDISTINCT);
        request.setCacheKey("more_skin_info");
        request.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onError(ApiException e) {
                ToastUtils.showToast(context, "网络错误，请稍后重试");
            }

            public void handleResponse(String response) {
                try {
                    // A reply that arrives while the dialog is already open is dropped, so
                    // repeated replies for the same request do not stack dialogs.
                    if (blindBoxDialog != null && blindBoxDialog.isShowing()) {
                        return;
                    }

                    BlindBoxEntity result = new Gson().fromJson(response, BlindBoxEntity.class);

                    if (result.getCode() == 1) {
                        // The dialog opens only for code 1 with a non-empty pool; other replies
                        // are dropped without a message.
                        if (result.getData() != null && result.getData().getBlindPool() != null && result.getData().getBlindPool().size() > 0) {
                            blindBoxDialog = DialogHelper.showChooseSkinDialog(context, (ArrayList) result.getData().getBlindPool(), blindBox, curPosition, isGet);
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, "网络错误，请稍后重试");
                }

            }
        });
    }

    /**
     * Delivered on the main thread: code 1 reloads the screen, code 3 closes it, and any other
     * code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentRefreshMessageEvent event) {
        if (event.code == 1) {
            loadData();
        } else if (event.code == 3) {
            finish();
        }
    }

    /**
     * Stops both timers and both button pulses, then unregisters from the event bus so no event
     * reaches the finished activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskCountDownTimer != null) {
            taskCountDownTimer.cancel();
        }
        if (universalBtnAnimator != null) {
            universalBtnAnimator.cancel();
        }
        if (answerBtnAnimator != null) {
            answerBtnAnimator.cancel();
        }
        if (answerCountDownTimer != null) {
            answerCountDownTimer.cancel();
            answerCountDownTimer = null;
        }
        EventBus.getDefault().unregister(this);
    }
}

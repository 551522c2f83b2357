/*
 * Shows one quiz question at a time, with its audio clip and a list of answers, and sends the
 * chosen answer to the server. loadData fetches a question into the shared question field and
 * fills the header and title. It then calls showQuestion, which refills the answer list and
 * schedules playQuestionMusic. submitAnswer posts the choice and opens a result dialog, and the
 * AdRewardListener callbacks of that dialog call loadData again for the next question. Audio
 * starts only when three gates agree: the visibility hint, dialogShowing and resumed, and the
 * lifecycle methods keep these in step. EventBus messages and account changes also trigger
 * reloads, and AppConfig.reviewing equal to 1 switches to a reduced layout.
 */
package com.calbeto.wzking.home.answer;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AccountManager;
import app.dialog.ClickThrottle;
import app.dialog.DialogHelper;
import org.greenrobot.eventbus.EventBus;
import app.dialog.EventTracker;
import app.dialog.Logger;
import app.dialog.NetworkUtils;
import app.dialog.SoundPlayer;
import app.dialog.SpUtils;
import com.gyf.immersionbar.ImmersionBar;
import org.greenrobot.eventbus.Subscribe;
import app.dialog.TrackerReporter;
import app.dialog.AppConfig;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.calbeto.wzking.R;
import com.calbeto.wzking.customview.CustomLinearLayoutManager;
import com.calbeto.wzking.customview.MusicHeaderReviewView;
import com.calbeto.wzking.home.answer.adapter.AnswerListReviewAdapter;
import com.calbeto.wzking.home.answer.adapter.HomeFragmentItemAdapter;
import com.calbeto.wzking.home.answer.entity.AnswerEntity;
import com.calbeto.wzking.home.answer.entity.HomeFragmentEntry;
import com.calbeto.wzking.home.answer.entity.QuestionEntity;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.box.BaseApplication;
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
 * Registers with AccountManager in onCreateView and removes itself in onDestroyView. EventBus
 * registration happens in onCreateView only when not already registered, so a recreated view does
 * not subscribe twice, and it ends in onDestroy.
 */
public class AnswerReviewFragment extends BaseFragment implements View.OnClickListener, AccountManager.AccountListener {

    private View rootView; //Root view
    private RelativeLayout bottomLayout;
    private MusicHeaderReviewView musicHeader;
    private TextView titleText;                //Title text
    private View answerHead;
    private LottieAnimationView coinAnimation;
    private RecyclerView questionRecycler;
    private AnswerListReviewAdapter answerAdapter;
    private HomeFragmentItemAdapter fragmentAdapter;
    private RecyclerView fragmentRecycler;
    private SoundPlayer musicPlayer;
    private QuestionEntity question;            //Question entity
    private List<QuestionEntity.AnswerListBean> answerList; //Answer list
    /**
     * Holds the proxy form of the newly loaded question's URL until playQuestionMusic overwrites
     * it with the plain play URL. Comparing it with lastPlayUrl decides between resuming and
     * restarting.
     */
    private String proxyUrl;
    /**
     * Written only by playQuestionMusic, as the URL last handed to the player.
     */
    private String lastPlayUrl;
    private LinearLayout emptyLayout;
    private View contentLayout;
    private RelativeLayout containerLayout;
    /**
     * True while the first-entry guide dialog is up; playQuestionMusic does nothing until
     * onGuideDismissed clears it.
     */
    private boolean dialogShowing = false;     //Whether a dialog is currently showing

    //Prevents duplicate answer submissions
    protected AtomicBoolean submitting = new AtomicBoolean(false);
    //Prevents concurrent fragment list requests
    protected AtomicBoolean fragmentLoading = new AtomicBoolean(false);
    /**
     * Set when a question response is parsed and passed to the result dialog, so the dialog can
     * measure time from when the question was shown.
     */
    private long answerStartTime;               //Time the question was loaded
    private boolean isUpdateShareData = false;

    /**
     * Sets the status bar and starts, resumes or pauses audio as the page is shown or hidden.
     * Audio is left alone until both the player and a question exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isPageHidden) {
            setStatusBar();
        }
        if (musicPlayer != null && question != null) {
            if (isVisibleToUser && !isPageHidden) {
                // playQuestionMusic sets proxyUrl and lastPlayUrl to the same play URL, and each newly
                // loaded question replaces proxyUrl. So a match means the current question's track
                // was already started and only needs resuming. A mismatch starts it from the
                // beginning.
                if (proxyUrl.equals(lastPlayUrl)) {
                    resumePlayer();
                } else {
                    if (question != null) {
                        playQuestionMusic();
                    } else {
                        loadData("0", "0");
                    }
                }
            } else {
                // Hiding pauses rather than stops, so the clip keeps its position for resumePlayer
                // when the page returns.
                pausePlayer();
            }
        }
    }

    private long lastTimestamp = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnswerRefreshMessageEvent event) {
        // Code 1 reloads with is_relive "0" and question_id "0"; code 2 only changes the header;
        // any other code is ignored.
        if (event.code == 1) {
            //刷新题目数据
            loadData("0", "0");
        } else if (event.code == 2) {
            if (musicHeader != null) {
                musicHeader.switchToStaticLottery();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BarrageMessageEvent event) {
        // Only code 1 is forwarded to the header.
        if (event.code == 1) {
            musicHeader.dispatchBarrageMessage(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentRefreshMessageEvent event) {
        // Codes 1 and 2 both refresh the fragment strip; loadFragmentList drops the call when a
        // request is already running.
        if (event.code == 1) {
            loadFragmentList();
        } else if (event.code == 2) {
            loadFragmentList();
        }
    }

    private int pendingCount = 0;

    /**
     * Replaced in onCreateView and set to null in onDestroyView, so each dialog opened by
     * submitAnswer gets whatever this field holds at that moment.
     */
    private AdRewardListener adListener = new AdRewardListener(this);

    /**
     * Callback for the result and exception dialogs. It holds the fragment weakly so that a dialog
     * outliving the fragment does not keep it reachable, and each callback returns early once the
     * fragment is gone. The two rewarded callbacks reload, play the coin sound and run the coin
     * animation. The two close callbacks only reload. onAdError does nothing, so the current
     * question stays on screen.
     */
    static class AdRewardListener implements DialogHelper.AnswerCallback {

        WeakReference<AnswerReviewFragment> fragmentRef;

        public AdRewardListener(AnswerReviewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onAdRewarded() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Logger.debug("AnswerFragment", "onRewardDouble");
            fragmentRef.get().loadData("0", "0");
            SoundPlayer.getMusic().playRawResource(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
            // Made visible before each run because the animator listener in initViews sets it GONE
            // when the animation ends.
            fragmentRef.get().coinAnimation.setVisibility(View.VISIBLE);
            fragmentRef.get().coinAnimation.playAnimation();
        }

        @Override
        public void onAdError() {

        }

        @Override
        public void onClose() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Logger.debug("AnswerFragment", "onWatchAd");
            fragmentRef.get().loadData("0", "0");
        }

        @Override
        public void onReward() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Logger.debug("AnswerFragment", "onReward");
            fragmentRef.get().loadData("0", "0");
            SoundPlayer.getMusic().playRawResource(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
            fragmentRef.get().coinAnimation.setVisibility(View.VISIBLE);
            fragmentRef.get().coinAnimation.playAnimation();
        }

        @Override
        public void onCloseClick() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Logger.debug("AnswerFragment", "onJump");
            fragmentRef.get().loadData("0", "0");
        }
    }

    /**
     * Fetches a question. With no network it shows the error view and returns before touching
     * audio. Otherwise it stops the clip, refreshes the fragment strip in parallel and posts
     * is_relive and question_id as JSON. Code 1 shows the question. Code -404 hides the header and
     * title and fetches the end text. Any other code shows a toast with the server message or a
     * fallback. A parse failure shows the error view. Callers pass "0"/"0", "0"/"", ""/"" or the
     * current question id.
     */
    private void loadData(String isRelive, String questionId) {
        Logger.debug("setUserVisibleHint", ">>loadData ");
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showNetError(true);
            return;
        }
        // The old clip is stopped before the request goes out, so it does not keep playing while
        // the new question loads.
        stopPlayer();

        loadFragmentList();

        JSONObject object = new JSONObject();
        try {
            object.put("is_relive", isRelive);
            object.put("question_id", questionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody
                .create(MediaType.parse("application/json;charset=utf-8"), object.toString());

        RetrofitHttpManager.post("https://api.quiz.example/game/get_question")
                .requestBody(body)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.error(e);
                        Logger.debug("AnswerFragment", "onError question=e " + e);
                        showNetError(true);
                    }

                    public void handleResponse(String result) {
                        Logger.debug("AnswerFragment", "question=" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.optInt("code") == 1) {
                                showNetError(false);
                                // The question is parsed from the string form of data, and every
                                // later step reads this field. If anything from here on throws,
                                // the catch shows the error view, even though showNetError(false)
                                // has already run.
                                question = GsonUtils.getGson().fromJson(object.optString("data"), QuestionEntity.class);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("subjectId", question.getSubject_id());
                                TrackerReporter.reportEvent("b_answer_show", map);
                                EventTracker.reportGameLevel(question.getTotal_game_count(), question.getQuestion_id(), question.getSubject_id());
                                answerStartTime = System.currentTimeMillis();
                                // The flag is stored as false before the dialog opens, so the
                                // evaluation guide appears at most once, on the first question
                                // whose evaluation_rule is 1.
                                if (question.getEvaluation_rule() == 1 && SpUtils.getBoolean("file_user_data", "evaluation_guide_first", true)) {
                                    SpUtils.putBoolean("file_user_data", "evaluation_guide_first", false);
                                    DialogHelper.showNewUserDialog(getContext());
                                }

                                // This overwrites the value playQuestionMusic left in proxyUrl, so the
                                // next visibility change or onResume does not simply resume. It
                                // calls playQuestionMusic for the new question instead.
                                proxyUrl = BaseApplication.getProxy().getProxyUrl(question.getPlay_url());
                                musicHeader.setVisibility(View.VISIBLE);
                                musicHeader.bindQuestion(getActivity(), question);
                                titleText.setText(question.getTitle());
                                // Opens ExchangeActivity on every load whose response carries
                                // show_sign_flag 1.
                                if (question.getShow_sign_flag() == 1) {
                                    getContext().startActivity(new Intent(getContext(), ExchangeActivity.class));
                                }
                                // showQuestion fills the list before updateLayoutByMode applies
                                // the review-mode visibility to the freshly shown views.
                                showQuestion();
                                showNoviceGuide();

                                updateLayoutByMode();
                            } else if (object.optInt("code") == -404) {
                                // A -404 response means no question is available. The header and
                                // title are hidden, and loadBehaviorConfig later calls
                                // showQuestion to show the end text in place of answers.
                                musicHeader.setVisibility(View.GONE);
                                titleText.setVisibility(View.GONE);
                                showNetError(false);
                                loadBehaviorConfig();
                            } else {
                                // This branch leaves the previous question and its views as they
                                // were.
                                Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(object.optString("message")) ? "请重试" : object.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Logger.error("AnswerFragment", e);
                            showNetError(true);
                        }
                    }
                });
    }


    /**
     * fragmentLoading works as an in-flight flag: a second call while a request is pending returns
     * at once, and both callbacks clear it. The flag is cleared before parsing, so a malformed
     * response does not block later refreshes. Parse errors and codes other than 1 leave the strip
     * unchanged.
     */
    private void loadFragmentList() {
        if (fragmentLoading.get()) {
            return;
        }
        fragmentLoading.set(true);
        RetrofitHttpManager.post("https://api.quiz.example/fragment/fragment_list")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        fragmentLoading.set(false);
                    }

                    public void handleResponse(String result) {
                        try {
                            fragmentLoading.set(false);
                            Logger.debug("getFragmentData", result);
                            Gson gson = new Gson();
                            HomeFragmentEntry fragmentEntry = gson.fromJson(result, HomeFragmentEntry.class);
                            if (fragmentEntry.getCode() == 1) {
                                updateFragmentList(fragmentEntry.getData().getFragment_list());
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * The adapter is created on the first data and reused afterwards, so the recycler keeps one
     * adapter across refreshes.
     */
    private void updateFragmentList(List<HomeFragmentEntry.DataBean.FragmentListBean> fragmentList) {
        if (fragmentAdapter == null) {
            fragmentAdapter = new HomeFragmentItemAdapter(getContext(), fragmentList);
            fragmentRecycler.setAdapter(fragmentAdapter);
        } else {
            fragmentAdapter.setData(fragmentList);
        }
    }

    /**
     * Called only for the -404 response. On code 1 it stores end_text in AppConfig.endText and
     * calls showQuestion, which then shows that text instead of the answer list. Network and parse
     * errors are ignored.
     */
    private void loadBehaviorConfig() {
        RetrofitHttpManager.post("https://api.quiz.example/behaviors/config")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    public void handleResponse(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            JSONObject data = object.optJSONObject("data");
                            if (code == 1) {
                                AppConfig.endText = data.optString("end_text");
                                showQuestion();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Set by BoxGuideMessage code 2 and consumed by the next onResume, which then reloads with
     * empty arguments.
     */
    private boolean pendingReload;

    /**
     * Runs after each successful load, so the withdraw guide appears on every load where the page
     * is visible and show_novice_extract is 1.
     */
    private void showNoviceGuide() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (question == null || question.getShow_novice_extract() != 1) {
            return;
        }
        DialogHelper.showNewWithdrawGuideDialog(getActivity());
    }


    /**
     * initViews must run before loadData, because with no network loadData calls showNetError
     * synchronously and that needs the views. The first load passes is_relive "0" and an empty
     * question id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_answer_review, group, false);
        adListener = new AdRewardListener(this); // onDestroyView drops it
        initViews();
        loadData("0", "");
        AccountManager.getInstance().addAccountListener(this);
        // The question response arrives later through a callback, so a playQuestionMusic call from
        // this guide path can find no question yet and do nothing. The delayed call in
        // showQuestion then starts the audio.
        showFirstEnterGuide();
        Logger.debug("setUserVisibleHint", ">>onCreateView ");
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Uses a stored flag so the guide runs once. In review mode it only marks the flag as used. On
     * the first entry otherwise, it sets dialogShowing to hold back audio while the new-user guide
     * is open, or plays at once when the award list is null or empty. Later entries do nothing.
     */
    private void showFirstEnterGuide() {
        if (AppConfig.reviewing == 1) {
            SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);
            return;
        }
        if (SpUtils.getBoolean("file_user_data", "is_first_enter_home", true)) {
            SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);
            dialogShowing = true;
            if (AppConfig.noviceAwardList != null && AppConfig.noviceAwardList.size() != 0) {
                DialogHelper.showNewUserGuideDialog(
                        getActivity(),
                        this::onGuideDismissed
                );
            } else {
                dialogShowing = false;
                playQuestionMusic();
            }
        }
    }

    /**
     * Dismissing the guide clears the audio gate and retries playback, which still needs
     * visibility, resumed and a loaded question.
     */
    private void onGuideDismissed(DialogInterface dialog, int which) {
        dialogShowing = false;
        playQuestionMusic();
    }

    /**
     * Loads the slide-in layout animation each time and calls notifyDataSetChanged so every item
     * is bound again and animates. The recycler must already have an adapter, or getAdapter
     * returns null.
     */
    private void animateRecycler(RecyclerView recycler) {
        Context context = recycler.getContext();
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_right);
        recycler.setLayoutAnimation(controller);
        recycler.getAdapter().notifyDataSetChanged();
        recycler.scheduleLayoutAnimation();
    }

    /**
     * Finds the views and wires the answer list adapter to answerList, the same list that
     * showQuestion clears and refills. The fragment strip gets only its horizontal layout manager
     * here; its adapter arrives with the first data.
     */
    private void initViews() {
        coinAnimation = rootView.findViewById(R.id.lottie_coin);
        rootView.findViewById(R.id.lay_all).setOnClickListener(this);
        coinAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coinAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        bottomLayout = rootView.findViewById(R.id.lay_bottom);
        musicHeader = rootView.findViewById(R.id.music_header_view);
        titleText = rootView.findViewById(R.id.tv_question_title);
        answerHead = rootView.findViewById(R.id.layout_answer_head);
        emptyLayout = rootView.findViewById(R.id.layout_net_empty);
        contentLayout = rootView.findViewById(R.id.layout_content);

        endText = rootView.findViewById(R.id.tv_end_text);
        questionRecycler = rootView.findViewById(R.id.recycler_question);

        musicPlayer = SoundPlayer.getDefault();
        containerLayout = rootView.findViewById(R.id.layout_container);
        // This one list instance is shared with the adapter, so showQuestion changes its contents
        // and never replaces it.
        answerList = new ArrayList<>();
        answerAdapter = new AnswerListReviewAdapter(getActivity(), answerList);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(RecyclerView.VERTICAL);
        questionRecycler.setLayoutManager(lm);
        questionRecycler.setAdapter(answerAdapter);
        fragmentRecycler = rootView.findViewById(R.id.recycler_fragment);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fragmentRecycler.setLayoutManager(layoutManager);

        // Applies the current AppConfig.reviewing mode right away; handleResponse applies it again
        // after each question.
        updateLayoutByMode();
    }

    //Disconnection UI
    private void showNetError(boolean isShowError) {
        // INVISIBLE keeps the content and bottom bar in the layout, so nothing shifts when they
        // return. The retry listener is installed again on every error and reloads with empty
        // arguments. Clearing the error shows the bottom bar unless review mode hides it.
        if (isShowError) {
            contentLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData("", "");
                }
            });
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            if (AppConfig.reviewing == 1) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void stopPlayer() {
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    private void pausePlayer() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    /**
     * Resuming is skipped while the page is not visible, to match the pause in setUserVisibleHint.
     */
    private void resumePlayer() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (musicPlayer != null) {
            musicPlayer.play();
        }
    }

    /**
     * Always starts the clip from the beginning. It needs the page visible, no guide dialog open
     * and the fragment resumed. It then sets lastPlayUrl and proxyUrl to the same raw play URL, so
     * later visibility changes and onResume resume instead of restarting.
     */
    private void playQuestionMusic() {
        if (!getUserVisibleHint() || dialogShowing || !resumed) {
            return;
        }
        if (musicPlayer != null && question != null) {
            musicPlayer.playUrl(question.getPlay_url());
            lastPlayUrl = question.getPlay_url();
            proxyUrl = question.getPlay_url();
        }
    }

    /**
     * Shows AppConfig.endText in place of the answer list.
     */
    private TextView endText;

    //Show question
    private void showQuestion() {

        // The end text takes priority over the question. This fragment never clears
        // AppConfig.endText, so once it is non-empty every later call shows it and hides the
        // answers, even after a new question loads.
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endText.setVisibility(View.VISIBLE);
            endText.setText(Html.fromHtml(AppConfig.endText));
            questionRecycler.setVisibility(View.GONE);
            musicHeader.hideQuestionViews();
            musicHeader.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            return;
        }

        // question can still be null here when loadBehaviorConfig calls in before any question has
        // loaded.
        if (question == null) {
            return;
        }
        musicHeader.startRunAnimation();
        questionRecycler.setVisibility(View.VISIBLE);
        // Refills the shared list in place; animateRecycler then notifies the adapter.
        answerList.clear();
        answerList.addAll(question.getAnswer_list());
        animateRecycler(questionRecycler);
        // Passes the question's right_answer to the adapter as the selected id before clicks are
        // wired up.
        updateRightAnswer();
        // The index is a position in answer_list, and submitAnswer uses it to pick the answer_id
        // it sends.
        answerAdapter.setOnReviewClickListener(index -> {
            onAnswerClicked(index);
        });
        // The questionnaire dialog opens only when show_answer_flag is 1 and AppConfig.answerConf
        // is non-null and non-empty.
        if (question.getShow_answer_flag() == 1 &&
                AppConfig.answerConf != null && AppConfig.answerConf.length() > 0) {
            DialogHelper.showQuestionnaireDialog(getContext(), AppConfig.answerConf);
        }
        answerHead.setVisibility(View.VISIBLE);
        // playQuestionMusic runs 500 ms after the list is shown and checks its gates again at that point.
        answerHead.postDelayed(new Runnable() {
            @Override
            public void run() {
                playQuestionMusic();
            }
        }, 500);
    }

    /**
     * A user who is not logged in gets the login dialog and nothing is submitted.
     */
    private void onAnswerClicked(int index) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            DialogHelper.showWxLoginDialog(getActivity());
        } else {
            submitAnswer(index);
        }
    }

    private void updateRightAnswer() {
        if (answerAdapter == null || question == null) return;
        answerAdapter.setSelectedAnswerId(question.getRight_answer());
    }


    /**
     * Any account state change reloads with "0"/"0"; updateAccountInfo only logs.
     */
    @Override
    public void accountStateChange() {
        Logger.debug("AnswerFragment", "accountStateChange");
        loadData("0", "0");
    }

    @Override
    public void updateAccountInfo() {
        Logger.debug("AnswerFragment", "updateAccountInfo");
    }

    /**
     * Only lay_all is handled. Repeat taps on that view id are throttled, login is required, and
     * then ExchangeActivity opens.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lay_all) {
            if (ClickThrottle.checkDuplicate(v.getId())) {
                return;
            }
            if (!AccountManager.getInstance().isLoggedIn()) {
                DialogHelper.showWxLoginDialog(getContext());
                return;
            }
            getContext().startActivity(new Intent(getContext(), ExchangeActivity.class));
        }
    }

    /**
     * Two guards stop double submission: ClickThrottle rejects fast repeat taps, and submitting
     * rejects taps while a request is in flight. submitting is set just before posting and cleared
     * first thing in both callbacks. Every result dialog receives adListener, whose callbacks load
     * the next question.
     */
    private void submitAnswer(int index) {
        if (question == null || ClickThrottle.checkDuplicate()) {
            return;
        }

        if (submitting.get()) {
            return;
        }

        // Both timings are sent to the server as whole seconds, and integer division drops the
        // remainder. Example: local_used_time 1,000,000 ms and now 1,045,500 ms give usedTime
        // 45,500 ms, sent as "45". A stored agreement_time of 1,030,000 ms gives 30,000 ms, sent
        // as "30". Either value stays 0 when its stored timestamp is missing or not positive.
        SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext());
        long localUsedTime = sp.getLong("local_used_time", 0);
        long usedTime = 0;
        long agreementTime = 0;
        if (localUsedTime > 0) {
            long agreedAt = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getLong("agreement_time", 0);
            usedTime = System.currentTimeMillis() - localUsedTime;
            if (agreedAt > 0) {
                agreementTime = agreedAt - localUsedTime;
            }
        }
        Logger.debug("AnswerFragment", "loadData  local_used_time>>" + usedTime / 1000);
        Logger.debug("AnswerFragment", "loadData  agreement_time>>" + agreementTime / 1000);

        JSONObject object = new JSONObject();
        try {
            object.put("question_id", question.getQuestion_id());
            // index must be a valid position in answer_list; the answer_id is sent as a string.
            object.put("answer_id", "" + question.getAnswer_list().get(index).getAnswer_id());
            object.put("local_used_time", "" + usedTime / 1000);
            object.put("agreement_time", "" + agreementTime / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody
                .create(MediaType.parse("application/json;charset=utf-8"), object.toString());
        Logger.debug("AnswerFragment", "question_id=" + question.getQuestion_id() + "answer=" + index);
        submitting.set(true);
        RetrofitHttpManager.post("https://api.quiz.example/game/submit_answer")
                .requestBody(body)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // A network failure always stops the clip before the exception dialog
                        // opens, unlike the response branches below.
                        submitting.set(false);
                        stopPlayer();
                        DialogHelper.showExceptionDialog(getActivity(), "网络异常", adListener);
                    }

                    public void handleResponse(String result) {
                        Logger.debug("AnswerFragment", "submitAnswer=" + result);
                        submitting.set(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") == 1) {
                                AnswerEntity entity = new Gson().fromJson(jsonObject.optJSONObject("data").toString(), AnswerEntity.class);
                                // Audio stops only when uiWindowFlag2 is 0 and uiWindowFlag is 0
                                // or 1. For example, uiWindowFlag 2 or uiWindowFlag2 1 keeps the
                                // clip playing under the dialog. The same test is repeated in all
                                // three branches.
                                if (AppConfig.uiWindowFlag2 == 0
                                        && (AppConfig.uiWindowFlag == 0 || AppConfig.uiWindowFlag == 1)) {
                                    stopPlayer();
                                }
                                DialogHelper.showAnswerResultDialog(getActivity(), question, entity, answerStartTime, adListener);
                            } else {
                                if (AppConfig.uiWindowFlag2 == 0
                                        && (AppConfig.uiWindowFlag == 0 || AppConfig.uiWindowFlag == 1)) {
                                    stopPlayer();
                                }
                                // A code other than 1 shows the server's message in the exception
                                // dialog, with the same reload callbacks.
                                DialogHelper.showExceptionDialog(getActivity(), jsonObject.optString("message"), adListener);
                            }
                        } catch (Exception e) {
                            Logger.debug("AnswerFragment", "submitAnswer error:" + e.getMessage());
                            if (AppConfig.uiWindowFlag2 == 0
                                    && (AppConfig.uiWindowFlag == 0 || AppConfig.uiWindowFlag == 1)) {
                                stopPlayer();
                            }
                            DialogHelper.showExceptionDialog(getActivity(), "数据异常", adListener);
                        }
                    }
                });
    }

    /**
     * True only between onResume and onPause; playQuestionMusic checks it.
     */
    private boolean resumed = false;

    /**
     * resumed is set before the playback calls because playQuestionMusic checks it. A reload deferred by
     * BoxGuideMessage code 2 is carried out here. The header is reset only when a question is
     * loaded and the barrage setting is on, which is the default.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("setUserVisibleHint", "onResume updateShareData>>isUpdateShareData " + isUpdateShareData);
        setStatusBar();
        resumed = true;
        // Before the first question arrives proxyUrl is null, so this takes the playQuestionMusic
        // path, which does nothing without a question.
        if (!TextUtils.isEmpty(proxyUrl) && proxyUrl.equals(lastPlayUrl)) {
            resumePlayer();
        } else {
            playQuestionMusic();
        }
        if (pendingReload) {
            pendingReload = false;
            loadData("", "");
        }
        boolean isBarrageOpen = SpUtils.getBoolean("file_user_data", "key_barrage_status", true);
        if (musicHeader != null) {
            if (question != null && isBarrageOpen) {
                musicHeader.reset();
            }
        }
    }

    /**
     * Clearing resumed keeps delayed playQuestionMusic calls from starting audio while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Pausing rather than stopping lets onResume continue the same clip, since proxyUrl still
        // equals lastPlayUrl.
        pausePlayer();
        if (musicHeader != null) {
            musicHeader.release();
        }
    }

    /**
     * Unregistering here pairs with the guarded register in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("AnswerFragment", "onDestroy ");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Applied only while the page is visible; it is called from setUserVisibleHint and onResume.
     */
    @Override
    public void setStatusBar() {
        if (!getUserVisibleHint()) {
            return;
        }
        ImmersionBar.with(this)
                .statusBarColor(R.color.task_title_bg1)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
    }

    /**
     * Releases the shared player asynchronously and drops both the reward listener and the account
     * listener added in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (musicPlayer != null) {
            musicPlayer.releaseAsync();
        }
        adListener = null;
        AccountManager.getInstance().removeAccountListener(this);
    }

    @Override
    public String getPageName() {
        return "p_answer";
    }

    /**
     * Review mode hides the tips, answer progress, bottom bar, fragment strip and exchange entry.
     * Normal mode shows the bar, strip and entry. The header's progress flag is passed false in
     * review mode and true otherwise.
     */
    private void updateLayoutByMode() {
        if (AppConfig.reviewing == 1) {
            musicHeader.hideTips();
            rootView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            bottomLayout.setVisibility(View.INVISIBLE);
            fragmentRecycler.setVisibility(View.GONE);
            rootView.findViewById(R.id.lay_all).setVisibility(View.GONE);
            musicHeader.setProgressHidden(false);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            musicHeader.setProgressHidden(true);
            fragmentRecycler.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.lay_all).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Code 7 reloads the currently loaded question by id, with is_relive "0"; with none loaded yet,
     * it loads as the first load does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        if (event.code == 7) {
            loadData("0", question != null ? question.getQuestion_id() : "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BoxGuideMessage event) {
        // Code 1 reloads at once with empty arguments. Code 2 only sets pendingReload, so the
        // reload waits until the next onResume.
        if (event.code == 1) {
            loadData("", "");
        } else if (event.code == 2) {
            pendingReload = true;
        }
    }


}

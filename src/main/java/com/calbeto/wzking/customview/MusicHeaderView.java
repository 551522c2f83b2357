/*
 * Builds the header of the answer screen from the answer_header layout and keeps its parts in step
 * with the data and stored settings. The constructor wires the rule, barrage-switch and lottery
 * click handlers and sets the first visibility of the lottery entry, reward progress and barrage
 * from AppConfig values and SpUtils preferences. After that, callers push data through
 * bindQuestion, which chooses between two reward states, updates the daily lottery icon and draws
 * the streak count as digit images. Other public methods hide groups of views, play the run
 * animation, or start and stop the barrage.
 */
package com.calbeto.wzking.customview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.AppConfig;
import app.dialog.ClickThrottle;
import app.dialog.DensityUtil;
import app.dialog.DialogHelper;
import app.dialog.Logger;
import app.dialog.ResponseCallback;
import app.dialog.SpUtils;
import app.dialog.SpanTextBuilder;
import app.dialog.TrackerReporter;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.ExchangeActivity;
import com.calbeto.wzking.home.answer.entity.LuckListEntry;
import com.calbeto.wzking.home.answer.entity.QuestionEntity;
import com.lannevel.box.message.BarrageMessageEvent;
import com.lannevel.box.x5Webview.X5WebViewActivity;

import java.util.ArrayList;

public class MusicHeaderView extends LinearLayout {

    /**
     * Index i holds the drawable for digit i, so showNumberImages can look up any single digit 0–9
     * directly.
     */
    private int[] digitImages = {R.drawable.szero, R.drawable.sone, R.drawable.stwo, R.drawable.sthree,
            R.drawable.sfour, R.drawable.sfive, R.drawable.ssix, R.drawable.sseven, R.drawable.seight, R.drawable.snine};
    public TextView musicLevelText;
    public TextView totalMusicText;
    /**
     * tips
     */
    public TextView guessTipsText;
    public TextView questionTitleText;
    /**
     * 进度 /9
     */
    public TextView progressAllText;
    /**
     * 进度
     */
    public TextView progressText;
    /**
     * 整个进度
     */
    public LinearLayout answerProgressLayout;
    /**
     * 进度 跑
     */
    public LottieAnimationView runAnimation;

    private Context context;

    private ProgressBar progressBar;

    private ImageView withdrawIcon, redIcon;
    private LinearLayout redGuideLayout;
    private View ruleView;
    private LottieAnimationView redAnim;
    private View lotteryLayout;
    private TextView lotteryText;
    private LottieAnimationView lotteryAnim;
    private ImageView lotteryIcon;
    private BarrageView barrageView;
    private ImageView barrageSwitch;
    private ImageView infoIcon;
    private TextView infoText;

    private LinearLayout consecutiveNumLayout;
    private RelativeLayout withdrawInfoLayout;
    private View guideItem;

    public MusicHeaderView(Context context) {
        this(context, null);
    }

    public MusicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // lookups through view and through this's own findViewById reach the same views.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.answer_header, this);
        musicLevelText = view.findViewById(R.id.tv_music_level);
        totalMusicText = view.findViewById(R.id.tv_total_music);
        answerProgressLayout = view.findViewById(R.id.layout_progress_answer);
        guessTipsText = view.findViewById(R.id.tv_guess_tips);
        progressBar = view.findViewById(R.id.progress_bar_cg);
        redGuideLayout = view.findViewById(R.id.layout_guide_red);
        withdrawIcon = view.findViewById(R.id.iv_tixian_icon);
        progressText = view.findViewById(R.id.tv_progress);
        progressAllText = view.findViewById(R.id.tv_progress_all);
        questionTitleText = view.findViewById(R.id.tv_question_title);
        runAnimation = view.findViewById(R.id.lottie_run);
        redIcon = view.findViewById(R.id.red_cg_icon);
        lotteryText = view.findViewById(R.id.tv_lottery);
        consecutiveNumLayout = view.findViewById(R.id.liandui_num);
        lotteryAnim = view.findViewById(R.id.img_lottery3);
        lotteryIcon = view.findViewById(R.id.img_lottery4);
        ruleView = view.findViewById(R.id.img_rule);
        ruleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web page at AppConfig.processUrl; the configurer only adds a titleBg
                // drawable extra to the launching intent.
                X5WebViewActivity.startWebViewActivity(context, AppConfig.processUrl, new X5WebViewActivity.IntentConfigurer() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("titleBg", R.drawable.exchange_step);


                    }


                });

            }
        });
        //弹幕
        barrageView = findViewById(R.id.barrage_view);
        barrageSwitch = findViewById(R.id.checkbox_icon);
        withdrawInfoLayout = findViewById(R.id.withdraw_info);
        infoIcon = view.findViewById(R.id.img_icon);
        infoText = view.findViewById(R.id.tv_info);
        redAnim = view.findViewById(R.id.red_cg_anim);
        // The stored barrage setting defaults to true when it was never saved, and here it only
        // picks the switch icon.
        boolean isOn = SpUtils.getBoolean("file_user_data", "key_barrage_status", true);
        if (isOn) {
            barrageSwitch.setBackgroundResource(R.drawable.open_persion_barrage);
        } else {
            barrageSwitch.setBackgroundResource(R.drawable.close_persion_barrage);
        }
        barrageSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when ClickThrottle reports this view id's click as a duplicate, so
                // rapid taps cannot flip the setting twice.
                if (ClickThrottle.checkDuplicate(v.getId())) return;
                // The state is read back from preferences on every click instead of from a field,
                // and each branch changes the barrage view, the icon and the stored value together
                // so all three stay in step.
                boolean status = SpUtils.getBoolean("file_user_data", "key_barrage_status", true);
                if (status) {
                    TrackerReporter.reportEvent("b_click_barrage_close", null);
                    barrageView.setVisibility(GONE);
                    barrageView.stopBarrage();
                    barrageSwitch.setBackgroundResource(R.drawable.close_persion_barrage);
                    SpUtils.putBoolean("file_user_data", "key_barrage_status", false);
                } else {
                    TrackerReporter.reportEvent("b_click_barrage_open", null);
                    barrageView.setVisibility(VISIBLE);
                    barrageView.loadMessages();
                    barrageSwitch.setBackgroundResource(R.drawable.open_persion_barrage);
                    SpUtils.putBoolean("file_user_data", "key_barrage_status", true);
                }
            }
        });

        guideItem = view.findViewById(R.id.img_guide_item);//新手引导

        //幸运轮盘
        lotteryLayout = view.findViewById(R.id.lay_lottery2);
        // A dayInFlag of 0 hides the lottery entry; any other value shows it.
        if (AppConfig.dayInFlag == 0) {
            lotteryLayout.setVisibility(View.GONE);
        } else {
            lotteryLayout.setVisibility(View.VISIBLE);
        }
        lotteryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.checkDuplicate(v.getId())) return;
                // A tap first removes the pulsing guide view if it is still showing, then reports
                // the event and requests the lucky-day data.
                if (guideItem != null && guideItem.getVisibility() == View.VISIBLE) {
                    guideItem.setVisibility(View.GONE);
                }
                TrackerReporter.reportEvent("u_click_reward_icon", null);

                getLuckData();

            }
        });

        Logger.debug("MusicHeaderView", "ConfigFromServer.lucky_draw_flag=" + AppConfig.luckyDrawFlagII);
        // Any flag value of 1 or more hides the reward guide and first-level progress; 0 or a
        // negative value shows them.
        initLuckyLevelView(AppConfig.luckyDrawFlagII >= 1);

        showBarrageView();


    }


    /**
     * 显示弹幕控件
     */
    private void showBarrageView() {
        // Both views are made visible here at the end of initViews, while the switch icon alone
        // reflects the stored preference.
        barrageView.setVisibility(View.VISIBLE);
        barrageSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the event straight to the barrage view; nothing happens if that view was not found.
     */
    public void onBarrageMessage(BarrageMessageEvent event) {

        if (barrageView != null) {
            barrageView.showUserBarrage(event);
        }


    }


    private void getLuckData() {
        // Sends a POST with no body fields; onSuccess casts the response to String and passes it
        // to handleLuckData.
        RetrofitHttpManager.post("http://api.example/reward/lucky_day_info")
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleLuckData((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    // Calls the superclass onSuccess with the raw JSON before logging it; a JSON
                    // parse failure is caught and only its message is logged.
                    public void handleLuckData(String resultJson) {
                        super.onSuccess(resultJson);
                        Logger.debug("getLuckData", resultJson);

                        try {

                            Gson gson = new Gson();
                            LuckListEntry result = gson.fromJson(resultJson, LuckListEntry.class);

                        } catch (Exception e) {
                            Logger.debug("getLuckData", e.getMessage());
                        }


                    }
                });
    }

    /**
     * 控制 新第一层 线上线下开关
     */
    private void initLuckyLevelView(boolean hideProgress) {
        Logger.debug("MusicHeaderView", "initLuckyLevelView isShowRecycler=" + hideProgress);
        // True hides the red guide and the progress row, false shows both; nothing else is
        // touched.
        if (hideProgress) {
            redGuideLayout.setVisibility(GONE);
            answerProgressLayout.setVisibility(GONE);//第一层进度
        } else {
            redGuideLayout.setVisibility(VISIBLE);
            answerProgressLayout.setVisibility(VISIBLE);//第一层进度
        }

    }


    public void bindQuestion(final Context context, final QuestionEntity question) {
        // total_game_count goes into musicLevelText and game_level into totalMusicText, each
        // turned into a string by appending "".
        this.musicLevelText.setText(question.getTotal_game_count() + "");
        this.totalMusicText.setText(question.getGame_level() + "");

        // A can_luck of exactly 1 selects the animated reward state; any other value selects the
        // static icon with the fragment tips.
        if (question.getCan_luck() == 1) {//已经完成提现任务 可以抽奖
            redIcon.setVisibility(View.GONE);
            redAnim.setVisibility(View.VISIBLE);
            redAnim.playAnimation();
            redAnim.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackerReporter.reportEvent("u_click_home_chou_jiang", null);
                    context.startActivity(new Intent(context, ExchangeActivity.class));//点击开始抽奖
                }
            });
            // For example, game_level 3 and next_luck_level 9 show "3" and "/9", and the bar gets
            // max 9 and progress 3.
            progressAllText.setText("/" + question.getNext_luck_level());
            progressText.setText(question.getGame_level() + "");
            guessTipsText.setText(getResources().getString(R.string.tips_song_2));
            progressBar.setMax(question.getNext_luck_level());
            progressBar.setProgress(question.getGame_level());
            progressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {//  未完成任务
            // The animation is cancelled before hiding, so a view left playing by an earlier bind
            // in the other state stops.
            redAnim.cancelAnimation();
            redAnim.setVisibility(View.GONE);
            redIcon.setVisibility(View.VISIBLE);
            redIcon.setImageResource(R.drawable.exchange_universal_icon);
            redIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress toast only appears when newGuideFlag is exactly 2; other values
                    // make the tap do nothing.
                    if (AppConfig.newGuideFlag == 2) {
                        DialogHelper.showLuckProgressToast(context, question);
                    }
                }
            });
            // The format string gets next_extract and the fragment label as its two arguments.
            String tips = String.format(getResources().getString(R.string.tips_song), question.getNext_extract() + "", "万能碎片");
            try {
                ArrayList<SpanTextBuilder.SpanItem> items = new ArrayList<>();
                // Both span items carry 13sp converted to pixels and the colour #EF6C58, and they
                // mark the next_extract number and the fragment label inside tips.
                items.add(new SpanTextBuilder.SpanItem("" + question.getNext_extract(), DensityUtil.sp2px(context, 13f), Color.parseColor("#EF6C58"), true));
                items.add(new SpanTextBuilder.SpanItem("万能碎片", DensityUtil.sp2px(context, 13f), Color.parseColor("#EF6C58"), true));

                guessTipsText.setText(SpanTextBuilder.build(context, tips, items));

                progressAllText.setText("/" + question.getNext_luck_level());
                progressText.setText(question.getGame_level() + "");
                progressBar.setMax(question.getNext_luck_level());
                progressBar.setProgress(question.getGame_level());
                progressBar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (question.getCan_luck() != 1) {
                            if (AppConfig.newGuideFlag == 2) {
                                DialogHelper.showLuckProgressToast(context, question);
                            }
                        }

                    }
                });

            } catch (Exception e) {
                // Any exception in the try falls back to the plain formatted tips, and the
                // progress text and bar updates after the span build are skipped too.
                guessTipsText.setText(tips);
            }

        }

        //幸运轮盘
        if (question.getDay_icon() != null) {
            lotteryText.setText(question.getDay_icon().getBottom_desc());
            // Status 0 shows the static lottery icon and stops the Lottie view; any other status
            // plays the looping animation.
            if (question.getDay_icon().getIcon_status() == 0) {
                lotteryAnim.setVisibility(View.INVISIBLE);
                lotteryAnim.cancelAnimation();
                lotteryIcon.setVisibility(View.VISIBLE);
            } else {
                // The guide pulse is shown at most once per stored preference: the key defaults to
                // true and is set to false right after the animation starts.
                if (SpUtils.getBoolean("file_answer_data", "key_show_lottie_guide", true)) {
                    guideItem.setVisibility(View.VISIBLE);

                    AnimatorSet animatorSet = new AnimatorSet();
                    // Each animator scales from 1 to 1.15 and back to 1, and the two are played
                    // together so the view grows evenly.
                    ObjectAnimator guideItemScaleX = ObjectAnimator.ofFloat(guideItem, "scaleX", 1f, 1.15f, 1f);
                    ObjectAnimator guideItemScaleY = ObjectAnimator.ofFloat(guideItem, "scaleY", 1f, 1.15f, 1f);
                    guideItemScaleX.setRepeatCount(ObjectAnimator.INFINITE);
                    guideItemScaleY.setRepeatCount(ObjectAnimator.INFINITE);
                    // The set's 500 ms duration is applied to both child animators, so every
                    // grow-and-shrink cycle takes 500 ms and repeats without limit.
                    animatorSet.setDuration(500);
                    animatorSet.setInterpolator(new DecelerateInterpolator());
                    animatorSet.play(guideItemScaleX).with(guideItemScaleY);//两个动画同时开始

                    animatorSet.start();
                    SpUtils.putBoolean("file_answer_data", "key_show_lottie_guide", false);
                }

                lotteryAnim.setVisibility(View.VISIBLE);
                lotteryIcon.setVisibility(View.GONE);
                // The image folder must be set before setAnimation so the JSON's image assets
                // resolve from images_day_reward.
                lotteryAnim.setImageAssetsFolder("images_day_reward");
                lotteryAnim.setAnimation("data_day_reward.json");
                lotteryAnim.setRepeatCount(ObjectAnimator.INFINITE);
                lotteryAnim.playAnimation();
            }
        }
        // Tapping the tips shows the same toast in both reward states, again only when
        // newGuideFlag is 2.
        guessTipsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.newGuideFlag == 2) {
                    DialogHelper.showLuckProgressToast(context, question);
                }
            }
        });

        // An empty or null value skips the digits; a non-numeric value makes Integer.parseInt
        // throw out of bindQuestion.
        if (!TextUtils.isEmpty(question.getContinuous_win())) {
            showNumberImages(Integer.parseInt(question.getContinuous_win()), consecutiveNumLayout);
        }


    }


    //新手引导 幸运轮盘 上面 提示不再跳动
    public void resetLotteryIcon() {
        // Only acts while the lottery entry is visible, swapping the Lottie view for the static
        // icon.
        if (lotteryLayout != null) {
            if (lotteryLayout.getVisibility() == VISIBLE) {
                lotteryAnim.setVisibility(View.INVISIBLE);
                lotteryIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the tips, red icon, withdraw icon and red guide; the question title stays visible.
     */
    public void hideRewardViews() {
        guessTipsText.setVisibility(View.GONE);
        redIcon.setVisibility(View.GONE);
        withdrawIcon.setVisibility(View.GONE);
        redGuideLayout.setVisibility(View.GONE);
    }

    /**
     * 隐藏答案View
     */
    public void hideAnswerViews() {
        // Unlike hideRewardViews, this also hides the question title but leaves the withdraw icon
        // and red guide alone.
        guessTipsText.setVisibility(View.GONE);
        redIcon.setVisibility(View.GONE);
        questionTitleText.setVisibility(View.GONE);
    }

    public void playRunAnimation() {
        runAnimation.playAnimation();
    }

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean barrageEnabled = true;

    /**
     * The flag and the message load change only when the barrage view exists.
     */
    public void startBarrage() {
        if (barrageView != null) {
            barrageEnabled = true;
            barrageView.loadMessages();
        }
    }

    public void stopBarrage() {
        if (barrageView != null) {
            barrageEnabled = false;
            barrageView.stopBarrage();
        }
    }


    /**
     * Draws num as one to three digit images, after removing the earlier ones. For example, 7 → [7],
     * 42 → [4][2], 305 → [3][0][5]. Values must be 0–999 so that every digit indexes digitImages.
     */
    public void showNumberImages(int num, LinearLayout layout) {
        Logger.debug("MusicHeaderView", ">>setNums num " + num);

        // For 305: hundreds = 3, tens = 30, tensDigit = 0, units = 5.
        int hundreds = num / 100;
        int tens = num / 10;
        int tensDigit = tens % 10;
        int units = num % 10;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin of -5 pixels pulls each later digit left so it overlaps the one before it;
        // one params object is shared by all the later digits.
        layoutParams.leftMargin = -5;
        // Earlier digits are removed first, so repeated calls replace the number instead of adding
        // to it.
        layout.removeAllViews();

        if (num < 10) {
            ImageView view = new ImageView(getContext());
            view.setBackgroundResource(digitImages[num]);
            layout.addView(view);
        } else if (num < 100) {
            ImageView view1 = new ImageView(getContext());
            // With num below 100, num / 10 is already the tens digit, so tens needs no % 10 here;
            // for 42 it is 4.
            view1.setBackgroundResource(digitImages[tens]);

            ImageView view2 = new ImageView(getContext());
            view2.setBackgroundResource(digitImages[units]);

            // The first digit is added without the negative margin, so only the gaps between
            // digits shrink.
            layout.addView(view1);
            layout.addView(view2, layoutParams);


        } else {
            ImageView view1 = new ImageView(getContext());
            view1.setBackgroundResource(digitImages[hundreds]);

            ImageView view2 = new ImageView(getContext());
            view2.setBackgroundResource(digitImages[tensDigit]);


            ImageView view3 = new ImageView(getContext());
            view3.setBackgroundResource(digitImages[units]);
            layout.addView(view1);
            layout.addView(view2, layoutParams);
            layout.addView(view3, layoutParams);

        }


    }
}

/*
 * A compound header for a question-answering screen. It inflates its layout into itself and caches
 * the child views, then wires taps on the rule icon (opens a web page) and the daily lottery entry
 * (posts a request). bindQuestion pushes a QuestionEntity into those views: a progress bar toward
 * the next luck level, either an animated or a static reward icon, the daily lottery icon, and the
 * consecutive-win count drawn as digit images by setNums. AppConfig flags and SpUtils preferences
 * decide which parts are shown and which taps react. Because initView runs from the constructor,
 * every field is set before any other method is called.
 */
package com.calbeto.wzking.customview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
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
import app.dialog.DialogHelper;
import app.dialog.Logger;
import app.dialog.ResponseCallback;
import app.dialog.SpUtils;
import app.dialog.TrackerReporter;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.ExchangeActivity;
import com.calbeto.wzking.home.answer.entity.LuckListEntry;
import com.calbeto.wzking.home.answer.entity.QuestionEntity;
import com.lannevel.box.message.BarrageMessageEvent;
import com.lannevel.box.x5Webview.X5WebViewActivity;

/**
 * @描述：答题系统
 */
public class MusicHeaderReviewView extends LinearLayout {

    /**
     * Digit images indexed by digit value, so numberDrawables[7] is the image for 7; setNums picks
     * entries by index.
     */
    private int[] numberDrawables = {
            R.drawable.szero,
            R.drawable.sone,
            R.drawable.stwo,
            R.drawable.sthree,
            R.drawable.sfour,
            R.drawable.sfive,
            R.drawable.ssix,
            R.drawable.sseven,
            R.drawable.seight,
            R.drawable.snine,
    };
    public TextView levelText;
    public TextView totalMusicText;
    public TextView tipsText;
    private View ruleView;
    private LinearLayout guideRedLayout;
    public LinearLayout progressLayout;
    private ProgressBar progressBar;
    public TextView progressText;
    public TextView progressAllText;
    public TextView questionTitleText;
    public LottieAnimationView runLottie;
    private ImageView redIcon;
    private ImageView withdrawIcon;
    private LottieAnimationView redAnim;
    private TextView lotteryText;
    private LottieAnimationView lotteryAnim;
    private View lotteryLayout;
    private ImageView lotteryIcon;
    private BarrageView barrageView;
    private ImageView barrageSwitch;
    private LinearLayout consecutiveNumLayout;
    private RelativeLayout withdrawInfoLayout;
    private ImageView infoIcon;
    private TextView infoText;
    private View guideItem;
    /**
     * Kept from the constructor for the rule-page click; bindQuestion uses its own context
     * parameter instead.
     */
    private Context context;

    public MusicHeaderReviewView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here, so the layout is inflated and the fields are filled before any
     * public method runs.
     */
    public MusicHeaderReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // With this as the root the layout's children are attached to this LinearLayout and the
        // root itself is returned, so the view.findViewById and plain findViewById calls below
        // search the same tree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.answer_header_review, this);
        levelText = view.findViewById(R.id.tv_music_level);
        totalMusicText = view.findViewById(R.id.tv_total_music);
        progressLayout = view.findViewById(R.id.layout_progress_answer);
        tipsText = view.findViewById(R.id.tv_guess_tips);
        progressBar = view.findViewById(R.id.progress_bar_cg);
        guideRedLayout = view.findViewById(R.id.layout_guide_red);

        withdrawIcon = view.findViewById(R.id.iv_tixian_icon);
        progressText = view.findViewById(R.id.tv_progress);
        progressAllText = view.findViewById(R.id.tv_progress_all);
        questionTitleText = view.findViewById(R.id.tv_question_title);
        runLottie = view.findViewById(R.id.lottie_run);
        redIcon = view.findViewById(R.id.red_cg_icon);
        lotteryText = view.findViewById(R.id.tv_lottery);
        consecutiveNumLayout = view.findViewById(R.id.liandui_num);
        lotteryAnim = view.findViewById(R.id.img_lottery3);
        lotteryIcon = view.findViewById(R.id.img_lottery4);
        ruleView = view.findViewById(R.id.img_rule);

        ruleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AppConfig.processUrl in the web activity; the configurer adds a titleBg
                // drawable extra to the launch intent.
                X5WebViewActivity.startWebViewActivity(context,
                        AppConfig.processUrl,
                        new X5WebViewActivity.IntentConfigurer() {
                            @Override
                            public void configure(Intent intent) {
                                intent.putExtra("titleBg", R.drawable.exchange_step);
                            }
                        });
            }
        });

        barrageView = findViewById(R.id.barrage_view);
        barrageSwitch = findViewById(R.id.checkbox_icon);
        withdrawInfoLayout = findViewById(R.id.withdraw_info);
        infoIcon = view.findViewById(R.id.img_icon);
        infoText = view.findViewById(R.id.tv_info);

        redAnim = view.findViewById(R.id.red_cg_anim);

        // The switch icon reflects the stored barrage preference, which counts as on when it has
        // never been stored; only the icon is set here.
        if (SpUtils.getBoolean("file_user_data", "key_barrage_status", true)) {
            barrageSwitch.setBackgroundResource(R.drawable.open_persion_barrage);
        } else {
            barrageSwitch.setBackgroundResource(R.drawable.close_persion_barrage);
        }
        guideItem = view.findViewById(R.id.img_guide_item);

        lotteryLayout = view.findViewById(R.id.lay_lottery2);

        // The daily lottery entry is shown only when AppConfig.dayInFlag is non-zero.
        if (AppConfig.dayInFlag == 0) {
            lotteryLayout.setVisibility(GONE);
        } else {
            lotteryLayout.setVisibility(VISIBLE);
        }

        lotteryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the throttle reports a repeat click for this view id, the tap is dropped
                // before any reporting or request.
                if (ClickThrottle.checkDuplicate(v.getId())) {
                    return;
                }
                // A tap also dismisses the pulsing guide that bindQuestion may have shown over the
                // lottery entry.
                if (guideItem != null && guideItem.getVisibility() == VISIBLE) {
                    guideItem.setVisibility(GONE);
                }
                TrackerReporter.reportEvent("u_click_reward_icon", null);
                getLuckData();
            }
        });
        Logger.debug("MusicHeaderView", "ConfigFromServer.lucky_draw_flag=" + AppConfig.luckyDrawFlagII);
    }

    public void dispatchBarrageMessage(BarrageMessageEvent messageEvent) {
        if (barrageView != null) {
            barrageView.showUserBarrage(messageEvent);
        }
    }

    /**
     * Posts to the lucky-day endpoint. On success the response is treated as a String and parsed
     * with Gson into a LuckListEntry, and a parse exception is only logged.
     */
    private void getLuckData() {
        RetrofitHttpManager.post("http://api.example/reward/lucky_day_info")
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        parseLuckData((String) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    // Forwards the raw response to the base callback's onSuccess and logs it
                    // before parsing.
                    public void parseLuckData(String response) {
                        super.onSuccess(response);
                        Logger.debug("getLuckData", response);
                        try {
                            Gson gson = new Gson();
                            LuckListEntry result = gson.fromJson(response, LuckListEntry.class);
                        } catch (Exception e) {
                            Logger.debug("getLuckData", e.getMessage());
                        }

                    }
                });
    }

    /**
     * Safe to call again for a new question: each call sets the listeners again and rebuilds the
     * digit images, and the can_luck branch decides which reward view is visible.
     */
    public void bindQuestion(final Context context, final QuestionEntity question) {

        levelText.setText("" + question.getTotal_game_count());
        totalMusicText.setText("" + question.getGame_level());
        // When can_luck is 1, the animated reward replaces the static icon, and tapping it reports
        // an event and opens ExchangeActivity.
        if (question.getCan_luck() == 1) {
            redIcon.setVisibility(GONE);
            redAnim.setVisibility(VISIBLE);
            redAnim.playAnimation();

            redAnim.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackerReporter.reportEvent("u_click_home_chou_jiang", null);
                    context.startActivity(new Intent(context, ExchangeActivity.class));
                }
            });
            // Example: game_level 7 and next_luck_level 10 give the texts "7" and "/10" and a bar
            // filled 7 of 10.
            progressAllText.setText("/" + question.getNext_luck_level());
            progressText.setText("" + question.getGame_level());
            tipsText.setText(getResources().getString(R.string.tips_song_2));
            progressBar.setMax(question.getNext_luck_level());
            progressBar.setProgress(question.getGame_level());

            // An empty listener replaces the one a previous bind may have set in the other branch,
            // so bar taps do nothing here.
            progressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            // Otherwise the reward animation is stopped and hidden, in case a previous bind
            // started it, and the static icon is shown.
            redAnim.cancelAnimation();
            redAnim.setVisibility(GONE);
            redIcon.setVisibility(VISIBLE);
            redIcon.setImageResource(R.drawable.exchange_universal_icon);
            redIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress toast appears only when AppConfig.newGuideFlag is 2, and this
                    // rule is repeated for the bar and the tips text.
                    if (AppConfig.newGuideFlag == 2) {
                        DialogHelper.showLuckProgressToast(context, question);
                    }

                }
            });
            // Fills the tips_song template with next_extract and a fixed item label.
            String tips = String.format(getResources().getString(R.string.tips_song), "" + question.getNext_extract(), "万能碎片");
            // If any progress update below throws, the catch still sets the tips text so the label
            // is not lost.
            try {
                tipsText.setText(tips);
                progressAllText.setText("/" + question.getNext_luck_level());
                progressText.setText("" + question.getGame_level());
                progressBar.setMax(question.getNext_luck_level());
                progressBar.setProgress(question.getGame_level());

                progressBar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // can_luck is read from the captured question at tap time, together with
                        // the guide flag.
                        if (question.getCan_luck() != 1 && AppConfig.newGuideFlag == 2) {
                            DialogHelper.showLuckProgressToast(context, question);
                        }
                    }
                });
            } catch (Exception e) {
                tipsText.setText(tips);
            }

        }


        // With no day_icon, the lottery text and icons keep whatever state they had before.
        if (question.getDay_icon() != null) {
            lotteryText.setText(question.getDay_icon().getBottom_desc());
            // icon_status 0 shows the static lottery icon; any other value plays the looping
            // Lottie animation instead.
            if (question.getDay_icon().getIcon_status() == 0) {
                lotteryAnim.setVisibility(INVISIBLE);
                lotteryAnim.cancelAnimation();
                lotteryIcon.setVisibility(VISIBLE);
            } else {
                // The pulsing guide is shown only once: the flag counts as true until stored, and
                // it is cleared right after the pulse starts.
                if (SpUtils.getBoolean("file_answer_data", "key_show_lottie_guide", true)) {
                    guideItem.setVisibility(VISIBLE);
                    AnimatorSet set = new AnimatorSet();
                    // Each pulse scales from 1.0 up to 1.15 and back over 500 ms, without end.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(guideItem, "scaleX", 1.0f, 1.15f, 1.0f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(guideItem, "scaleY", 1.0f, 1.15f, 1.0f);
                    scaleX.setRepeatCount(ValueAnimator.INFINITE);
                    scaleY.setRepeatCount(ValueAnimator.INFINITE);
                    set.setDuration(500);
                    set.setInterpolator(new DecelerateInterpolator());
                    // Both scale animators start together, so the guide grows evenly in both
                    // directions.
                    set.play(scaleX).with(scaleY);
                    set.start();
                    SpUtils.putBoolean("file_answer_data", "key_show_lottie_guide", false);
                }
                lotteryAnim.setVisibility(VISIBLE);
                lotteryIcon.setVisibility(GONE);
                // The animation JSON is loaded with its images taken from the images_day_reward
                // assets folder, and it loops without end.
                lotteryAnim.setImageAssetsFolder("images_day_reward");
                lotteryAnim.setAnimation("data_day_reward.json");
                lotteryAnim.setRepeatCount(LottieDrawable.INFINITE);
                lotteryAnim.playAnimation();
            }
        }
        tipsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.newGuideFlag == 2) {
                    DialogHelper.showLuckProgressToast(context, question);
                }
            }
        });
        // continuous_win is parsed as an integer and drawn as digits; when it is empty or null,
        // the digits from an earlier bind stay.
        if (!TextUtils.isEmpty(question.getContinuous_win())) {
            setNums(Integer.parseInt(question.getContinuous_win()), consecutiveNumLayout);
        }
    }

    /**
     * Acts only while the lottery entry is visible, swapping the animation for the static icon.
     */
    public void switchToStaticLottery() {
        if (lotteryLayout != null && lotteryLayout.getVisibility() == VISIBLE) {
            lotteryAnim.setVisibility(INVISIBLE);
            lotteryIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the tips, the reward icon, the withdraw icon and the red guide layout; unlike
     * hideQuestionViews, it leaves the question title visible.
     */
    public void hideTips() {
        tipsText.setVisibility(View.GONE);
        redIcon.setVisibility(GONE);
        withdrawIcon.setVisibility(GONE);
        guideRedLayout.setVisibility(GONE);
    }

    public void hideQuestionViews() {
        tipsText.setVisibility(View.GONE);
        redIcon.setVisibility(GONE);
        questionTitleText.setVisibility(GONE);
    }

    public void startRunAnimation() {
        runLottie.playAnimation();
    }

    public void reset() {
    }

    public void release() {
    }

    /**
     * Clears itemLayout and adds one image per decimal digit. For example, 123 gives num/100 = 1,
     * (num/10)%10 = 2 and num%10 = 3. num must be in 0 to 999 for each index to fall inside
     * numberDrawables.
     */
    public void setNums(int num, LinearLayout itemLayout) {
        Logger.debug("MusicHeaderView", ">>setNums num " + num);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The negative left margin pulls each digit after the first 5 pixels toward the previous
        // one; the first digit is added without these params.
        params.leftMargin = -5;
        itemLayout.removeAllViews();
        if (num < 10) {
            ImageView imageBg = new ImageView(getContext());
            imageBg.setBackgroundResource(numberDrawables[num]);
            itemLayout.addView(imageBg);
        } else if (num < 100) {
            ImageView imageBg1 = new ImageView(getContext());
            imageBg1.setBackgroundResource(numberDrawables[num / 10]);

            ImageView imageBg2 = new ImageView(getContext());
            imageBg2.setBackgroundResource(numberDrawables[num % 10]);

            itemLayout.addView(imageBg1);
            itemLayout.addView(imageBg2, params);
        } else {
            ImageView imageBg1 = new ImageView(getContext());
            imageBg1.setBackgroundResource(numberDrawables[num / 100]);

            ImageView imageBg2 = new ImageView(getContext());
            imageBg2.setBackgroundResource(numberDrawables[(num / 10) % 10]);

            ImageView imageBg3 = new ImageView(getContext());
            imageBg3.setBackgroundResource(numberDrawables[num % 10]);

            itemLayout.addView(imageBg1);
            itemLayout.addView(imageBg2, params);
            itemLayout.addView(imageBg3, params);
        }
    }

    /**
     * Shows or hides the progress layout and the red guide layout together.
     */
    public void setProgressHidden(boolean hidden) {
        if (hidden) {
            progressLayout.setVisibility(View.GONE);
            guideRedLayout.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            guideRedLayout.setVisibility(View.VISIBLE);
        }
    }
}

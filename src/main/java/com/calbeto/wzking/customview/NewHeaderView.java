/*
 * Inflates the answer_header_new layout and looks up the level, tips and progress views. It then
 * sizes the wave background and the progress block from the screen width in pixels, so their
 * placement scales with the device rather than following fixed layout values.
 */
package com.calbeto.wzking.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.calbeto.wzking.R;

public class NewHeaderView extends LinearLayout {

    public TextView musicLevelText;
    public TextView totalMusicText;
    /**
     * tips
     */
    public TextView guessTipsText;

    public TextView progressText;
    public TextView progressAllText;

    private ProgressBar progressBar;

    private ImageView redIcon;
    private LottieAnimationView redAnim;


    private Context context;


    public NewHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.answer_header_new, this);
        musicLevelText = view.findViewById(R.id.tv_music_level);
        totalMusicText = view.findViewById(R.id.tv_total_music);
        guessTipsText = view.findViewById(R.id.tv_guess_tips);
        progressBar = view.findViewById(R.id.progress_bar_cg);
        redAnim = view.findViewById(R.id.red_cg_anim);
        progressText = view.findViewById(R.id.tv_progress);
        progressAllText = view.findViewById(R.id.tv_progress_all);
        redIcon = view.findViewById(R.id.red_cg_icon);

        //获取WindowManager实例
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //通过WindowManager来获取DisplayMeanics的实例
        DisplayMetrics outMetrics = new DisplayMetrics();
        //获取屏幕的高和宽
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The width comes from the default display's metrics, in pixels.
        double width = outMetrics.widthPixels;


        //动态改变 波浪背景 和 等级 隐藏 进度高度
        ImageView waveBg = view.findViewById(R.id.hu_bg);
        // The wave is 1.09 times the screen width tall and starts 20 px above mid-width; at a
        // width of 1080 that gives height 1177 and top margin 520.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (width * 1.09));
        layoutParams.topMargin = (int) (width * 0.5) - 20;
        waveBg.setLayoutParams(layoutParams);


        RelativeLayout progressView = view.findViewById(R.id.progress_view);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The progress block starts at half the width, with a tenth of the width on each side; at
        // 1080 that gives top 540 and 108 on the left and right.
        params.topMargin = (int) (width * 0.5);
        params.rightMargin = params.leftMargin = (int) (width * 0.1);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressView.setLayoutParams(params);

    }


}

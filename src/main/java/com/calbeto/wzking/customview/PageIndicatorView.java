/*
 * Shows one dot per page in a centred horizontal row and highlights the current page. Dot size and
 * margins start at 10 dp and are turned into pixels once at construction. setPageCount builds the
 * dots and must run before setSelectedPage, because the dot list stays null until then.
 */
package com.calbeto.wzking.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.dialog.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面指示器View
 */
public class PageIndicatorView extends LinearLayout {

    private Context context = null;
    private int dotWidth = 10;
    private int dotMargin = 10;
    private List<View> dotViews = null;


    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initIndicator(context);
    }

    private void initIndicator(Context context) {
        this.context = context;
        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.HORIZONTAL); // 横向布局

        // Both values are converted from dp to pixels here, so later code uses them as pixels.
        this.dotWidth = DensityUtil.dpToPx(context, this.dotWidth);
        this.dotMargin = DensityUtil.dpToPx(context, this.dotMargin);
    }

    /**
     * 设置该指示器总共的页面点数
     *
     * @param count 总共的页面数
     */
    public void setPageCount(int count) {
        // On a repeat call the old dots are removed from the list and the layout, so the row
        // always holds exactly count dots.
        if (this.dotViews == null) {
            this.dotViews = new ArrayList<View>();
        } else {
            this.dotViews.clear();
            this.removeAllViews();
        }

        // One square params object with equal margins on all four sides is shared by every dot.
        LayoutParams lp = new LayoutParams(dotWidth, dotWidth);
        lp.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);
        for (int i = 0; i < count; i++) {
            View itemView = new View(context);
            itemView.setBackgroundResource(android.R.drawable.presence_invisible);
            this.addView(itemView, lp);

            this.dotViews.add(itemView);
        }

        // 让第一页高亮
        if (dotViews.size() > 0) {
            dotViews.get(0).setBackgroundResource(android.R.drawable.presence_online);
        }
    }

    /**
     * 设置当前高亮的位置
     *
     * @param current 当前高亮的位置
     */
    public void setSelectedPage(int current) {
        // Each dot is reset on every call; a current value outside 0..size-1 leaves all the dots
        // dimmed.
        for (int i = 0; i < dotViews.size(); i++) {
            if (i == current) {
                dotViews.get(i).setBackgroundResource(android.R.drawable.presence_online);
            } else {
                dotViews.get(i).setBackgroundResource(android.R.drawable.presence_invisible);
            }
        }
    }
}

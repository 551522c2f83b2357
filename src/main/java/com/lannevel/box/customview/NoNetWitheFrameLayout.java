/*
 * Builds in code a full-size white overlay holding a message and a bordered refresh button, plus a
 * separate top-start back button. Both stay hidden until set404Visible and setBackVisible show
 * them. Taps go to the refresh and back listeners, and a tap with no listener set does nothing.
 * Sizes are given in dp and turned into pixels by dp().
 */
package com.lannevel.box.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * White no-network overlay: a message with a refresh button, and a back button in the top left
 * corner. Both parts start hidden.
 */
public class NoNetWitheFrameLayout extends FrameLayout {

    public interface RefreshListener {
        void onRefresh();
    }

    public interface BackListener {
        void onBack();
    }

    private LinearLayout netLayout;
    private TextView backView;
    private RefreshListener refreshListener;
    private BackListener backListener;

    public NoNetWitheFrameLayout(Context context) {
        this(context, null);
    }

    public NoNetWitheFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoNetWitheFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        netLayout = new LinearLayout(context);
        netLayout.setOrientation(LinearLayout.VERTICAL);
        netLayout.setGravity(Gravity.CENTER);
        netLayout.setBackgroundColor(Color.WHITE);
        // Keeps touches away from the content underneath while shown.
        netLayout.setClickable(true);

        TextView messageView = new TextView(context);
        messageView.setText("网络连接失败，请检查网络后重试");
        messageView.setTextColor(Color.parseColor("#999999"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        netLayout.addView(messageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView refreshView = new TextView(context);
        refreshView.setText("刷新");
        refreshView.setTextColor(Color.parseColor("#FF8A00"));
        refreshView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        refreshView.setGravity(Gravity.CENTER);
        // Pill-shaped outline: the 18dp corner radius is half the button's 36dp height, and the
        // 1dp stroke uses the same colour as the text.
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setCornerRadius(dp(18));
        border.setStroke(dp(1), Color.parseColor("#FF8A00"));
        refreshView.setBackground(border);
        refreshView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still takes
                // effect.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(dp(120), dp(36));
        refreshParams.topMargin = dp(20);
        netLayout.addView(refreshView, refreshParams);

        addView(netLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        backView = new TextView(context);
        backView.setText("〈");
        backView.setTextColor(Color.parseColor("#333333"));
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        backView.setGravity(Gravity.CENTER);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBack();
                }
            }
        });
        // A 44dp square touch target pinned to the top-start corner, which follows layout
        // direction (top left in left-to-right layouts).
        LayoutParams backParams = new LayoutParams(dp(44), dp(44));
        backParams.gravity = Gravity.TOP | Gravity.START;
        // Added after netLayout, so in the FrameLayout the back button sits above the full-size
        // overlay and still gets taps while both are shown.
        addView(backView, backParams);

        netLayout.setVisibility(GONE);
        backView.setVisibility(GONE);
    }

    /**
     * Only the message-and-refresh overlay is switched here; GONE also drops it from layout, and
     * the back button has its own setter.
     */
    public void set404Visible(boolean visible) {
        netLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBackVisible(boolean visible) {
        backView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setBackListener(BackListener listener) {
        this.backListener = listener;
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, dp(18) is (int)(27 + 0.5) = 27 and dp(1) is
     * (int)(1.5 + 0.5) = 2.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

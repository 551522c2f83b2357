/*
 * Custom View that draws a 3×3 grid itself in onDraw, laying out cells from its measured width.
 * Two Runnables posted on the view drive the spin: stepTask advances the lit ring step and reposts
 * itself with a varying delay, then finishTask fires the callback. The running flag is the shared
 * state that stops stepTask and blocks taps. startLottery and onDetachedFromWindow both remove
 * pending posts, so only one spin chain exists at a time. Callers must call setLuckNum before
 * startLottery, because the target is computed when the spin starts.
 */
package com.calbeto.wzking.lottery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calbeto.wzking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lucky-draw grid: eight prizes around a centre draw button, in row order as LotteryDialog fills
 * them (centre at index 4). A tap on the centre asks the listener to draw; startLottery then runs
 * the light clockwise round the ring (0 1 2 / 7 . 3 / 6 5 4 in ring steps) and stops on ring step
 * luckNum, which is the 0-based position in the server's prize list. The finish callback follows
 * a short pause.
 */
public class LotteryDialogView extends View {

    public interface OnLotteryFinishCallBack {
        void onLotteryFinish();
    }

    public interface OnLuckyClickListener {
        void onLuckyClick(boolean isGuide);
    }

    /**
     * Grid index of each ring step, clockwise from the top-left cell.
     */
    private static final int[] RING = {0, 1, 2, 5, 8, 7, 6, 3};
    /**
     * Grid index skipped by the ring and drawn as the button.
     */
    private static final int CENTER = 4;
    /**
     * Full turns before the final partial one; with eight ring steps, this adds 32 steps to every
     * spin.
     */
    private static final int ROUNDS = 4;
    private static final long FINISH_PAUSE = 800;

    /**
     * Own copy of the cells: setLuckConfs copies entries into it, so later changes to the caller's
     * list do not reach the grid.
     */
    private final List<LotteryInfoEntity> luckConfs = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cellRect = new Rect();
    private final Rect textBounds = new Rect();
    private final Drawable cellBg;
    private final Drawable cellSelected;
    private final Drawable drawButton;
    private final Drawable cashIcon;
    private final Drawable goldIcon;
    private final int gap;
    private final float titleTextSize;
    private final float nameTextSize;
    private final int titleColor;
    private final int nameColor;

    private boolean draw;
    /**
     * Only ever set to true here; nothing in this class clears it.
     */
    private boolean expired;
    private boolean running;
    private int luckNum;
    /**
     * A value of -1 lights no cell. After a spin, step stays at targetSteps, so the winning cell
     * stays lit.
     */
    private int step = -1;
    private int targetSteps;
    private OnLotteryFinishCallBack finishCallBack;
    private OnLuckyClickListener luckyClickListener;

    private final Runnable stepTask = new Runnable() {
        @Override
        public void run() {
            // A post that runs after running was cleared does nothing.
            if (!running) {
                return;
            }
            step++;
            invalidate();
            if (step >= targetSteps) {
                // Cleared before the pause, so the spin counts as over while finishTask is still
                // waiting.
                running = false;
                postDelayed(finishTask, FINISH_PAUSE);
            } else {
                postDelayed(this, stepDelay(step));
            }
        }
    };

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            if (finishCallBack != null) {
                finishCallBack.onLotteryFinish();
            }
        }
    };

    public LotteryDialogView(Context context) {
        this(context, null);
    }

    public LotteryDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellBg = getResources().getDrawable(R.drawable.lottery_box_bg);
        cellSelected = getResources().getDrawable(R.drawable.lucky_box_select);
        // mutate() gives this instance its own state, so setAlpha in drawCenter does not change
        // other drawables loaded from the same resource.
        drawButton = getResources().getDrawable(R.drawable.lucky_box_draw).mutate();
        cashIcon = getResources().getDrawable(R.drawable.lottery_crash);
        goldIcon = getResources().getDrawable(R.drawable.lottery_flash_coin);
        gap = (int) getResources().getDimension(R.dimen.lotteryview_inner_card_blank_5);
        titleTextSize = getResources().getDimension(R.dimen.box_tv_size1);
        nameTextSize = getResources().getDimension(R.dimen.box_tv_size2);
        titleColor = getResources().getColor(R.color.inner_card_box_text1_color);
        nameColor = getResources().getColor(R.color.inner_card_box_text2_color);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Nine cells in row order; the centre entry is a placeholder.
     */
    public void setLuckConfs(List<LotteryInfoEntity> confs) {
        // A null list leaves the grid empty; only the cell backgrounds are drawn.
        luckConfs.clear();
        if (confs != null) {
            luckConfs.addAll(confs);
        }
        invalidate();
    }

    /**
     * While true the centre ignores taps (a draw is running or over).
     */
    public void setDraw(boolean draw) {
        this.draw = draw;
        invalidate();
    }

    public boolean isDraw() {
        return draw;
    }

    public void setLuckNum(int luckNum) {
        this.luckNum = luckNum;
    }

    public int getLuckNum() {
        return luckNum;
    }

    public void setOnLotteryFinishCallBack(OnLotteryFinishCallBack callBack) {
        this.finishCallBack = callBack;
    }

    public void setOnLuckyClickListener(OnLuckyClickListener listener) {
        this.luckyClickListener = listener;
    }

    /**
     * Runs ROUNDS full turns and stops on ring step luckNum.
     */
    public void startLottery() {
        removeCallbacks(stepTask);
        removeCallbacks(finishTask);
        // Wraps any int into 0..7. For example, luckNum -1 gives ((-1 % 8) + 8) % 8 = 7, and
        // luckNum 10 gives 2.
        int target = ((luckNum % RING.length) + RING.length) % RING.length;
        // For luckNum 3: targetSteps = 4 * 8 + 3 = 35, and the light ends on RING[35 % 8] =
        // RING[3] = grid cell 5, the right-middle cell.
        targetSteps = ROUNDS * RING.length + target;
        // Step 0 lights RING[0], the top-left cell, straight away.
        step = 0;
        running = true;
        invalidate();
        postDelayed(stepTask, stepDelay(0));
    }

    /**
     * Time is up: the centre shows the draw as closed and takes no more taps.
     */
    public void onCountDownFinish() {
        expired = true;
        invalidate();
    }

    /**
     * Slow start, fast middle, slowing down over the last ring.
     */
    private long stepDelay(int current) {
        // With targetSteps 35, the delays run 200, 150 and 100 ms for the first three steps, then
        // 50 ms. From step 27 (8 left), they grow: 80, 120, and so on up to 360 ms for step 34.
        int left = targetSteps - current;
        if (current < 3) {
            return 200 - current * 50;
        }
        if (left <= RING.length) {
            return 80 + (RING.length - left) * 40;
        }
        return 50;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Side is 85% of the shorter screen side, capped by the width spec; the height spec is
        // ignored, so the view is always square. A 1080×1920 screen gives 918.
        int screen = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int size = (int) (screen * 0.85f);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(widthMeasureSpec));
        }
        setMeasuredDimension(size, size);
    }

    private void cellBounds(int index, Rect out) {
        // Cells are sized from the width alone, which matches the height only because onMeasure
        // makes the view square. Width 918 with gap 15 gives (918 - 30) / 3 = 296, and integer
        // division leaves any remainder pixels at the right and bottom edges.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int cell = (width - 2 * gap) / 3;
        int left = getPaddingLeft() + (index % 3) * (cell + gap);
        int top = getPaddingTop() + (index / 3) * (cell + gap);
        out.set(left, top, left + cell, top + cell);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Maps the step count back to a grid index, so steps past one turn wrap around the ring.
        int lit = step >= 0 ? RING[step % RING.length] : -1;
        for (int i = 0; i < 9; i++) {
            cellBounds(i, cellRect);
            if (i == CENTER) {
                drawCenter(canvas);
                continue;
            }
            Drawable bg = i == lit ? cellSelected : cellBg;
            bg.setBounds(cellRect);
            bg.draw(canvas);
            // Skips cells beyond a short list and null entries, which get only a background.
            if (i < luckConfs.size() && luckConfs.get(i) != null) {
                drawPrize(canvas, luckConfs.get(i));
            }
        }
    }

    private void drawCenter(Canvas canvas) {
        // The button art carries its own word; once time is up a plain cell reads "已结束".
        Drawable centre = expired ? cellBg : drawButton;
        centre.setBounds(cellRect);
        // Dimmed while it takes no taps.
        drawButton.setAlpha(draw ? 160 : 255);
        centre.draw(canvas);
        if (expired) {
            textPaint.setTextSize(titleTextSize);
            textPaint.setFakeBoldText(true);
            textPaint.setColor(titleColor);
            drawCentered(canvas, "已结束", cellRect.exactCenterY());
        }
    }

    private void drawPrize(Canvas canvas, LotteryInfoEntity info) {
        int cell = cellRect.width();
        Drawable icon = null;
        // Types other than cash or gold draw no icon, and the first line then sits at the cell's
        // vertical centre.
        if ("cash".equalsIgnoreCase(info.getType())) {
            icon = cashIcon;
        } else if ("gold".equalsIgnoreCase(info.getType())) {
            icon = goldIcon;
        }
        if (icon != null) {
            int iconSize = cell * 2 / 5;
            int left = cellRect.centerX() - iconSize / 2;
            int top = cellRect.top + cell / 10;
            icon.setBounds(left, top, left + iconSize, top + iconSize);
            icon.draw(canvas);
        }
        // With an icon, the text sits below it at 68% of the cell's height.
        float msg1Y = icon != null ? cellRect.top + cell * 0.68f : cellRect.exactCenterY();
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(titleTextSize);
        textPaint.setColor(titleColor);
        drawCentered(canvas, info.getMsg1(), msg1Y);
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(nameTextSize);
        textPaint.setColor(nameColor);
        // The second line sits one title line height plus 20% below the first.
        drawCentered(canvas, info.getMsg2(), msg1Y + titleTextSize * 1.2f);
    }

    private void drawCentered(Canvas canvas, String text, float centerY) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Adds half the text's bounds height to the wanted centre to get the baseline, so the
        // glyphs sit roughly centred on centerY.
        canvas.drawText(text, cellRect.exactCenterX(), centerY + textBounds.height() / 2f, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is checked, so a press that starts elsewhere and lifts inside the
        // centre still counts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            cellBounds(CENTER, cellRect);
            if (cellRect.contains((int) event.getX(), (int) event.getY())
                    && !draw && !expired && !running && luckyClickListener != null) {
                luckyClickListener.onLuckyClick(false);
            }
        }
        // Returning true for every event keeps the view receiving the gesture up to ACTION_UP.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears running as well as removing posts, so a step already running exits at its check.
        running = false;
        removeCallbacks(stepTask);
        removeCallbacks(finishTask);
    }
}

/*
 * Draws a scrollbar-like track and thumb that mirror a horizontal RecyclerView. attachRecyclerView
 * subscribes to the list's scroll and layout changes. Each change runs update, which turns the
 * list's range, extent and offset into the thumb's width share and position share and then
 * requests a redraw. onDraw paints both as rounded bars inside the padding.
 */
package com.calbeto.wzking.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calbeto.wzking.R;

/**
 * Horizontal scroll indicator for a horizontal list: a rounded track with a thumb whose width and
 * position follow the list's visible share and scroll offset. Hidden while the list fits on screen.
 */
public class HIndicators extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private RecyclerView recyclerView;
    /**
     * ratio is the visible share of the content, from 0 to 1, and progress is how far the list has
     * scrolled through its scrollable span, also from 0 to 1.
     */
    private float ratio = 1f;
    private float progress = 0f;

    public HIndicators(Context context) {
        this(context, null);
    }

    public HIndicators(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(getResources().getColor(R.color.view_indicator_track));
        thumbPaint.setColor(getResources().getColor(R.color.view_indicator_thumb));
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                update();
            }
        });
        // Data changes alter the range without a scroll event.
        recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                update();
            }
        });
        update();
    }

    private void update() {
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeHorizontalScrollRange();
        int extent = recyclerView.computeHorizontalScrollExtent();
        int offset = recyclerView.computeHorizontalScrollOffset();
        // With nothing to scroll, INVISIBLE hides the indicator but keeps its space in the layout.
        if (range <= 0 || extent >= range) {
            ratio = 1f;
            progress = 0f;
            setVisibility(INVISIBLE);
        } else {
            // With range 3000, extent 1000 and offset 1000, ratio is 1/3 and progress is 1000 /
            // 2000 = 0.5.
            ratio = (float) extent / range;
            progress = (float) offset / (range - extent);
            setVisibility(VISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2f;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // The thumb is never narrower than it is tall, so it stays a pill shape; a 300 px track at
        // ratio 1/3 gives a 100 px thumb, and progress 0.5 puts its left edge 100 px from the
        // track start. Progress is clamped in case the offset overshoots the range.
        float thumbWidth = Math.max(height, width * ratio);
        float thumbLeft = left + (width - thumbWidth) * Math.min(1f, Math.max(0f, progress));
        rect.set(thumbLeft, top, thumbLeft + thumbWidth, top + height);
        canvas.drawRoundRect(rect, radius, radius, thumbPaint);
    }
}

/*
 * Custom View that draws everything in onDraw from values pushed in by setTime and setRedPackImg,
 * each of which invalidates the view. Progress is the fraction of totalTime already elapsed, so
 * the caller must pass both values on each tick. The view has no timer of its own.
 */
package com.calbeto.wzking.tinyredpacket;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.dialog.DensityUtil;

import com.calbeto.wzking.R;

import java.util.Locale;

/**
 * One small red pack in the popup grid: its image inside a ring that fills up while the pack
 * waits, with the time left (mm:ss) under it. Once need_time reaches 0 the ring and time go.
 */
public class TinyRedPackItemView extends View {

    private final Paint ringBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private Drawable image;
    private long needTime;
    private long totalTime;

    public TinyRedPackItemView(Context context) {
        this(context, null);
    }

    public TinyRedPackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One stroke width shared by both ring paints, also used to pull the radius inward.
        float stroke = DensityUtil.dpToPx(context, 3);
        ringBgPaint.setStyle(Paint.Style.STROKE);
        ringBgPaint.setStrokeWidth(stroke);
        ringBgPaint.setColor(getResources().getColor(R.color.view_red_pack_ring_bg));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        // Only the progress arc has round ends; the background ring is a full circle.
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(getResources().getColor(R.color.view_red_pack_ring));
        textPaint.setColor(getResources().getColor(R.color.view_red_pack_time));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * @param needTime  seconds left before the pack opens
     * @param totalTime the pack's whole wait in seconds
     */
    public void setTime(long needTime, long totalTime) {
        this.needTime = needTime;
        this.totalTime = totalTime;
        invalidate();
    }

    public void setRedPackImg(int resId) {
        image = getResources().getDrawable(resId);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 56dp is used when the parent leaves the size open. Under an AT_MOST spec, resolveSize
        // takes the smaller of the two; under EXACTLY, it takes the spec.
        int fallback = DensityUtil.dpToPx(getContext(), 56);
        int width = resolveSize(fallback, widthMeasureSpec);
        int height = resolveSize(fallback, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The shorter side of the padded box, so the ring always fits; an empty box draws nothing.
        int size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float stroke = ringPaint.getStrokeWidth();
        // For a 168px box with a 9px stroke, the radius is 84 - 9 = 75.
        float radius = size / 2f - stroke;
        boolean waiting = needTime > 0;

        if (image != null) {
            // The image sits inside the ring, keeping its aspect ratio.
            float box = waiting ? radius * 1.3f : size;
            // Drawables without an intrinsic size report -1, and 1 stands in so the scale below
            // never divides by zero.
            int w = image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : 1;
            int h = image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight() : 1;
            // A 200×100 image in a 97.5px box scales by 0.4875 to 97×48.
            float scale = Math.min(box / w, box / h);
            int dw = (int) (w * scale);
            int dh = (int) (h * scale);
            image.setBounds((int) (cx - dw / 2f), (int) (cy - dh / 2f), (int) (cx + dw / 2f), (int) (cy + dh / 2f));
            image.draw(canvas);
        }

        if (waiting) {
            ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawOval(ringRect, ringBgPaint);
            // With totalTime 60 and needTime 15, done is 0.75, so the arc sweeps 270°, starting
            // from 12 o'clock because of the -90. A totalTime of 0 draws an empty ring, and the
            // clamp keeps needTime above totalTime from going negative.
            float done = totalTime > 0 ? Math.max(0f, Math.min(1f, (totalTime - needTime) / (float) totalTime)) : 0f;
            canvas.drawArc(ringRect, -90, 360 * done, false, ringPaint);
            textPaint.setTextSize(size * 0.2f);
            // 125 seconds shows as 02:05. Past 99 minutes, the minutes field just widens.
            String text = String.format(Locale.US, "%02d:%02d", needTime / 60, needTime % 60);
            // The baseline sits above the ring's bottom inner edge, lifted by the descent, so the
            // time stays inside the ring.
            canvas.drawText(text, cx, cy + radius - stroke - textPaint.descent(), textPaint);
        }
    }
}

/*
 * Keeps an ARGB bitmap the size of the view as its mask, filled with grey and an optional
 * stretched watermark, and draws it over whatever lies beneath. Touch strokes are drawn into that
 * bitmap with a CLEAR transfer mode, and on each lift checkProgress counts the fully transparent
 * pixels. The bitmap is rebuilt on every size change, which also resets progress; release frees
 * it, and nothing is drawn again until the next size change.
 */
package com.calbeto.wzking.home.joy.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Scratch-off layer drawn over the content below it. Touch strokes clear the layer's offscreen
 * bitmap; once the cleared share of its pixels reaches the max percent, the listener hears
 * onCompleted and the layer clears itself completely.
 */
public class ScratchView extends View {

    /**
     * Opaque light grey with alpha 255, so no pixel counts as cleared until a stroke erases it.
     */
    private static final int DEFAULT_MASK_COLOR = 0xFFCCCCCC;
    /**
     * Stroke width in pixels, not dp, so the brush is physically smaller on dense screens unless
     * setEraserSize gets a scaled value.
     */
    private static final int DEFAULT_ERASER_SIZE = 60;
    /**
     * Share of cleared pixels needed to finish; setMaxPercent can change it only within 1 to 100.
     */
    private static final int DEFAULT_MAX_PERCENT = 70;

    private final Paint maskPaint = new Paint();
    private final Paint eraserPaint = new Paint();
    private final Path erasePath = new Path();
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Drawable watermark;
    private float lastX;
    private float lastY;
    private int maxPercent = DEFAULT_MAX_PERCENT;
    private int percent = 0;
    /**
     * Once true, touches are ignored and checkProgress returns early, so onCompleted fires at most
     * once per mask; resetMask sets it back to false.
     */
    private boolean completed = false;
    private EraseStatusListener eraseStatusListener;

    public interface EraseStatusListener {
        /** Cleared share of the layer in percent (0-100), after each stroke. */
        void onProgress(int percent);

        void onCompleted(View view);
    }

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR makes every touched pixel fully transparent, which is exactly what checkProgress
        // counts as cleared.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setStrokeWidth(DEFAULT_ERASER_SIZE);
    }

    public void setEraserSize(float eraserSize) {
        eraserPaint.setStrokeWidth(eraserSize);
    }

    /** Cleared percentage (1-100) at which the layer counts as scratched off. */
    public void setMaxPercent(int max) {
        // For example, 0 or 150 is ignored and the previous value kept.
        if (max > 100 || max <= 0) {
            return;
        }
        this.maxPercent = max;
    }

    /** Drawable resource stretched over the layer; 0 keeps the plain mask colour. */
    public void setWatermark(int resId) {
        watermark = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        // Repaints at once if the bitmap exists, which also resets progress and completion;
        // otherwise onSizeChanged paints the watermark when the size is first known.
        if (maskCanvas != null) {
            resetMask();
        }
    }

    public void setEraseStatusListener(EraseStatusListener listener) {
        this.eraseStatusListener = listener;
    }

    /** Frees the offscreen bitmap; the view draws nothing afterwards. */
    public void release() {
        // The isRecycled check keeps a second call from recycling the bitmap twice.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        maskBitmap = null;
        maskCanvas = null;
    }

    /**
     * The layer takes the size its parent gives it exactly and asks for no room of its own, so a
     * match_parent layer over a wrap_content card covers the card instead of filling the screen.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an AT_MOST spec the result is the suggested minimum, for example 0 with no
        // background or minimum size, so wrap_content alone leaves the layer with no size.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips zero sizes because Bitmap.createBitmap throws for a width or height of 0.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The old bitmap is freed first and the new mask starts full, so a resize discards any
        // scratching already done.
        release();
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        resetMask();
    }

    private void resetMask() {
        // eraseColor overwrites every pixel, including ones already cleared.
        maskBitmap.eraseColor(DEFAULT_MASK_COLOR);
        if (watermark != null) {
            watermark.setBounds(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            watermark.draw(maskCanvas);
        }
        percent = 0;
        completed = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            // Drawn at the origin without scaling; the bitmap always matches the current size
            // because onSizeChanged rebuilds it.
            canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means no more events of that gesture come here, so after
        // completion touches are left to other views.
        if (maskCanvas == null || completed) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the gesture in mid-stroke; released again
                // on UP or CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                erasePath.reset();
                erasePath.moveTo(x, y);
                // a tap alone clears a dot
                erasePath.lineTo(x + 0.1f, y + 0.1f);
                maskCanvas.drawPath(erasePath, eraserPaint);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move curves through the previous point to the midpoint of the previous and
                // current points to smooth the stroke. For example, last (10,10) and now (30,20)
                // end the segment at (20,15). The whole path is drawn again each time, and CLEAR
                // makes the overdraw harmless.
                erasePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                maskCanvas.drawPath(erasePath, eraserPaint);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the stroke at the lift point. Progress is measured only here, not on every
                // move, because counting walks every pixel.
                erasePath.lineTo(x, y);
                maskCanvas.drawPath(erasePath, eraserPaint);
                erasePath.reset();
                getParent().requestDisallowInterceptTouchEvent(false);
                checkProgress();
                break;
            // Other actions, such as a second pointer going down, neither draw nor invalidate but
            // still consume the event.
            default:
                return true;
        }
        invalidate();
        return true;
    }

    private void checkProgress() {
        if (maskBitmap == null || completed) {
            return;
        }
        int width = maskBitmap.getWidth();
        int height = maskBitmap.getHeight();
        // One int per pixel: a 1080x600 mask needs 648000 ints, about 2.6 MB, allocated on every
        // lift.
        int[] pixels = new int[width * height];
        maskBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int cleared = 0;
        for (int pixel : pixels) {
            // Only fully transparent pixels count; the antialiased edge of a stroke, with partial
            // alpha, does not.
            if (Color.alpha(pixel) == 0) {
                cleared++;
            }
        }
        // Long arithmetic keeps cleared times 100 from overflowing an int, and the result rounds
        // down: 4535 cleared of 6480 pixels gives 69, just short of the default 70.
        percent = (int) (cleared * 100L / pixels.length);
        if (eraseStatusListener != null) {
            eraseStatusListener.onProgress(percent);
        }
        if (percent >= maxPercent) {
            // Latches completion and clears the rest of the mask, so onProgress is reported once
            // more before onCompleted and never after it.
            completed = true;
            maskBitmap.eraseColor(Color.TRANSPARENT);
            invalidate();
            if (eraseStatusListener != null) {
                eraseStatusListener.onCompleted(this);
            }
        }
    }
}

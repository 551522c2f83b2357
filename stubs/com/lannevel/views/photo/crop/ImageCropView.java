// Stand-in for the photo-crop library's ImageCropView (not served): shows the image at a path and
// a square crop frame the user can move (drag inside) and resize (drag a corner).
package com.lannevel.views.photo.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;

public class ImageCropView extends View {

    private static final int MAX_DECODE_SIDE = 2048;
    private static final int NONE = 0, MOVE = 1, TOP_LEFT = 2, TOP_RIGHT = 3, BOTTOM_LEFT = 4, BOTTOM_RIGHT = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();

    /** Image bounds and crop frame, in view coordinates; guarded by this. */
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private volatile boolean busy;
    private int loadGeneration;

    private int dragMode = NONE;
    private float lastX, lastY;
    private final float touchSlop;
    private final float minFrame;

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minFrame = 48 * density;
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    /**
     * Loads the image at path off the main thread, showing progress meanwhile. Throws
     * IllegalArgumentException when the file cannot be read.
     */
    public void setImagePath(final String path, final ProgressBar progress) {
        if (path == null || !new File(path).canRead()) {
            throw new IllegalArgumentException("cannot read image: " + path);
        }
        final int generation;
        synchronized (this) {
            generation = ++loadGeneration;
        }
        busy = true;
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decode(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ImageCropView.this) {
                            if (generation != loadGeneration) {
                                return;
                            }
                            bitmap = decoded;
                            layoutImage();
                        }
                        busy = false;
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        invalidate();
                    }
                });
            }
        }, "ImageCropView-decode").start();
    }

    /** True while an image is loading. */
    public boolean isBusy() {
        return busy;
    }

    /** The part of the image under the crop frame, or null when no image is shown. May run off the main thread. */
    public synchronized Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) {
            return null;
        }
        float scale = imageRect.width() / bitmap.getWidth();
        int x = clamp(Math.round((frame.left - imageRect.left) / scale), 0, bitmap.getWidth() - 1);
        int y = clamp(Math.round((frame.top - imageRect.top) / scale), 0, bitmap.getHeight() - 1);
        int w = clamp(Math.round(frame.width() / scale), 1, bitmap.getWidth() - x);
        int h = clamp(Math.round(frame.height() / scale), 1, bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    private static Bitmap decode(String path) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int sample = 1;
            while (bounds.outWidth / sample > MAX_DECODE_SIDE || bounds.outHeight / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap decoded = BitmapFactory.decodeFile(path, opts);
            if (decoded == null) {
                return null;
            }
            int degrees = exifRotation(path);
            if (degrees != 0) {
                Matrix m = new Matrix();
                m.postRotate(degrees);
                Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), m, true);
                if (rotated != decoded) {
                    decoded.recycle();
                }
                return rotated;
            }
            return decoded;
        } catch (Throwable t) {
            return null;
        }
    }

    private static int exifRotation(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (o == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (o == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (o == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /** Fits the image into the view and puts a centred square frame on it. Caller holds the lock. */
    private void layoutImage() {
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || vw <= 0 || vh <= 0) {
            imageRect.setEmpty();
            frame.setEmpty();
            return;
        }
        float scale = Math.min((float) vw / bitmap.getWidth(), (float) vh / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (vw - w) / 2f;
        float top = getPaddingTop() + (vh - h) / 2f;
        imageRect.set(left, top, left + w, top + h);
        float side = Math.min(w, h) * 0.8f;
        frame.set(imageRect.centerX() - side / 2f, imageRect.centerY() - side / 2f,
                imageRect.centerX() + side / 2f, imageRect.centerY() + side / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (this) {
            layoutImage();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this) {
            if (bitmap == null || imageRect.isEmpty()) {
                return;
            }
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
            maskPath.reset();
            maskPath.setFillType(Path.FillType.EVEN_ODD);
            maskPath.addRect(imageRect, Path.Direction.CW);
            maskPath.addRect(frame, Path.Direction.CW);
            canvas.drawPath(maskPath, maskPaint);
            canvas.drawRect(frame, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (busy) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        synchronized (this) {
            if (bitmap == null || frame.isEmpty()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragMode = hitTest(x, y);
                    lastX = x;
                    lastY = y;
                    if (dragMode != NONE && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return dragMode != NONE;
                case MotionEvent.ACTION_MOVE:
                    if (dragMode == MOVE) {
                        moveFrame(x - lastX, y - lastY);
                    } else if (dragMode != NONE) {
                        resizeFrame(x, y);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean handled = dragMode != NONE;
                    dragMode = NONE;
                    if (handled && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                    return handled;
                default:
                    return dragMode != NONE;
            }
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private int hitTest(float x, float y) {
        boolean left = Math.abs(x - frame.left) <= touchSlop;
        boolean right = Math.abs(x - frame.right) <= touchSlop;
        boolean top = Math.abs(y - frame.top) <= touchSlop;
        boolean bottom = Math.abs(y - frame.bottom) <= touchSlop;
        if (left && top) {
            return TOP_LEFT;
        } else if (right && top) {
            return TOP_RIGHT;
        } else if (left && bottom) {
            return BOTTOM_LEFT;
        } else if (right && bottom) {
            return BOTTOM_RIGHT;
        }
        return frame.contains(x, y) ? MOVE : NONE;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(imageRect.left - frame.left, Math.min(dx, imageRect.right - frame.right));
        dy = Math.max(imageRect.top - frame.top, Math.min(dy, imageRect.bottom - frame.bottom));
        frame.offset(dx, dy);
    }

    /** Moves the dragged corner to (x, y), keeping the frame square and inside the image. */
    private void resizeFrame(float x, float y) {
        float anchorX = (dragMode == TOP_LEFT || dragMode == BOTTOM_LEFT) ? frame.right : frame.left;
        float anchorY = (dragMode == TOP_LEFT || dragMode == TOP_RIGHT) ? frame.bottom : frame.top;
        float dirX = (dragMode == TOP_LEFT || dragMode == BOTTOM_LEFT) ? -1 : 1;
        float dirY = (dragMode == TOP_LEFT || dragMode == TOP_RIGHT) ? -1 : 1;
        float side = Math.max(Math.abs(x - anchorX), Math.abs(y - anchorY));
        float maxX = dirX > 0 ? imageRect.right - anchorX : anchorX - imageRect.left;
        float maxY = dirY > 0 ? imageRect.bottom - anchorY : anchorY - imageRect.top;
        side = Math.min(side, Math.min(maxX, maxY));
        side = Math.max(side, Math.min(minFrame, Math.min(maxX, maxY)));
        float cornerX = anchorX + dirX * side;
        float cornerY = anchorY + dirY * side;
        frame.set(Math.min(anchorX, cornerX), Math.min(anchorY, cornerY),
                Math.max(anchorX, cornerX), Math.max(anchorY, cornerY));
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}

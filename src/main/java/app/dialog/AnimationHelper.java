package app.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.HashMap;
import java.util.Map;

/**
 * Endless view animations kept under a key, so the code that starts one can stop it later by the
 * same key (e.g. when a recycled row is bound to another item).
 */
public class AnimationHelper {

    private static final Map<String, Animator> RUNNING = new HashMap<>();

    /**
     * Pulses the view between fromScale and toScale while it tilts up to rotationDegrees either
     * way, one cycle per durationMs, until cancelled. A running animation under the key is
     * replaced.
     */
    public static void startScaleAnimation(View view, String key, float fromScale, float toScale, float rotationDegrees, long durationMs) {
        cancelAnimation(key);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, fromScale, toScale, fromScale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, fromScale, toScale, fromScale),
                PropertyValuesHolder.ofFloat(View.ROTATION, 0f, rotationDegrees, 0f, -rotationDegrees, 0f));
        animator.setDuration(durationMs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        RUNNING.put(key, animator);
        animator.start();
    }

    /** Stops the animation under the key and puts its view back to normal size and angle. */
    public static void cancelAnimation(String key) {
        Animator animator = RUNNING.remove(key);
        if (animator == null) {
            return;
        }
        animator.cancel();
        Object target = ((ObjectAnimator) animator).getTarget();
        if (target instanceof View) {
            View view = (View) target;
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setRotation(0f);
        }
    }
}

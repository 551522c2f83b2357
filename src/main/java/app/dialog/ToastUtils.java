/*
 * showToast ignores a null context, maps every duration to one of the two toast lengths, and shows
 * the toast at once on the main thread or posts it there from any other thread.
 */
package app.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows toasts on the main thread with the application context. An empty message shows nothing.
 */
public class ToastUtils {

    /**
     * Main-looper handler that moves toasts off background threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, CharSequence msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, final CharSequence msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Falls back to the given context when it returns no application context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Toast takes only its two constants, so any other value, e.g. 5000, becomes LENGTH_SHORT.
        final int length = duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, length).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, length).show();
                }
            });
        }
    }
}

package app.dialog;

import android.os.SystemClock;

/**
 * Tells a repeated tap from a new one: true means the click came inside the window after the
 * previous one and should be ignored.
 */
public class ClickThrottle {

    private static final long WINDOW_MS = 800;

    private static long lastClickTime;
    private static long lastIdClickTime;
    private static int lastId;

    /** Any click inside the window after the previous accepted click is a repeat. */
    public static synchronized boolean checkDuplicate() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < WINDOW_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** A click on the same view id inside the window after its accepted click is a repeat. */
    public static synchronized boolean checkDuplicate(int viewId) {
        long now = SystemClock.elapsedRealtime();
        if (viewId == lastId && lastIdClickTime != 0 && now - lastIdClickTime < WINDOW_MS) {
            return true;
        }
        lastId = viewId;
        lastIdClickTime = now;
        return false;
    }
}

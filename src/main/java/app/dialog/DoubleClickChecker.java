package app.dialog;

import android.os.SystemClock;

/**
 * True for a second tap that follows the previous accepted one within the window.
 */
public class DoubleClickChecker {

    private static final long WINDOW_MS = 1000;

    private static long lastClickTime;

    public static synchronized boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < WINDOW_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}

/*
 * Thin wrappers over android.util.Log that use the fixed default tag whenever the given tag is
 * null or empty.
 */
package app.dialog;

import android.util.Log;

/**
 * Debug and error logging through android.util.Log. A null message is logged as "null".
 */
public class Logger {

    private static final String DEFAULT_TAG = "wzking";

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void error(String tag, Throwable t) {
        // With a null Throwable the message is "null" and Log.e gets a null throwable, so no stack
        // trace is printed.
        Log.e(tag(tag), String.valueOf(t == null ? null : t.getMessage()), t);
    }

    public static void error(Throwable t) {
        error(DEFAULT_TAG, t);
    }

    private static String tag(String tag) {
        return tag == null || tag.length() == 0 ? DEFAULT_TAG : tag;
    }
}

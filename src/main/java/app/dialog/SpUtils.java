/*
 * Static wrappers over SharedPreferences that open the file again through the application context
 * on each call. Reads return the caller's default when the key is absent, and writes use apply, so
 * they return before the data reaches disk.
 */
package app.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannevel.box.BaseApplication;

/**
 * Values kept per named preferences file: the first argument names the file, the second the key.
 */
public class SpUtils {

    private static SharedPreferences prefs(String file) {
        // Depends on BaseApplication.getContext() being set; each file is private to the app.
        return BaseApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(String file, String key, String def) {
        return prefs(file).getString(key, def);
    }

    public static void putString(String file, String key, String value) {
        // apply updates the in-memory values at once, so a get right after a put already sees the
        // new value.
        prefs(file).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String file, String key, boolean def) {
        return prefs(file).getBoolean(key, def);
    }

    public static void putBoolean(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String file, String key, int def) {
        return prefs(file).getInt(key, def);
    }

    public static void putInt(String file, String key, int value) {
        prefs(file).edit().putInt(key, value).apply();
    }

    public static void remove(String file, String key) {
        prefs(file).edit().remove(key).apply();
    }
}

// Stand-in for the ad SDK's preference helper (the SDK is not served), on real SharedPreferences.
package com.lannevel.adx.sdk.tracker.report.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

    private static final String PREFS_NAME = "adx_sdk_prefs";
    private static volatile SharedPreferencesHelper instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private SharedPreferencesHelper(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** One helper per application context. */
    public static SharedPreferencesHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        synchronized (SharedPreferencesHelper.class) {
            if (instance == null || instance.appContext != app) {
                instance = new SharedPreferencesHelper(app);
            }
            return instance;
        }
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}

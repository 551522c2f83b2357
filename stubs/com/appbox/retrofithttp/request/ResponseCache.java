// Part of the stand-in for the appbox HTTP wrapper (the library is not served): response bodies
// stored per cache key in SharedPreferences.
package com.appbox.retrofithttp.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.appbox.baseutils.GlobalConfig;

class ResponseCache {

    private static final String PREFS_NAME = "retrofithttp_cache";

    static String get(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    static void put(String key, String body) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, body).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = GlobalConfig.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

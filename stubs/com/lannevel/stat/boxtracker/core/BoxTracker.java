// Stand-in for the BoxTracker analytics SDK (not served): it logs what it is given. The method
// names are the SDK's own.
package com.lannevel.stat.boxtracker.core;

import android.util.Log;

import java.util.Map;

public class BoxTracker {

    private static final String TAG = "BoxTracker";

    /** Page entry event. */
    public static void a(String pageName, Map<String, String> params) {
        Log.d(TAG, "entry_page " + pageName + " " + params);
    }

    /** Page leave event. */
    public static void a(Map<String, String> params) {
        Log.d(TAG, "leave_page " + params);
    }

    /** Named event. */
    public static void b(String eventName, Map<String, String> params) {
        Log.d(TAG, "event " + eventName + " " + params);
    }
}

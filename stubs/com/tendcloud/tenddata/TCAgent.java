// Stand-in for TalkingData's TCAgent analytics (not served): it logs what it is given.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {

    private static final String TAG = "TCAgent";

    /** When true, every call is logged. */
    public static boolean LOG_ON = true;

    public static void init(Context context, String appKey, String channel) {
        log("init appKey=" + appKey + " channel=" + channel);
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        log("setReportUncaughtExceptions " + enabled);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
        log("onEvent " + eventId + " label=" + label + " " + params);
    }

    private static void log(String msg) {
        if (LOG_ON) {
            Log.d(TAG, msg);
        }
    }
}

// Stand-in for the ad SDK's AdxHelper (the SDK is not served): it logs config loads and loads no
// ad config.
package com.lannevel.adx.sdk.ad;

import android.util.Log;

public class AdxHelper {

    public interface AdConfigCallback {
        void onConfigLoaded(boolean loaded);
    }

    private static volatile int configLoadCount;

    /** Logs the request; there is no ad server, so a callback hears that nothing was loaded. */
    public static void loadAdConfig(AdConfigCallback callback) {
        configLoadCount++;
        Log.d("AdxHelper", "loadAdConfig #" + configLoadCount);
        if (callback != null) {
            callback.onConfigLoaded(false);
        }
    }

    /** How many times loadAdConfig was called. */
    public static int getConfigLoadCount() {
        return configLoadCount;
    }
}

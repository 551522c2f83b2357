// Stand-in for the ad SDK's AdTool (the SDK is not served): it records what it is given and shows
// no ads; a rewarded video grants nothing unless a test sets a result.
package com.lannevel.adx.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appbox.baseutils.GlobalConfig;

public class AdTool {

    private static final String TAG = "AdTool";
    private static final AdTool INSTANCE = new AdTool();

    private final AdxManager adxManager = new AdxManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Context context;
    private volatile Boolean testRewardResult;

    private AdTool() {
    }

    public static AdTool getAdTool() {
        return INSTANCE;
    }

    public void init(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        Log.d(TAG, "init");
    }

    public AdxManager getAdxManager() {
        return adxManager;
    }

    /** The context given to init, else the one GlobalConfig was initialised with. */
    public Context getContext() {
        Context c = context;
        return c != null ? c : GlobalConfig.getInstance().getContext();
    }

    /** Logs the preload; there is no ad server. */
    public void preload(Context context, String placementId) {
        Log.d(TAG, "preload " + placementId);
    }

    /**
     * Without a test result: onAdError. With one (setTestRewardResult): onAdShow, onReward(result),
     * onAdClose. Callbacks run on the main thread.
     */
    public void showRewardVideo(Activity activity, final String placementId, final RewardVideoListener listener) {
        Log.d(TAG, "showRewardVideo " + placementId);
        final Boolean result = testRewardResult;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (result == null) {
                    listener.onAdError("no ad available");
                    return;
                }
                listener.onAdShow();
                listener.onReward(result);
                listener.onAdClose();
            }
        });
    }

    /** For tests: the reward a shown video grants (true/false), or null for "no ad". */
    public void setTestRewardResult(Boolean rewarded) {
        this.testRewardResult = rewarded;
    }
}

package app.dialog;

import android.app.Activity;
import android.content.Context;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.RewardVideoListener;
import com.lannevel.box.BaseApplication;

/**
 * Sets up the ad SDK and plays rewarded videos. A video answers through AdVideoCallback: start,
 * show, then on close the result (whether the reward was earned) and the close itself; or an
 * error when no video could be shown.
 */
public class AdInitManager {

    private static final String TAG = "AdInitManager";
    private static final String REWARD_VIDEO_PLACEMENT = "reward_video";
    private static final AdInitManager INSTANCE = new AdInitManager();

    private volatile boolean initialized;

    private AdInitManager() {
    }

    public static AdInitManager getInstance() {
        return INSTANCE;
    }

    /** The rewarded-video placement every caller plays from. */
    public static String getPlacement() {
        return REWARD_VIDEO_PLACEMENT;
    }

    public interface AdVideoCallback {
        default void onVideoStart(String placementId) {
        }

        void onVideoResult(String placementId, boolean isRewarded);

        void onVideoClose(String placementId);

        void onVideoShow(String placementId);

        default void onVideoError(String message) {
        }
    }

    public void init() {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return;
        }
        AdTool.getAdTool().init(context);
        AdTool.getAdTool().preload(context, REWARD_VIDEO_PLACEMENT);
        initialized = true;
        Logger.debug(TAG, "init");
    }

    /**
     * Plays over activity, or over the activity in front when it is null. The reward counts only
     * if the SDK granted it before the video closed.
     */
    public void showVideo(final AdVideoCallback callback, final String placementId, Activity activity) {
        Activity host = activity != null ? activity : ActivityHolder.getInstance().getActivity();
        if (host == null || host.isFinishing()) {
            if (callback != null) {
                callback.onVideoError("no activity to show the video on");
            }
            return;
        }
        if (!initialized) {
            init();
        }
        if (callback != null) {
            callback.onVideoStart(placementId);
        }
        AdTool.getAdTool().showRewardVideo(host, placementId, new RewardVideoListener() {
            private boolean rewarded;

            @Override
            public void onAdShow() {
                if (callback != null) {
                    callback.onVideoShow(placementId);
                }
            }

            @Override
            public void onReward(boolean valid) {
                rewarded = valid;
            }

            @Override
            public void onAdClose() {
                Logger.debug(TAG, placementId + " closed, rewarded=" + rewarded);
                if (callback != null) {
                    callback.onVideoResult(placementId, rewarded);
                    callback.onVideoClose(placementId);
                }
            }

            @Override
            public void onAdError(String msg) {
                Logger.debug(TAG, placementId + " error " + msg);
                if (callback != null) {
                    callback.onVideoError(msg);
                }
            }
        });
    }
}

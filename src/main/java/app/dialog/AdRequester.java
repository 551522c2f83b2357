package app.dialog;

import android.content.Context;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.ad.AdxHelper;

/**
 * Asks the ad SDK for the app's ad configuration and, once it is there, loads the rewarded video
 * ahead of its first use.
 */
public class AdRequester {

    private static final String TAG = "AdRequester";
    private static final AdRequester INSTANCE = new AdRequester();

    private AdRequester() {
    }

    public static AdRequester getInstance() {
        return INSTANCE;
    }

    public void request(Context context, final String channel) {
        final Context appContext = context.getApplicationContext();
        Logger.debug(TAG, "request ads for channel " + channel);
        AdxHelper.loadAdConfig(new AdxHelper.AdConfigCallback() {
            @Override
            public void onConfigLoaded(boolean loaded) {
                Logger.debug(TAG, "ad config for " + channel + " loaded=" + loaded);
                if (loaded) {
                    AdTool.getAdTool().preload(appContext, AdInitManager.getPlacement());
                }
            }
        });
    }
}

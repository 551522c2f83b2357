// Stand-in for the ad SDK's manager (the SDK is not served): it keeps and logs the user info the
// app passes through.
package com.lannevel.adx.sdk;

import android.content.Context;
import android.util.Log;

public class AdxManager {

    private static final String TAG = "AdxManager";

    private volatile String userInfo;
    private volatile String extraInfo;

    AdxManager() {
    }

    public void setUserInfo(Context context, String userInfo, String extraInfo) {
        this.userInfo = userInfo;
        this.extraInfo = extraInfo;
        Log.d(TAG, "setUserInfo userInfo=" + userInfo + " extraInfo=" + extraInfo);
    }

    /** The last user info given, or null. */
    public String getUserInfo() {
        return userInfo;
    }

    /** The last extra info given, or null. */
    public String getExtraInfo() {
        return extraInfo;
    }
}

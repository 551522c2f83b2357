// Stand-in for the appbox base-utils GlobalConfig (the library is not served): the installed app's
// channel, version name and device id.
package com.appbox.baseutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

public class GlobalConfig {

    /** Manifest meta-data (application level) that names the distribution channel. */
    public static final String CHANNEL_META_KEY = "CHANNEL";

    private static final GlobalConfig INSTANCE = new GlobalConfig();

    private volatile Context context;

    private GlobalConfig() {
    }

    /** Called once from the Application's onCreate. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        INSTANCE.context = app != null ? app : context;
    }

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    /** The CHANNEL meta-data of the manifest, or "" when it is absent. */
    public String getChannel() {
        Context ctx = context;
        if (ctx == null) {
            return "";
        }
        try {
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(CHANNEL_META_KEY) != null) {
                return String.valueOf(meta.get(CHANNEL_META_KEY));
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** versionName of the installed package, or "" when unknown. */
    public String getVersionName() {
        Context ctx = context;
        if (ctx == null) {
            return "";
        }
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Settings.Secure.ANDROID_ID, or "" when unknown. */
    public String getDeviceId() {
        Context ctx = context;
        if (ctx == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}

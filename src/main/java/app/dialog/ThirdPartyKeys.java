package app.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lannevel.box.BaseApplication;

/**
 * The addresses of the agreement pages, as the server config last set them in AppConfig, and
 * the analytics app key, read from the manifest's "TD_APP_ID" meta-data.
 */
public class ThirdPartyKeys {

    public static String getUserAgreementUrl() {
        return AppConfig.userAgreementUrl;
    }

    public static String getPrivacyPolicyUrl() {
        return AppConfig.userPrivacyUrl;
    }

    public static String getUnregisterAccountUrl() {
        return AppConfig.userCancelUrl;
    }

    /** The analytics app key; empty when the manifest has none. */
    public static String getAnalyticsAppKey() {
        Context context = BaseApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object key = metaData == null ? null : metaData.get("TD_APP_ID");
            return key == null ? "" : String.valueOf(key);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

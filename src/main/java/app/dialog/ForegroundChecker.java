package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lannevel.box.BaseApplication;

import java.util.List;

/**
 * Answers whether the app is in the foreground, and keeps the permission outcome the code reads
 * back later ("denied_location" in "file_user_data").
 */
public class ForegroundChecker {

    private static final String PREFS = "file_user_data";
    private static final int STORAGE_REQUEST_CODE = 120;

    /** True while the app's process is the foreground one. */
    public static boolean isForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Records the outcome of a refused request: neverAskAgain is true when the user chose
     * never-ask-again. For location permissions it is kept as "denied_location", so location is
     * asked for again after a plain refusal and no longer after a never-ask-again one.
     */
    public static void reportPermissionResult(boolean neverAskAgain, String[] permissions) {
        if (permissions == null) {
            return;
        }
        for (String permission : permissions) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                SpUtils.putBoolean(PREFS, "denied_location", neverAskAgain);
                return;
            }
        }
    }

    /**
     * True when the app may write to external storage. From Android 10 the permission grants
     * nothing and app files need none, so it counts as held.
     */
    public static boolean isStorageGranted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return BaseApplication.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the storage permission from the current activity. */
    public static void requestStorage() {
        Activity activity = ActivityHolder.getInstance().getActivity();
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
        }
    }
}

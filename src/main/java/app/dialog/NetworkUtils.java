/*
 * Reports whether the device has an active network. It returns false for a null context or a
 * missing connectivity service.
 */
package app.dialog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** True when a network connection is up (or coming up). */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a network still being set up, so true does not mean
        // data can flow yet.
        return info != null && info.isConnectedOrConnecting();
    }
}

package app.dialog;

import android.os.Handler;
import android.os.Looper;

/**
 * The start-up work HomeActivity sets going: the account login, the app and behaviour config and
 * the navigation config. Each request answers on its own; none waits for another.
 */
public class StartupTasks {

    private static final String TAG = "StartupTasks";

    public static void start() {
        startLogin();
        AppConfig.requestConfig();
        AppConfig.requestBehaviorConfig(null);
        TabIndexManager.fetchNavigationConfig();
    }

    /**
     * A stored account signs in again through the auto login; without one, or when the auto
     * login fails, the user comes in as a tourist.
     */
    private static void startLogin() {
        final AccountManager accountManager = AccountManager.getInstance();
        if (!accountManager.isLoggedIn()) {
            accountManager.loginAsTourist();
            return;
        }
        if (accountManager.touristLoginTried) {
            return;
        }
        accountManager.autoLogin(new AccountManager.LoginCallback() {
            @Override
            public void onFailed(int code, String error) {
                Logger.debug(TAG, "auto login failed " + code + " " + error);
                // Posted, because a refused auto login logs the stored account out only after
                // this callback returns; the tourist login skips while an account is held.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        accountManager.loginAsTourist();
                    }
                });
            }

            @Override
            public void onSuccess(String msg) {
                Logger.debug(TAG, "auto login " + msg);
            }
        }, -1, -1);
    }
}

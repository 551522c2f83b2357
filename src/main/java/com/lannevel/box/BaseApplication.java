/*
 * Application subclass whose onCreate stores the application context in a static field before
 * initialising global config and cookies, so the static getters are only useful after it has run.
 * The video proxy is created lazily behind a synchronized getter that uses the stored context. A
 * lifecycle tracker points ActivityHolder at an activity when it is created or resumed, and asks
 * the holder to clear it on destroy. The tracker's other callbacks are empty.
 */
package com.lannevel.box;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.dialog.ActivityHolder;

import com.appbox.baseutils.GlobalConfig;
import com.appbox.retrofithttp.CookieUtils;
import com.danikula.videocache.HttpProxyCacheServer;

/**
 * The application: holds the process-wide context, the video cache proxy and keeps
 * ActivityHolder pointed at the activity in front.
 */
public class BaseApplication extends Application {

    private static Context context;
    private static HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since getProxy builds the proxy from it; a getProxy call before onCreate
        // would pass it null.
        context = getApplicationContext();
        GlobalConfig.init(this);
        CookieUtils.init();
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The local proxy that plays the question videos through the cache; created on first use.
     */
    public static synchronized HttpProxyCacheServer getProxy() {
        // The method is synchronized on the class, so concurrent first calls create only one
        // proxy.
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(context);
        }
        return proxy;
    }

    private static class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityHolder.getInstance().setActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resume as well as create, so returning to an earlier activity makes it current
            // again.
            ActivityHolder.getInstance().setActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityHolder.getInstance().clearActivity(activity);
        }
    }
}

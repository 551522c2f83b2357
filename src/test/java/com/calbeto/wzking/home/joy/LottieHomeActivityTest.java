/*
 * Checks the activity that embeds the H5 fragment: it loads the configured page, reloads it when
 * an update_home broadcast arrives, stops reacting once destroyed, and keeps a single fragment
 * across recreation. The web view is found by searching the fragment's view tree.
 */
package com.calbeto.wzking.home.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calbeto.wzking.AppTestBase;
import com.calbeto.wzking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.dialog.AppConfig;

/** The screen hosting the H5 page (CardMainFragment), which a finished scratch card reloads. */
public class LottieHomeActivityTest extends AppTestBase {

    @Test
    public void showsTheH5PageReloadsItOnUpdateHomeAndClosesWithBack() throws Exception {
        // The URL is a static that is set before the activity is built, so the fragment can read
        // it at creation; it is reset to empty at the end.
        String page = backend.getBaseUrl() + "/h5/joy";
        AppConfig.h5PageUrl = page;
        ActivityController<LottieHomeActivity> controller = Robolectric.buildActivity(LottieHomeActivity.class).setup();
        LottieHomeActivity activity = controller.get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        assertTrue(fragment instanceof CardMainFragment);
        WebView web = webView(fragment.getView());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update_home"));
        shadowOf(Looper.getMainLooper()).idle();
        // One broadcast gives one reload; the idle is needed because LocalBroadcastManager
        // delivers through the main looper.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        activity.findViewById(R.id.btn_personal_settings_back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // The page is gone: a later update reaches nobody.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update_home"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        AppConfig.h5PageUrl = "";
    }

    @Test
    public void recreatedScreenKeepsOneH5Page() {
        ActivityController<LottieHomeActivity> controller = Robolectric.buildActivity(LottieHomeActivity.class).setup();
        // After recreate, the restored fragment must not be joined by a new one; exactly one
        // CardMainFragment remains.
        controller.recreate();
        long pages = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CardMainFragment).count();
        assertEquals(1, pages);
        controller.pause().stop().destroy();
    }

    /** The platform web view inside the tab's X5 view. */
    static WebView webView(View view) {
        // Depth-first search in child order; the first WebView found wins, and null means the tree
        // holds none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

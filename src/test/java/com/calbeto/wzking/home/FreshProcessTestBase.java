/*
 * Gives each test a freshly started app. Before each test it resets static singletons, flags and
 * caches by reflection and turns animations off; afterwards it pauses, stops and destroys every
 * activity it started. Activities are started through build(), which records their controllers for
 * that cleanup. startHome pumps the main looper until the start-up requests are in. The other
 * helpers find fragments, tap tabs and shown texts, and check which activity was started next.
 */
package com.calbeto.wzking.home;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.*;


import com.calbeto.wzking.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** Each test starts as a fresh process would; a test may lay its own data over the sample. */
public abstract class FreshProcessTestBase extends AppTestBase {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void freshProcess() {
        // Static fields outlive a test in the same JVM, so each is put back to its fresh-start
        // value; otherwise one test's account, dialog, tab list or click times would leak into the
        // next.
        setStaticField(AccountManager.class, "instance", null);
        setStaticField(HomeActivity.class, "currentPosition", 0);
        setStaticField(DialogHelper.class, "loginDialog", null);
        ReflectionHelpers.<AtomicBoolean>getStaticField(TabIndexManager.class, "isLoading").set(false);
        TabIndexManager.tabItems.clear();
        setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        setStaticField(ClickThrottle.class, "lastIdClickTime", 0L);
        AppConfig.reviewing = 0;
        AppConfig.h5PageUrl = "";
        // Animations off, as in the developer settings: the share guide's endless pulse would
        // otherwise keep the main looper busy for ever.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 0f));
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> c : controllers) {
            try {
                // Tears down in lifecycle order; a failure is swallowed so that one broken
                // activity neither stops the others being destroyed nor hides the test's own
                // result.
                c.pause().stop().destroy();
            } catch (Throwable ignored) {
            }
        }
    }

    /** Serves the sample data with src/test/resources/{name}/ laid over it. */
    protected void useData(String name) throws Exception {
        serveData(name);
    }

    protected <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible;
        // recording the controller is what lets destroyActivities tear it down.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c;
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return build(type, intent).get();
    }

    /** HomeActivity as the launcher starts it, once the condition holds. */
    protected HomeActivity startHome(Callable<Boolean> ready) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.calbeto.wzking", HomeActivity.class.getName());
        ActivityController<HomeActivity> c = build(HomeActivity.class, launcher);
        c.windowFocusChanged(true);
        // Fails with an AssertionError if ready is still false after 10 s of idling.
        idleUntil(ready, 10000);
        return c.get();
    }

    /** HomeActivity once the start-up login has loaded the user info. */
    protected HomeActivity startHome() throws Exception {
        // Ready once the account info has loaded and navigation_config has been requested, which
        // does not mean it has been answered.
        return startHome(() -> AccountManager.getInstance().infoLoaded && requestedPaths().contains("navigation_config"));
    }

    protected Callable<Boolean> requested(String path) {
        return () -> requestedPaths().contains(path);
    }

    protected int count(String path) {
        // Counts exact matches in the request log; a path that only starts with the given one is
        // not counted.
        return Collections.frequency(requestedPaths(), path);
    }

    protected static void clickTab(HomeActivity home, int position) {
        home.bottomNavigationView.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <F extends Fragment> F fragment(HomeActivity home, Class<F> type) {
        // Returns the first fragment of the type in the manager's list and fails when there is
        // none; child fragments are not searched.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the shown text, through the nearest ancestor that handles clicks. */
    protected static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no text " + text + " in " + shownTexts(root));
        }
        // The matched TextView often has no listener of its own, so the loop climbs to the nearest
        // ancestor that does; with none, the topmost view is clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Depth-first and first match wins; hidden subtrees are skipped, and contentEquals
        // compares the characters exactly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The next activity the app started, checked to be of the type. */
    protected static Intent nextStarted(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Null means nothing was started; getNextStartedActivity also takes the intent off the
        // queue, so a second call sees the next one.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but started " + intent);
        }
        return intent;
    }
}

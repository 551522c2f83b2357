package com.calbeto.wzking.home.task;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.calbeto.wzking.AppTestBase;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.HomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Dispatcher;

/** Shared steps of the task, exchange, withdraw and red-pack screen tests. */
public abstract class TaskTestSupport extends AppTestBase {

    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private static File dataDir;

    /**
     * Frames run only as the test clock moves: a running Choreographer makes idle() spin for ever
     * under endless animations (the barrage, pulsing buttons). ClickThrottle keeps its last click
     * time from the previous test while the clock starts again, so it is cleared.
     */
    @Before
    public void prepare() throws Exception {
        ShadowChoreographer.setPaused(true);
        for (String name : new String[]{"lastClickTime", "lastIdClickTime", "lastId"}) {
            Field f = app.dialog.ClickThrottle.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("lastId") ? (Object) 0 : (Object) 0L);
        }
    }

    /** Destroys the test's screens, so they leave the event bus instead of answering the next test. */
    @After
    public void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("[TaskTestSupport] destroy " + e);
            }
        }
        opened.clear();
    }

    /** Serves a temp copy of the sample data, whose replies edit() and write() then change. */
    protected void serveCopy() throws Exception {
        dataDir = serveData();
    }

    protected void online() {
        System.setProperty("backend.url", backend.getBaseUrl());
    }

    /** Points the app at a port where nothing listens, so every request fails to connect. */
    protected static void offline() {
        System.setProperty("backend.url", "http://127.0.0.1:1");
    }

    /** Replaces the reply for path (e.g. "tasks/save_zb_task") in the copy. */
    protected static void write(String path, String json) throws Exception {
        Files.write(new File(dataDir, path + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Changes the "data" of the reply for path in the copy. */
    protected static void edit(String path, Edit edit) throws Exception {
        File file = new File(dataDir, path + ".json");
        JSONObject reply = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        edit.apply(reply.getJSONObject("data"));
        write(path, reply.toString());
    }

    protected interface Edit {
        void apply(JSONObject data) throws Exception;
    }


    /** Builds and shows an activity; it is destroyed after the test. */
    protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Starts the app from the launcher as StartApp does and lets start-up finish. */
    protected static HomeActivity startHome() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.calbeto.wzking", HomeActivity.class.getName());
        ActivityController<HomeActivity> controller = open(HomeActivity.class, launcher);
        // start-up (login, config) answers before the first focus builds the tab pages
        settle();
        controller.windowFocusChanged(true);
        settle();
        return controller.get();
    }

    /** The view of the home page's fragment of this class. */
    protected static View page(HomeActivity home, Class<?> fragmentClass) {
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + fragmentClass.getSimpleName());
    }

    /** Taps the bottom tab with this label. */
    protected static void openTab(HomeActivity home, String label) throws Exception {
        clickText(home.findViewById(R.id.bottom_navigation), label);
        settle();
    }

    /** Opens the task tab on its daily list. */
    protected static View dailyTasks(HomeActivity home) throws Exception {
        openTab(home, "任务");
        View page = page(home, TaskFragment.class);
        page.findViewById(R.id.layout_daily).performClick();
        settle();
        return page;
    }

    protected static int count(List<String> paths, String path) {
        return Collections.frequency(paths, path);
    }

    /** Runs the main looper and frames until no request is in flight and nothing is due. */
    protected static void settle() throws Exception {
        Dispatcher dispatcher = RetrofitHttpManager.getClient().dispatcher();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        for (int frames = 0; frames < 3; ) {
            main.idle();
            if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) {
                assertTrue("requests still running", System.currentTimeMillis() < end);
                Thread.sleep(10);
                frames = 0;
            } else {
                main.idleFor(Duration.ofMillis(16));
                frames++;
            }
        }
    }

    /** Moves the clock on in 100 ms steps (timers, delayed posts, the click throttle), then settles. */
    protected static void tick(long ms) throws Exception {
        for (long left = ms; left > 0; left -= 100) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(100, left)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    /** The first shown view under root whose text is text, or null. */
    protected static TextView findText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view showing text; lists are scrolled to their end first if it is not on screen. */
    private static View shown(View root, String text) throws Exception {
        View v = findText(root, text);
        if (v == null) {
            scrollLists(root);
            settle();
            v = findText(root, text);
        }
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + shownTexts(root));
        }
        return v;
    }

    private static void scrollLists(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            ((RecyclerView) view).scrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scrollLists(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The list row (a RecyclerView's child) that shows text. */
    protected static View rowOf(View root, String text) throws Exception {
        View v = shown(root, text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the nearest clickable view around text. */
    protected static void clickText(View root, String text) throws Exception {
        View v = shown(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}

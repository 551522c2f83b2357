package com.calbeto.wzking.home.answer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calbeto.wzking.AppTestBase;
import com.calbeto.wzking.home.HomeActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.dialog.AppConfig;
import app.dialog.ClickThrottle;
import app.dialog.DoubleClickChecker;

/**
 * Helpers for the answer-page tests: the home screen started as the launcher starts it, data
 * folders of a test's own, and a clock that moves on in frames (the screens run endless
 * animations, which an unpaced Choreographer would run without end).
 */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AnswerPageTestBase extends AppTestBase {

    @Before
    public void pacedFramesAndFreshStatics() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Statics live on between the tests of a class; the clock they compare with does not.
        for (Class<?> c : new Class<?>[] {ClickThrottle.class, DoubleClickChecker.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == long.class && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.setLong(null, 0L);
                }
            }
        }
        AppConfig.endText = "";
    }

    /**
     * Serves a temp copy of the sample data with the files of src/test/resources/{name} laid over
     * it, for replies the sample does not give.
     */
    protected void serve(String name) throws Exception {
        serveData(name);
    }


    /** HomeActivity from the launcher intent with window focus, once its first question came. */
    protected HomeActivity startHome() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.calbeto.wzking", HomeActivity.class.getName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        await(() -> count("config") > 0 && count("behaviors/config") > 0, 10000);
        settle(800);
        controller.windowFocusChanged(true);
        await(() -> count("game/get_question") > 0, 10000);
        settle(500);
        return controller.get();
    }

    /** Moves the clock on by ms (in frames), running what falls due. */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Moves the clock on by ms while replies come in. */
    protected static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            later(50);
            Thread.sleep(10);
        }
    }

    /** Moves the clock on in frames until the condition holds; fails after timeoutMs real time. */
    protected static void await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            later(50);
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            Thread.sleep(10);
        }
    }

    protected long count(String path) {
        return requestedPaths().stream().filter(path::equals).count();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts a dialog shows, or none when it is not showing. */
    protected static java.util.List<String> texts(Dialog dialog) {
        return dialog != null && dialog.isShowing() ? shownTexts(dialog.getWindow().getDecorView())
                : java.util.Collections.emptyList();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

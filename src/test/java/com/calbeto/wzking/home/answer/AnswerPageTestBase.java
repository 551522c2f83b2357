package com.calbeto.wzking.home.answer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calbeto.wzking.AppTestBase;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.HomeActivity;
import com.lannevel.box.message.PersonRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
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

    /** Clicks the answer with the given text and waits for the dialog the reply brings. */
    protected Dialog answer(View root, String answerText) throws Exception {
        RecyclerView answers = root.findViewById(R.id.recycler_question);
        await(() -> answers.getChildCount() == 4, 10000);
        Dialog before = latestDialog();
        for (int i = 0; i < answers.getChildCount(); i++) {
            View row = answers.getChildAt(i);
            if (answerText.equals(((TextView) row.findViewById(R.id.tv_answer)).getText().toString())) {
                row.findViewById(R.id.ib_answer_btn).performClick();
            }
        }
        await(() -> latestDialog() != before && latestDialog().isShowing(), 10000);
        return latestDialog();
    }

    /** The home screen's tab of the given class. */
    protected static <T extends Fragment> T tab(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Takes the tab's view down and builds it anew, as the home pager does past its offscreen limit. */
    protected static View rebuildView(Fragment tab) {
        tab.getParentFragmentManager().beginTransaction().detach(tab).commitNow();
        tab.getParentFragmentManager().beginTransaction().attach(tab).commitNow();
        return tab.getView();
    }

    /** Whether the answer row at the position shows the guide. */
    protected static boolean guideOn(RecyclerView answers, int position) {
        RecyclerView.ViewHolder row = answers.findViewHolderForAdapterPosition(position);
        return row != null && row.itemView.findViewById(R.id.img_guide_item).getVisibility() == View.VISIBLE;
    }

    /**
     * Rebuilds the tab's view; the guide marks the right answer there, and after an answer and
     * "continue" it marks the next question's right answer.
     */
    protected void rebuiltViewGoesOnWithTheGuide(Class<? extends Fragment> type, String... overlays) throws Exception {
        File data = serveData(overlays);
        View root = rebuildView(tab(startHome(), type));
        RecyclerView answers = root.findViewById(R.id.recycler_question);
        await(() -> guideOn(answers, 2), 10000);

        edit(data, "game/get_question.json", "\"right_answer\": \"a3\"", "\"right_answer\": \"a4\"");
        answer(root, "晴天").findViewById(R.id.dialog_confirm).performClick();
        await(() -> guideOn(answers, 3), 10000);
    }

    /** The tab's view after home started with the question refused and a code-7 refresh came once it is served. */
    protected View refreshAfterARefusedQuestion(Class<? extends Fragment> type, String... overlays) throws Exception {
        File data = serveData(overlays);
        edit(data, "game/get_question.json", "\"code\": 1", "\"code\": 0");
        View root = tab(startHome(), type).getView();
        edit(data, "game/get_question.json", "\"code\": 0", "\"code\": 1");
        EventBus.getDefault().post(new PersonRefreshMessageEvent(7));
        return root;
    }

    /** Replaces text in a file of the data copy that serveData returned. */
    protected static void edit(File data, String path, String from, String to) throws Exception {
        Path file = data.toPath().resolve(path);
        Files.writeString(file, Files.readString(file).replace(from, to));
    }
}

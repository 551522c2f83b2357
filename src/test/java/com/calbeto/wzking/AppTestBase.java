package com.calbeto.wzking;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * Runs each test against the backend stand-in (stubs/backend) serving the sample data folder, or
 * the folder named by the system property backend.data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StubBackend(0, new File(System.getProperty("backend.data", StubBackend.DEFAULT_DATA_DIR))).start();
        System.setProperty("backend.url", backend.getBaseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Restarts the backend over a temp copy of the sample data with each named folder of
     * src/test/resources laid over it, and returns the copy (its files may then be changed).
     */
    protected File serveData(String... overlays) throws Exception {
        Path copy = Files.createTempDirectory("data");
        copyTree(new File(StubBackend.DEFAULT_DATA_DIR).toPath(), copy);
        for (String name : overlays) {
            copyTree(new File("src/test/resources/" + name).toPath(), copy);
        }
        backend.stop();
        backend = new StubBackend(0, copy.toFile()).start();
        System.setProperty("backend.url", backend.getBaseUrl());
        return copy.toFile();
    }

    private static void copyTree(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not met in " + timeoutMs + " ms");
    }

    /** Runs the main looper for a while, letting requests answer. */
    public static void idleFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The paths the backend was asked for, in order. */
    protected List<String> requestedPaths() {
        List<String> paths = new ArrayList<>();
        for (StubBackend.Request r : backend.getRequests()) {
            paths.add(r.path);
        }
        return paths;
    }

    /** The body of the last request to the path, or null. */
    protected String lastBody(String path) {
        String body = null;
        for (StubBackend.Request r : backend.getRequests()) {
            if (r.path.equals(path)) {
                body = r.body;
            }
        }
        return body;
    }

    /** The texts of the shown TextViews under the view, in drawing order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}

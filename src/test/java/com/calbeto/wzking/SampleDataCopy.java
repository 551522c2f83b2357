package com.calbeto.wzking;

import backend.StubBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A temp copy of the sample data that a test's backend serves, so a test can put its own replies
 * into it (files are read on each request, so a reply can change between two requests).
 */
public final class SampleDataCopy {

    private SampleDataCopy() {
    }

    /** Restarts the test's backend over a fresh copy of the sample data and returns the copy. */
    public static File serve(AppTestBase test) throws Exception {
        return test.serveData();
    }

    /** Makes {dir}/{path}.json answer with json. */
    public static void put(File dir, String path, String json) throws Exception {
        File file = new File(dir, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Puts the sample reply for path back. */
    public static void restore(File dir, String path) throws Exception {
        Files.copy(new File(StubBackend.DEFAULT_DATA_DIR, path + ".json").toPath(),
                new File(dir, path + ".json").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}

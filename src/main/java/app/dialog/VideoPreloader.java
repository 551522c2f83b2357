/*
 * preload adds the url to a synchronized set and, only if it was not there already, queues a job
 * on a single background thread. The job opens the url through the cache proxy and reads and
 * discards about the first 512 KB. Jobs run one at a time, in the order they were requested. A
 * failed job takes its url out of the set so a later call can try again, while a finished one
 * leaves it there so the url is not fetched twice.
 */
package app.dialog;

import android.text.TextUtils;

import com.lannevel.box.BaseApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the start of the next video through the video-cache proxy in the background, so the
 * proxy has it cached when the player asks for it. Each url is preloaded once.
 */
public class VideoPreloader {

    /**
     * Reading stops once at least this many bytes have arrived; the last read can go past it by
     * less than one 8 KB buffer.
     */
    private static final int PRELOAD_BYTES = 512 * 1024;
    private static final VideoPreloader INSTANCE = new VideoPreloader();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> requested = Collections.synchronizedSet(new HashSet<String>());

    public static VideoPreloader getInstance() {
        return INSTANCE;
    }

    public void preload(final String url) {
        // Set.add returns false for a url already recorded, which is how repeats are skipped.
        if (TextUtils.isEmpty(url) || !requested.add(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Going through the proxy url is what lets the cache layer store the bytes
                    // read.
                    String proxyUrl = BaseApplication.getProxy().getProxyUrl(url);
                    connection = (HttpURLConnection) new URL(proxyUrl).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[8192];
                    int total = 0;
                    int n;
                    while (total < PRELOAD_BYTES && (n = in.read(buffer)) != -1) {
                        total += n;
                    }
                    in.close();
                } catch (Exception e) {
                    // Forgets the url on failure so that a later preload may retry it.
                    requested.remove(url);
                    Logger.debug("VideoPreloader", "preload failed " + url + " " + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}

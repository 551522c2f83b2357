package app.dialog;

import android.os.Process;

/**
 * Threads for background work that should not compete with the UI: they run at background
 * priority.
 */
public class PriorityThreadFactory {

    /** A named, not yet started thread running the task at background priority. */
    public static Thread createThread(String name, final Runnable task) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                task.run();
            }
        }, name);
    }
}

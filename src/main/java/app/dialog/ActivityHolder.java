package app.dialog;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the current activity, which the application's lifecycle callbacks hand in. The activity
 * is held weakly, so a finished one is not kept alive.
 */
public class ActivityHolder {

    private static final ActivityHolder INSTANCE = new ActivityHolder();

    private WeakReference<Activity> current;

    public static ActivityHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void setActivity(Activity activity) {
        current = activity == null ? null : new WeakReference<>(activity);
    }

    /** Clears the held activity only when it is the given one. */
    public synchronized void clearActivity(Activity activity) {
        if (current != null && current.get() == activity) {
            current = null;
        }
    }

    /** The current activity, or null when none is held. */
    public synchronized Activity getActivity() {
        return current == null ? null : current.get();
    }
}

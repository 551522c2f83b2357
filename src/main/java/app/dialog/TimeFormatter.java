package app.dialog;

import java.util.Locale;

public class TimeFormatter {

    /** A duration in seconds as "HH:mm:ss"; zero or less gives "00:00:00". */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}

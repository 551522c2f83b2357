package app.dialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatUtil {

    /**
     * Formats a duration in milliseconds with the given pattern (e.g. "mm:ss"). The duration is
     * read in UTC, so the device's time zone adds no offset.
     */
    public static String format(long millis, SimpleDateFormat format) {
        SimpleDateFormat utc = (SimpleDateFormat) format.clone();
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(new Date(Math.max(0, millis)));
    }
}

package app.dialog;

import android.content.res.Resources;
import android.view.View;

public class ViewUtils {

    /** Sets the background, leaving the view as it is when the resource cannot be loaded. */
    public static void setBackgroundResourceSafely(View view, int resId) {
        if (view == null) {
            return;
        }
        try {
            view.setBackgroundResource(resId);
        } catch (Resources.NotFoundException | OutOfMemoryError e) {
            Logger.error("ViewUtils", String.valueOf(e));
        }
    }
}

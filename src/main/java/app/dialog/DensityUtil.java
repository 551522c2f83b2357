/*
 * Converts dp and sp to pixels using the display metrics of the given context, rounding to the
 * nearest whole pixel.
 */
package app.dialog;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** {width, height} of the display in dp. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels are divided by density and rounded: 1080 pixels wide at density 3.0 gives 360.
        return new int[]{Math.round(metrics.widthPixels / metrics.density), Math.round(metrics.heightPixels / metrics.density)};
    }
}

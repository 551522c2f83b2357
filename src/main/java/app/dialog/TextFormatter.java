package app.dialog;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class TextFormatter {

    /** Renders HTML text; tags Html does not know go to the handler. Null renders as empty. */
    public static Spanned format(String html, Html.TagHandler tagHandler) {
        String source = html == null ? "" : html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, null, tagHandler);
        }
        return Html.fromHtml(source, null, tagHandler);
    }
}

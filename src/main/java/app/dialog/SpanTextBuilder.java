package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Styled text for the headers and tips: server HTML rendered, numbers highlighted, or given
 * parts of a text sized, coloured and bolded.
 */
public class SpanTextBuilder {

    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    /** One part of the text to style: its size in pixels, its colour and whether it is bold. */
    public static class SpanItem {
        public final String text;
        public final int textSizePx;
        public final int color;
        public final boolean bold;

        public SpanItem(String text, int textSizePx, int color, boolean bold) {
            this.text = text;
            this.textSizePx = textSizePx;
            this.color = color;
            this.bold = bold;
        }
    }

    /** The text (HTML) with every number in it drawn in the given colour. */
    public static CharSequence colorize(String text, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(build(text));
        Matcher matcher = NUMBER.matcher(builder);
        while (matcher.find()) {
            builder.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** The text rendered from HTML; null renders as empty. */
    public static Spanned build(String html) {
        return TextFormatter.format(html, null);
    }

    /**
     * The text with each item styled where it occurs, the items taken in order: each is looked for
     * after the previous one, so repeated words are styled once per item.
     */
    public static CharSequence build(Context context, String text, List<SpanItem> items) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        String source = spannable.toString();
        int from = 0;
        for (SpanItem item : items) {
            if (item == null || StringUtils.isEmpty(item.text)) {
                continue;
            }
            int start = source.indexOf(item.text, from);
            if (start < 0) {
                continue;
            }
            int end = start + item.text.length();
            if (item.textSizePx > 0) {
                spannable.setSpan(new AbsoluteSizeSpan(item.textSizePx), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannable.setSpan(new ForegroundColorSpan(item.color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (item.bold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = end;
        }
        return spannable;
    }
}

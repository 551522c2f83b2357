/*
 * A Html.TagHandler that turns tag pairs into spans in two steps. An opening tag drops a
 * zero-width marker object at the current end of the text. The closing tag finds the last marker
 * of the same kind, removes it and spans the text written since. Each tag kind has its own marker
 * class, so different kinds can nest.
 */
package app.dialog;

import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.TypefaceSpan;

import org.xml.sax.XMLReader;

/**
 * Renders the tags Html.fromHtml leaves out: strike/del/s as strikethrough, center as centered
 * text and code as monospace. Other unknown tags are ignored.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private static class Strike {
    }

    private static class Center {
    }

    private static class Code {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Lower-cased so that, for example, <S> and <s> reach the same branch.
        String name = tag.toLowerCase();
        if (name.equals("strike") || name.equals("del") || name.equals("s")) {
            handle(opening, output, new Strike(), new StrikethroughSpan());
        } else if (name.equals("center")) {
            handle(opening, output, new Center(), new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
        } else if (name.equals("code")) {
            handle(opening, output, new Code(), new TypefaceSpan("monospace"));
        }
    }

    private void handle(boolean opening, Editable output, Object marker, Object span) {
        if (opening) {
            // With SPAN_MARK_MARK the zero-length marker keeps its offset while text is appended
            // after it, so getSpanStart later gives where the tag opened.
            output.setSpan(marker, output.length(), output.length(), Spannable.SPAN_MARK_MARK);
            return;
        }
        Object mark = last(output, marker.getClass());
        // A closing tag with no open marker of its kind is ignored.
        if (mark == null) {
            return;
        }
        int start = output.getSpanStart(mark);
        output.removeSpan(mark);
        // An empty element such as <del></del> gets no span, because start equals the current
        // length.
        if (start != output.length()) {
            output.setSpan(span, start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private Object last(Editable output, Class<?> marker) {
        Object[] marks = output.getSpans(0, output.length(), marker);
        // The last marker in getSpans' result is taken; null means no tag of this kind is open.
        return marks.length == 0 ? null : marks[marks.length - 1];
    }
}

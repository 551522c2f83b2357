/*
 * Shows one line of text that, on each setText, slides the old line up and out while the new one
 * rises from below, both over 400 ms. The tag's textSize and textColor are read once in the
 * constructor, and makeView applies them to the TextViews the switcher alternates between.
 */
package com.calbeto.wzking.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * One-line text that scrolls up to each new line given to setText. android:textSize and
 * android:textColor on the tag style the line.
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private static final long DURATION = 400;

    private float textSizePx = -1;
    private ColorStateList textColor;

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sorted by attribute id, as obtainStyledAttributes requires.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize, android.R.attr.textColor});
        // getDimension returns pixels already converted from the tag's unit; -1 marks an unset
        // size, which makeView leaves at the TextView default.
        textSizePx = a.getDimension(0, -1);
        textColor = a.getColorStateList(1);
        a.recycle();
        // setFactory calls makeView straight away for the switcher's children, so the size and
        // colour must already be read above this line.
        setFactory(this);
        // Offsets are fractions of the view's own height: the incoming line moves from one height
        // below to its place, and the outgoing one from its place to one height above.
        setInAnimation(createAnimation(1f, 0f));
        setOutAnimation(createAnimation(0f, -1f));
    }

    private Animation createAnimation(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (textSizePx > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        }
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
        // Filling the switcher lets CENTER_VERTICAL centre the line in the full height, and a long
        // line is cut with an ellipsis instead of wrapping.
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return textView;
    }
}

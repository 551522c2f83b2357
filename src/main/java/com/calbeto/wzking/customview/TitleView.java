package com.calbeto.wzking.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Page title bar text: a single bold line centred in the bar. Text, size and colour come from the
 * layout.
 */
public class TitleView extends AppCompatTextView {

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}

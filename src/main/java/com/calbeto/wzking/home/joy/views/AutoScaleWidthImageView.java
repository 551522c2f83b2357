/*
 * An ImageView whose measured height follows its drawable's aspect ratio, scaled to the width it
 * is offered. When there is no drawable, or its minimum width is zero, the height spec passes
 * through to ImageView unchanged.
 */
package com.calbeto.wzking.home.joy.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AutoScaleWidthImageView extends ImageView {

    public AutoScaleWidthImageView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getMinimumWidth() > 0) {
            int originWidth = drawable.getMinimumWidth();
            int originHeight = drawable.getMinimumHeight();

            // This is the height-to-width ratio. For a 200x100 drawable it is 0.5, so an offered
            // width of 720px gives an exact height of 360px. The size in the width spec is used
            // whatever its mode.
            float imgRatio = originHeight * 1.0f / originWidth;

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (imgRatio * width);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}

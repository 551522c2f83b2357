/*
 * Sets grid item offsets so that every column gets the same width, with spacing between columns.
 * Optionally it also adds spacing at the outer edges, above the first row and below each row. The
 * offsets come only from the adapter position and the span count, so this assumes each item fills
 * one column.
 */
package com.calbeto.wzking.home.joy.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount; // 分列数量
    private int spacing; // 列与列间距px值
    private boolean includeEdge; // 是否包含边缘

    public GridSpacingItemDecoration(int spanCount, int spacingPx, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacingPx;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item index
        int column = position % spanCount; // 当前第几列
        if (includeEdge) {
            // Take spanCount 3 and spacing 30. Column 0 gets left 30 and right 10, column 1 gets
            // 20 and 20, and column 2 gets 10 and 30. Each item loses 40px in total, and every
            // gap, including the two edges, is 30px.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {// 顶部的itme设置装饰
                outRect.top = spacing;
            }
            // item的底部偏移
            outRect.bottom = spacing;
        } else {
            // With the same spanCount 3 and spacing 30, column 0 gets left 0 and right 20, column
            // 1 gets 10 and 10, and column 2 gets 20 and 0. Each item loses 20px and the inner
            // gaps are 30px. Only rows after the first get top spacing.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }


}

/*
 * Gives every RecyclerView item a fixed inset of 4dp, converted to pixels once in the constructor.
 */
package com.priverel.youxianwang.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priverel.youxianwang.utils.DensityUtil;

/**
 * Puts the same small margin around every grid item.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {

    private int margin;

    public MarginDecoration(Context context) {
        margin = DensityUtil.dip2px(context, 4);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item gets the full margin on all four sides, so neighbouring items end up 8dp apart
        // while the outer edges get 4dp.
        outRect.set(margin, margin, margin, margin);
    }
}

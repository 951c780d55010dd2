/*
 * Callback for an item's add or subtract tap, giving the view, its icon and the position.
 */
package com.priverel.youxianwang.interfaces;

import android.view.View;
import android.widget.ImageView;

/**
 * RecyclerView的item的点击事件接口（加减去按钮）
 *
 */

public interface OnItemClickListener {

    void onAddSubtract(View view, ImageView ivIcon, int position);

}

/*
 * Two-column grid of common goods that reuses SearchAdapter's binding with item_used. Its add
 * control is iv_add01, so hosts must match clicks on that id.
 */
package com.priverel.youxianwang.adapter;

import android.content.Context;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.interfaces.OnItemClickListener;
import com.priverel.youxianwang.model.CommodityModel;

import java.util.List;

/**
 * 常用清单（两列网格）：与SearchAdapter相同的商品行，用item_used布局
 */
public class UsedAdapter extends SearchAdapter {

    public UsedAdapter(Context context, List<CommodityModel> list, OnItemClickListener listener) {
        super(context, list, listener, R.layout.item_used, R.id.iv_add01);
    }
}

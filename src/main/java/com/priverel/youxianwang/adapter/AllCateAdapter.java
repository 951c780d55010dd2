/*
 * Lists top-level category titles and marks exactly one as selected, with green text on white; the
 * rest show grey text on a light background.
 */
package com.priverel.youxianwang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.model.CommodityCateModel;

import java.util.List;

/**
 * 分类页左侧的一级分类列表
 */
public class AllCateAdapter extends BaseAdapter {
    private Context context;
    private List<CommodityCateModel> list;
    /**
     * Starts at 0, so the first category is highlighted before any selection is made.
     */
    private int currentposition = 0;

    public AllCateAdapter(Context context, List<CommodityCateModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setCurrentposition(int currentposition) {
        this.currentposition = currentposition;
        // Redraws every visible row, so the old highlight is cleared and the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_allcate, parent, false);
        }
        // Requires the root of item_allcate to be a TextView; any other root makes this cast fail.
        TextView tv = (TextView) convertView;
        tv.setText(list.get(position).cate_title);
        boolean selected = position == currentposition;
        // Colour and background are set in both branches, so recycled rows never keep a stale
        // highlight.
        tv.setTextColor(context.getResources().getColor(selected ? R.color.green_41B854 : R.color.txt_444444));
        tv.setBackgroundResource(selected ? R.color.white : R.color.bg_F2F2F2);
        return convertView;
    }
}

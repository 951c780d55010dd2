/*
 * Adapter for a list or grid of member benefits. Each row inflates item_benefit and shows the
 * model's pic through GlideUtil and its title. Rows are recycled through convertView, so getView
 * rebinds both the icon and the title on every call.
 */
package com.priverel.youxianwang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.model.MemberBenefitModel;
import com.priverel.youxianwang.utils.GlideUtil;

import java.util.List;

/**
 * 会员权益
 */
public class MemberBenefitAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, not copied, so a caller that changes it must call
     * notifyDataSetChanged for the view to follow.
     */
    private List<MemberBenefitModel> list;

    public MemberBenefitAdapter(Context context, List<MemberBenefitModel> list) {
        this.context = context;
        this.list = list;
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
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to reuse; inflating with attachToRoot false
        // lets the parent add the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_benefit, parent, false);
        }
        MemberBenefitModel m = list.get(position);
        GlideUtil.loadIcon(m.pic, (ImageView) convertView.findViewById(R.id.iv_icon));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(m.title);
        return convertView;
    }
}

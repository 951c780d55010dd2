/*
 * Lists coupons inside a dialog, each row showing value with currency prefix, title, the coupon's
 * text and validity period. It handles no clicks, leaving that to the list that hosts it.
 */
package com.priverel.youxianwang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.constant.Constants;
import com.priverel.youxianwang.model.CouponModel;
import com.priverel.youxianwang.utils.Utils;

import java.util.List;

/**
 * 弹窗里的优惠券列表
 */
public class CuponAdapter extends BaseAdapter {
    private Context context;
    private List<CouponModel> list;

    public CuponAdapter(Context context, List<CouponModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cupon, parent, false);
        }
        CouponModel m = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_value)).setText(Constants.RMB + Utils.getRMBFormat(m.cupon_value));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(m.cupon_title);
        ((TextView) convertView.findViewById(R.id.tv_rule)).setText(m.text);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(m.start_time + " 至 " + m.end_time);
        return convertView;
    }
}

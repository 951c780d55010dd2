/*
 * Lists the products of an order, one row each with picture, title, unit price with currency
 * prefix, and quantity.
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
import com.priverel.youxianwang.constant.Constants;
import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.utils.GlideUtil;
import com.priverel.youxianwang.utils.Utils;

import java.util.List;

/**
 * 订单中的商品列表（确认订单、订单详情、订单列表）
 */
public class ConfirmOrderAdapter extends BaseAdapter {
    private Context context;
    private List<CommodityModel> list;

    public ConfirmOrderAdapter(Context context, List<CommodityModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty rather than failing.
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
            // A recycled row is reused and every field is rewritten, so no value from its previous
            // item remains.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_confirmorder, parent, false);
        }
        CommodityModel m = list.get(position);
        GlideUtil.loadIcon(m.goods_logo, (ImageView) convertView.findViewById(R.id.iv_icon));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(m.goods_title);
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(Constants.RMB + Utils.getRMBFormat(m.price));
        ((TextView) convertView.findViewById(R.id.tv_count)).setText("x" + m.count);
        return convertView;
    }
}

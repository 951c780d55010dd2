/*
 * RecyclerView adapter for VIP purchase options. Each row shows a name and a price, and one row is
 * marked selected, starting with the first. A tap moves the selection, redraws all rows and
 * reports the chosen price to the listener.
 */
package com.priverel.youxianwang.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.constant.Constants;
import com.priverel.youxianwang.model.VipInfoModel;

import java.util.List;

/**
 * VIP购买选项，默认选中第一项
 */
public class VipBuyAdapter extends RecyclerView.Adapter<VipBuyAdapter.ViewHolder> {
    private Context context;
    private List<VipInfoModel.BuyBean> list;
    private OnSelectListener listener;
    /**
     * Index of the selected row. It is 0 before any tap, so the first row shows as selected even
     * though the listener has not been called for it.
     */
    private int current = 0;

    public interface OnSelectListener {
        void onSelect(String price);
    }

    public VipBuyAdapter(Context context, List<VipInfoModel.BuyBean> list, OnSelectListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vipbuy, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, final int position) {
        VipInfoModel.BuyBean m = list.get(position);
        h.tvName.setText(m.vip_buy_name);
        h.tvPrice.setText(Constants.RMB + m.vip_price);
        // The selected state is set on every bind, so a recycled holder drops a stale highlight.
        h.itemView.setSelected(position == current);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current = position;
                // The whole list is redrawn so the previously selected row loses its highlight;
                // for example, tapping row 2 after row 0 rebinds both rows.
                notifyDataSetChanged();
                listener.onSelect(list.get(position).vip_price);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvPrice;

        ViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tv_name);
            tvPrice = v.findViewById(R.id.tv_price);
        }
    }
}

/*
 * Lists freight reductions, one row per entry with title, order number, creation time and the
 * amount taken off. Taps are not handled.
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
import com.priverel.youxianwang.model.CutFreightModel;

import java.util.List;

/**
 * 减免运费明细
 */
public class FreightAdapter extends RecyclerView.Adapter<FreightAdapter.ViewHolder> {
    private Context context;
    private List<CutFreightModel> list;

    public FreightAdapter(Context context, List<CutFreightModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_freight, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        CutFreightModel m = list.get(position);
        h.tvTitle.setText(m.title);
        // The order number gets a fixed 订单号 label in front.
        h.tvOrderNo.setText("订单号：" + m.order_no);
        // The creation time is shown exactly as the server sent it.
        h.tvTime.setText(m.create_at);
        // The amount is shown as a minus sign, the currency prefix and the value as received
        // without formatting, e.g. a value of 5 reads as minus, prefix, 5.
        h.tvAmount.setText("-" + Constants.RMB + m.cut_freight);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvOrderNo, tvTime, tvAmount;

        ViewHolder(View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tv_title);
            tvOrderNo = v.findViewById(R.id.tv_orderno);
            tvTime = v.findViewById(R.id.tv_time);
            tvAmount = v.findViewById(R.id.tv_amount);
        }
    }
}

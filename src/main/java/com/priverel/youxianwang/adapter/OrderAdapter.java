/*
 * RecyclerView adapter for the user's orders. Each row shows the order number, a status label, the
 * order's goods in a nested ListView backed by ConfirmOrderAdapter, and the paid price. The status
 * code decides which of the two buttons appear. Every click inside a row (the row area, either
 * button or a goods line) goes to the single OnItemChildListener with the clicked view and the row
 * position, so the host tells the actions apart by view id.
 */
package com.priverel.youxianwang.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.constant.Constants;
import com.priverel.youxianwang.model.OrderModel;
import com.priverel.youxianwang.utils.Utils;

import java.util.List;

/**
 * 我的订单列表
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {
    private Context context;
    private List<OrderModel> list;
    private OnItemChildListener listener;

    public interface OnItemChildListener {
        /**
         * v is the clicked child view, or the nested ListView itself for a goods-line click;
         * position is the order's row index.
         */
        void onItemChild(View v, int position);
    }

    public OrderAdapter(Context context, List<OrderModel> list, OnItemChildListener listener) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, final int position) {
        OrderModel m = list.get(position);
        h.tvOrderNo.setText("订单号：" + m.order_no);
        h.tvStatus.setText(statusText(m.status));
        // A new ConfirmOrderAdapter is made on every bind because a recycled holder may have shown
        // another order's goods.
        h.listview.setAdapter(new ConfirmOrderAdapter(context, m.goods_list));
        h.tvPayPrice.setText("实付：" + Constants.RMB + Utils.getRMBFormat(m.pay_price));
        // Status 1 shows btn01 as the pay button and also shows btn02. Status 3 shows btn01 as the
        // confirm-receipt button. Any other status hides btn01, so status 2, for example, hides
        // both buttons.
        if (m.status == 1) {
            h.btn01.setText("去支付");
            h.btn01.setVisibility(View.VISIBLE);
        } else if (m.status == 3) {
            h.btn01.setText("确认收货");
            h.btn01.setVisibility(View.VISIBLE);
        } else {
            h.btn01.setVisibility(View.GONE);
        }
        h.btn02.setVisibility(m.status == 1 ? View.VISIBLE : View.GONE);

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemChild(v, position);
            }
        };
        h.llClick.setOnClickListener(l);
        h.btn01.setOnClickListener(l);
        h.btn02.setOnClickListener(l);
        h.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The goods-line index i is dropped: any tap in the goods list reports the whole
                // order, with the ListView as the view.
                listener.onItemChild(parent, position);
            }
        });
    }

    /**
     * Codes 1, 2, 3 and 5 each get their own label; 4 and any other code fall to the default
     * label.
     */
    private String statusText(int status) {
        switch (status) {
            case 1:
                return "待付款";
            case 2:
                return "待发货";
            case 3:
                return "待收货";
            case 5:
                return "已取消";
            default:
                return "已完成";
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderNo, tvStatus, tvPayPrice;
        ListView listview;
        Button btn01, btn02;
        View llClick;

        ViewHolder(View v) {
            super(v);
            llClick = v.findViewById(R.id.ll_click);
            tvOrderNo = v.findViewById(R.id.tv_orderno);
            tvStatus = v.findViewById(R.id.tv_status);
            listview = v.findViewById(R.id.listview);
            tvPayPrice = v.findViewById(R.id.tv_payprice);
            btn01 = v.findViewById(R.id.btn_01);
            btn02 = v.findViewById(R.id.btn_02);
        }
    }
}

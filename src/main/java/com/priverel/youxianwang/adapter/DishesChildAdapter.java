/*
 * Shows the products of one category in a RecyclerView with picture, title, spec, price and a
 * quantity control. While the quantity is zero a single add button stands in for the counter;
 * above zero the minus button, the count and a second add button appear instead. Taps on the row
 * or on any of its three buttons go to one listener along with the view, the picture and the
 * position. Updates that carry a payload touch only the quantity.
 */
package com.priverel.youxianwang.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.constant.Constants;
import com.priverel.youxianwang.interfaces.OnItemClickListener;
import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.utils.GlideUtil;
import com.priverel.youxianwang.utils.Utils;

import java.util.List;

/**
 * 分类页右侧的商品列表
 */
public class DishesChildAdapter extends RecyclerView.Adapter<DishesChildAdapter.ViewHolder> {
    private Context context;
    private List<CommodityModel> list;
    private OnItemClickListener listener;

    public DishesChildAdapter(Context context, List<CommodityModel> list, OnItemClickListener listener) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dishes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A non-empty payload means only the count changed, so the picture is not reloaded and the
        // listeners are kept.
        if (!payloads.isEmpty()) {
            showCount(holder, list.get(position).count);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder h, final int position) {
        CommodityModel m = list.get(position);
        GlideUtil.loadIcon(m.goods_logo, h.ivIcon);
        h.tvTitle.setText(m.goods_title);
        h.tvSpec.setText(m.spec_desc);
        h.tvPrice.setText(Constants.RMB + Utils.getRMBFormat(m.price));
        showCount(h, m.count);
        // One listener per bind serves four views, and the caller tells them apart by the view it
        // receives. The position is captured now, so a recycled holder reports its current item.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddSubtract(v, h.ivIcon, position);
            }
        };
        h.rlClick.setOnClickListener(l);
        h.ivAdd.setOnClickListener(l);
        h.ivReduce.setOnClickListener(l);
        h.ivAdd02.setOnClickListener(l);
    }

    /**
     * Switches between the two states: count 0 shows the lone add button and hides the counter
     * group, while count 3, for example, hides the lone button and shows 3 between minus and add.
     */
    private void showCount(ViewHolder h, int count) {
        h.tvCount.setText(String.valueOf(count));
        h.ivAdd.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        h.llCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvSpec, tvPrice, tvCount;
        ImageView ivIcon, ivAdd, ivReduce, ivAdd02;
        View rlClick, llCount;

        ViewHolder(View v) {
            super(v);
            rlClick = v.findViewById(R.id.rl_click);
            ivIcon = v.findViewById(R.id.iv_icon);
            tvTitle = v.findViewById(R.id.tv_title);
            tvSpec = v.findViewById(R.id.tv_spec);
            tvPrice = v.findViewById(R.id.tv_price);
            ivAdd = v.findViewById(R.id.iv_add);
            llCount = v.findViewById(R.id.ll_count);
            ivReduce = v.findViewById(R.id.iv_reduce);
            tvCount = v.findViewById(R.id.tv_count);
            ivAdd02 = v.findViewById(R.id.iv_add02);
        }
    }
}

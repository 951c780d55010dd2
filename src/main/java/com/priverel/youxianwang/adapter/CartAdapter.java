/*
 * Shows the cart as a RecyclerView whose first row is a header view supplied by the caller. The
 * remaining rows are the list's items, each with a check mark, picture, title, spec, price and
 * count. One click listener per row passes the tapped view, the row's picture and the list index
 * to the caller, which tells the controls apart by the view. Updates that carry a payload rewrite
 * only the count text.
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
 * 购物车列表：位置0是头部，列表第n项在位置n+1，回调给出的是列表下标
 */
public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_ITEM = 1;
    private Context context;
    private View header;
    private List<CommodityModel> list;
    private OnItemClickListener listener;

    public CartAdapter(Context context, View header, List<CommodityModel> list, OnItemClickListener listener) {
        this.context = context;
        this.header = header;
        this.list = list;
        this.listener = listener;
        // Gives the header full-width, wrap-content params only when it has none, and leaves
        // params set by the caller alone.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so three items give four rows.
        return list.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            // The header holder wraps the very view passed in; the anonymous subclass is needed
            // because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload on an item row refreshes only the count, so the picture and
        // listeners are not rebound. The header, or an empty payload, falls through to the full
        // bind.
        if (!payloads.isEmpty() && holder instanceof ViewHolder) {
            ((ViewHolder) holder).tvCount.setText(String.valueOf(list.get(position - 1).count));
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ViewHolder)) {
            return;
        }
        final ViewHolder h = (ViewHolder) holder;
        // The list index is the row position minus one, e.g. position 2 shows list item 1.
        final int index = position - 1;
        CommodityModel m = list.get(index);
        h.tvCheck.setSelected(m.isSelected);
        GlideUtil.loadIcon(m.goods_logo, h.ivIcon);
        h.tvTitle.setText(m.goods_title);
        h.tvSpec.setText(m.spec_desc);
        h.tvPrice.setText(Constants.RMB + Utils.getRMBFormat(m.price));
        h.tvCount.setText(String.valueOf(m.count));
        // Built on each bind, so the captured index matches this row's current item.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddSubtract(v, h.ivIcon, index);
            }
        };
        h.tvCheck.setOnClickListener(l);
        h.rlClick.setOnClickListener(l);
        h.ivReduce.setOnClickListener(l);
        h.ivAdd.setOnClickListener(l);
        h.ivDelete.setOnClickListener(l);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCheck, tvTitle, tvSpec, tvPrice, tvCount;
        ImageView ivIcon, ivReduce, ivAdd, ivDelete;
        View rlClick;

        ViewHolder(View v) {
            super(v);
            tvCheck = v.findViewById(R.id.tv_check);
            rlClick = v.findViewById(R.id.rl_click);
            ivIcon = v.findViewById(R.id.iv_icon);
            tvTitle = v.findViewById(R.id.tv_title);
            tvSpec = v.findViewById(R.id.tv_spec);
            tvPrice = v.findViewById(R.id.tv_price);
            ivReduce = v.findViewById(R.id.iv_reduce);
            tvCount = v.findViewById(R.id.tv_count);
            ivAdd = v.findViewById(R.id.iv_add);
            ivDelete = v.findViewById(R.id.iv_delete);
        }
    }
}

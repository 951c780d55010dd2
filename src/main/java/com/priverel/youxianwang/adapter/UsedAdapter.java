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
 * 常用清单（两列网格）
 */
public class UsedAdapter extends RecyclerView.Adapter<UsedAdapter.ViewHolder> {
    private Context context;
    private List<CommodityModel> list;
    private OnItemClickListener listener;

    public UsedAdapter(Context context, List<CommodityModel> list, OnItemClickListener listener) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_used, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder h, final int position) {
        CommodityModel m = list.get(position);
        GlideUtil.loadIcon(m.goods_logo, h.ivIcon);
        h.tvTitle.setText(m.goods_title);
        h.tvPrice.setText(Constants.RMB + Utils.getRMBFormat(m.price));
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddSubtract(v, h.ivIcon, position);
            }
        };
        h.rlClick.setOnClickListener(l);
        h.ivAdd.setOnClickListener(l);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvPrice;
        ImageView ivIcon, ivAdd;
        View rlClick;

        ViewHolder(View v) {
            super(v);
            rlClick = v.findViewById(R.id.rl_click);
            ivIcon = v.findViewById(R.id.iv_icon);
            tvTitle = v.findViewById(R.id.tv_title);
            tvPrice = v.findViewById(R.id.tv_price);
            ivAdd = v.findViewById(R.id.iv_add01);
        }
    }
}

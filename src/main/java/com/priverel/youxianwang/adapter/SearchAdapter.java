/*
 * RecyclerView adapter for a goods row with an icon, a title, optional spec text and a price. It
 * serves search results and the home page's spike and special lists. The layout and the id of the
 * add control are constructor arguments, so a subclass can reuse the binding with another layout.
 * Taps on the row area and on the add control both go to the listener's onAddSubtract with the
 * tapped view, the icon view and the position.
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
 * 商品列表（搜索结果、首页秒杀和特价）
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private Context context;
    private List<CommodityModel> list;
    private OnItemClickListener listener;
    /**
     * layout is the row layout inflated for each holder; addId names the add control inside that
     * layout.
     */
    private int layout, addId;

    public SearchAdapter(Context context, List<CommodityModel> list, OnItemClickListener listener) {
        this(context, list, listener, R.layout.item_search, R.id.tv_add1);
    }

    /**
     * The same goods row in another layout, whose add control has the id addId.
     */
    protected SearchAdapter(Context context, List<CommodityModel> list, OnItemClickListener listener, int layout, int addId) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.layout = layout;
        this.addId = addId;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false), addId);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder h, final int position) {
        CommodityModel m = list.get(position);
        GlideUtil.loadIcon(m.goods_logo, h.ivIcon);
        h.tvTitle.setText(m.goods_title);
        // tvSpec is null when the layout has no tv_spec view, and the spec text is then skipped.
        if (h.tvSpec != null) {
            h.tvSpec.setText(m.spec_desc);
        }
        h.tvPrice.setText(Constants.RMB + Utils.getRMBFormat(m.price));
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon view is passed along so the host can start an animation from it, as
                // MainFragment does when adding to the cart.
                listener.onAddSubtract(v, h.ivIcon, position);
            }
        };
        h.rlClick.setOnClickListener(l);
        h.add.setOnClickListener(l);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvSpec, tvPrice;
        ImageView ivIcon;
        View rlClick, add;

        ViewHolder(View v, int addId) {
            super(v);
            rlClick = v.findViewById(R.id.rl_click);
            ivIcon = v.findViewById(R.id.iv_icon);
            tvTitle = v.findViewById(R.id.tv_title);
            tvSpec = v.findViewById(R.id.tv_spec);
            tvPrice = v.findViewById(R.id.tv_price);
            // The add control is found by addId rather than a fixed id, so item_search resolves
            // tv_add1 and item_used resolves iv_add01.
            add = v.findViewById(addId);
        }
    }
}

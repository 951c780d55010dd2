/*
 * Shows the user's coupons in a RecyclerView with value, the text field in the limit line, title,
 * rule, validity period and a usable state. The position of any tapped row is handed to the
 * listener.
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
import com.priverel.youxianwang.model.CouponModel;
import com.priverel.youxianwang.utils.Utils;

import java.util.List;

/**
 * 我的优惠券
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {
    private Context context;
    private List<CouponModel> list;
    /**
     * Called for every tapped row, usable or not, so the listener has to check use_able itself.
     */
    private OnItemSelectListener listener;

    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }

    public CouponAdapter(Context context, List<CouponModel> list, OnItemSelectListener listener) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, final int position) {
        CouponModel m = list.get(position);
        h.tvValue.setText(Constants.RMB + Utils.getRMBFormat(m.cupon_value));
        h.tvLimit.setText(m.text);
        h.tvTitle.setText(m.cupon_title);
        h.tvRule.setText(m.cupon_rule);
        // The period reads start, then 至, then end, each exactly as received.
        h.tvDate.setText(m.start_time + " 至 " + m.end_time);
        // Any nonzero use_able counts as usable; 0 marks the coupon unusable.
        boolean usable = m.use_able != 0;
        h.tvState.setText(usable ? "可使用" : "不可使用");
        // Unusable coupons are drawn at half opacity; usable ones are reset to full opacity so
        // recycled rows do not stay faded.
        h.itemView.setAlpha(usable ? 1f : 0.5f);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelect(position);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvValue, tvLimit, tvTitle, tvRule, tvDate, tvState;

        ViewHolder(View v) {
            super(v);
            tvValue = v.findViewById(R.id.tv_value);
            tvLimit = v.findViewById(R.id.tv_limit);
            tvTitle = v.findViewById(R.id.tv_title);
            tvRule = v.findViewById(R.id.tv_rule);
            tvDate = v.findViewById(R.id.tv_date);
            tvState = v.findViewById(R.id.tv_state);
        }
    }
}

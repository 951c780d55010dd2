/*
 * RecyclerView adapter for the message list, where each item_notice row shows a notice's time and
 * content. The ViewHolder looks up both TextViews once, so binding only has to set text.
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
import com.priverel.youxianwang.model.NoticeModel;

import java.util.List;

/**
 * 消息列表
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {
    private Context context;
    /**
     * The list is held by reference, so any change to it needs a notify call on this adapter
     * before the list redraws.
     */
    private List<NoticeModel> list;

    public NoticeAdapter(Context context, List<NoticeModel> list) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        // Both fields are set on every bind, so a recycled holder never keeps the text of a
        // previous notice.
        NoticeModel m = list.get(position);
        h.tvTime.setText(m.time);
        h.tvContent.setText(m.content);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime, tvContent;

        ViewHolder(View v) {
            super(v);
            tvTime = v.findViewById(R.id.tv_time);
            tvContent = v.findViewById(R.id.tv_content);
        }
    }
}

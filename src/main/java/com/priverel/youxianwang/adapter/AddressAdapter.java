/*
 * Fills one row per saved address from the given list, showing name, phone, full address and a
 * default badge. Taps on a row's edit control are reported to the listener with that row's
 * position.
 */
package com.priverel.youxianwang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.model.AddressModel;

import java.util.List;

/**
 * 收货地址列表
 */
public class AddressAdapter extends BaseAdapter {
    private Context context;
    private List<AddressModel> list;
    /**
     * Receives only edit taps; taps elsewhere on a row are not handled here.
     */
    private OnChildClickListener listener;

    public interface OnChildClickListener {
        void onChildClick(int position);
    }

    public AddressAdapter(Context context, List<AddressModel> list, OnChildClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no recycled view to reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address, parent, false);
        }
        AddressModel m = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(m.reciever);
        ((TextView) convertView.findViewById(R.id.tv_phone)).setText(m.phone);
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(m.p_c_r + m.address);
        // Only is_default equal to 1 shows the badge; GONE also frees the badge's space.
        convertView.findViewById(R.id.tv_default).setVisibility(m.is_default == 1 ? View.VISIBLE : View.GONE);
        // The listener is set anew on every bind, so a recycled row reports its current position
        // rather than the one it first showed.
        convertView.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChildClick(position);
            }
        });
        return convertView;
    }
}

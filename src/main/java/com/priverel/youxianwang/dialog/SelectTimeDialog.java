/*
 * Dialog that lists delivery time slots at the bottom of the screen. Tapping a slot passes its
 * text to the OnConfirmListener and closes the dialog. The layout and list are built in onCreate,
 * so the slot list is read when the dialog is first shown.
 */
package com.priverel.youxianwang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priverel.youxianwang.R;

import java.util.List;

/**
 * 底部弹出的配送时间选择，点选一个时段即回调并关闭
 */
public class SelectTimeDialog extends Dialog {

    private Context context;
    private List<String> list;
    private OnConfirmListener listener;

    public SelectTimeDialog(@NonNull Context context, List<String> list, OnConfirmListener listener) {
        super(context, R.style.customdialog);
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selecttime);
        // The window attributes are changed after setContentView so the dialog spans the full
        // width, sizes to its content and sits at the bottom over a transparent background.
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.setAttributes(lp);

        ListView listView = (ListView) findViewById(R.id.listview);
        // Slots are shown as plain text rows using the platform's simple_list_item_1 layout.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener gets the slot before dismiss is called, so it runs while the dialog
                // is still showing.
                listener.onConfirm(list.get(position));
                dismiss();
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm(String slot);
    }
}

/*
 * Full-screen dialog that lists coupons and reports which one the user taps. The list given to the
 * constructor feeds the adapter, so the position sent back indexes into that same list. Tapping an
 * item or the close icon always dismisses the dialog.
 */
package com.priverel.youxianwang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.adapter.CuponAdapter;
import com.priverel.youxianwang.model.CouponModel;

import java.util.List;

public class CuponDialog extends Dialog {

    private ListView listView;
    private ImageView ivClose;
    private Context context;
    private CuponAdapter adapter;
    /**
     * Held only to build the adapter in initView; later changes reach the screen only through that
     * adapter.
     */
    private List<CouponModel> list;
    private OnItemClickListener listener;

    public CuponDialog(@NonNull Context context, List<CouponModel> list, OnItemClickListener listener) {
        super(context, R.style.customdialog);
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cupon);
        setCanceledOnTouchOutside(false);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();

        // MATCH_PARENT on both sides makes the dialog cover the whole window.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        initView();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        ivClose = findViewById(R.id.iv_close);

        adapter = new CuponAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional; without one, a tap only closes the dialog.
                if (listener != null) {
                    // position is the row index, for example 2 for the third coupon in the list
                    // passed in.
                    listener.onItemClick(position);
                }
                dismiss();
            }
        });
        // Closing by the icon sends no callback, so the caller can't tell a close apart from no
        // choice at all.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}

/*
 * Bottom sheet offering four share targets plus cancel. A tap on any target passes that button's
 * view id to the caller's listener, which decides how to share; the dialog then closes whatever
 * was tapped. Touching outside does not close it.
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
import android.widget.TextView;

import com.priverel.youxianwang.R;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private TextView tvWechat;
    private TextView tvWechattl;
    private Context context;
    /**
     * Optional; with no listener a target tap only closes the sheet.
     */
    private OnShareListener listener;
    private TextView tvQq;
    private TextView tvQzone;
    private TextView btnCancel;

    public ShareDialog(@NonNull Context context, OnShareListener listener) {
        super(context, R.style.customdialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        setCanceledOnTouchOutside(false);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Full width and content height at the bottom, with a transparent window so the layout's
        // own background shows.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.setAttributes(lp);
        initView();
    }

    private void initView() {
        tvWechat = (TextView) findViewById(R.id.tv_wechat);
        tvWechattl = (TextView) findViewById(R.id.tv_wechattl);
        tvQq = (TextView) findViewById(R.id.tv_qq);
        tvQzone = (TextView) findViewById(R.id.tv_qzone);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);

        tvWechat.setOnClickListener(this);
        tvQzone.setOnClickListener(this);
        tvQq.setOnClickListener(this);
        tvWechattl.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All four targets share one branch; the listener tells them apart by the id it
            // receives.
            case R.id.tv_wechat:
            case R.id.tv_wechattl:
            case R.id.tv_qq:
            case R.id.tv_qzone:
                if (listener != null) {
                    // The id is the clicked resource id, so callers compare it with
                    // R.id.tv_wechat, R.id.tv_wechattl, R.id.tv_qq or R.id.tv_qzone.
                    listener.onShare(v.getId());
                }
                break;
            default:
                break;
        }
        // Cancel falls to default and reaches only this dismiss.
        dismiss();
    }

    /**
     * Called at most once per opening, before the dialog is dismissed.
     */
    public interface OnShareListener {
        void onShare(int id);
    }
}

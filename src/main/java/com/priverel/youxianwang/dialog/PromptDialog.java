/*
 * Small centered dialog showing a message with cancel and confirm buttons. Cancel is handled here
 * and closes the dialog. Confirm is wired straight to the caller's click listener, so closing on
 * confirm is up to that listener.
 */
package com.priverel.youxianwang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.utils.DensityUtil;

public class PromptDialog extends Dialog implements View.OnClickListener {
    TextView tvMsg;
    TextView tvCancle;
    TextView tvConfirm;
    private String msg;
    private Context context;
    /**
     * Attached directly to the confirm button; it receives that button's view, not this dialog.
     */
    private View.OnClickListener listener;

    public PromptDialog(@NonNull Context context, String msg, View.OnClickListener listener) {
        super(context, R.style.customdialog);
        this.context = context;
        this.msg = msg;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prompt);
        setCanceledOnTouchOutside(false);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Fixed 220 by 110 dp, the same size as CallDialog, centered on screen.
        lp.height = DensityUtil.dip2px(context, 110);
        lp.width = DensityUtil.dip2px(context, 220);
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);
        initView();
    }

    private void initView() {
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        tvCancle = findViewById(R.id.tv_cancle);
        tvConfirm = findViewById(R.id.tv_confirm);

        tvMsg.setText(msg);

        tvCancle.setOnClickListener(this);
        // This dialog's own onClick never sees confirm taps, since this listener replaces it on
        // that button.
        tvConfirm.setOnClickListener(listener);

    }

    @Override
    public void onClick(View v) {
        // Only cancel is routed to this handler, so this check is its only case.
        if (v.getId() == R.id.tv_cancle) {
            dismiss();
        }
    }
}

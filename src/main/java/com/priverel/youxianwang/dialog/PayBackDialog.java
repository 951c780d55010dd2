/*
 * Centered confirm dialog with cancel and confirm buttons. Confirm calls the optional listener and
 * then closes; cancel only closes. Both size sides follow the layout's content, and touches
 * outside do not close it.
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

public class PayBackDialog extends Dialog implements View.OnClickListener{
    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnCancel;
    private TextView btnConfirm;
    private OnConfirmListener listener;
    private Context context;

    public PayBackDialog(@NonNull Context context, OnConfirmListener listener) {
        super(context, R.style.customdialog);
        this.context=context;
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_payback);
        setCanceledOnTouchOutside(false);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // WRAP_CONTENT on both sides lets the layout alone decide the dialog's size.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);
        initView();
    }
    private void initView(){
        btnCancel=(TextView)findViewById(R.id.btn_cancel);
        btnConfirm=(TextView) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                dismiss();
                break;
            // The listener runs before dismiss; with no listener, confirm just closes the dialog.
            case R.id.btn_confirm:
               if (listener!=null){
                   listener.onConfirm();
               }
               dismiss();
               break;
            default:
                break;
        }
    }

    /**
     * Fired once per confirm tap, just before the dialog is dismissed.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}

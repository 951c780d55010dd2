/*
 * Bottom confirmation sheet for a delete action with cancel and confirm buttons. Confirm calls the
 * caller's listener, if any, and then closes; cancel only closes. Touching outside does nothing,
 * though the back key still cancels by the dialog default.
 */
package com.priverel.youxianwang.dialog;

import android.annotation.SuppressLint;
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

public class DeleteDialog extends Dialog implements View.OnClickListener{

    private TextView btnCancel;
    private TextView btnConfirm;
    /**
     * Optional; a null listener turns confirm into a plain close.
     */
    private OnConfirmListener listener;
    private Context context;

    public DeleteDialog(@NonNull Context context, OnConfirmListener listener) {
        super(context, R.style.customdialog);
        this.context=context;
        this.listener=listener;
    }

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirmdelete);
        setCanceledOnTouchOutside(false);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Full width with height from its content, anchored to the bottom of the screen.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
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
            // The listener runs before dismiss, so it can still read the dialog state while the
            // dialog is showing.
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
     * Fired once per confirm tap, before the dialog closes.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}

/*
 * Bottom sheet for choosing a gender, which reports the choice as a short string code to the
 * caller's listener. Female sends "0" and male sends "1"; cancel reports nothing. Every tap closes
 * the sheet.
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

public class ModifySexDialog extends Dialog implements View.OnClickListener {
    TextView tvMale;
    TextView tvCancle;
    TextView tvFemale;
    private Context context;
    /**
     * Called without a null check in onClick, so a listener must be given whenever male or female
     * can be tapped.
     */
    private OnModifyListener listener;

    public ModifySexDialog(@NonNull Context context, OnModifyListener listener) {
        super(context, R.style.customdialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modifysex);
        setCanceledOnTouchOutside(false);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // 150 dp tall, full width and bottom-anchored, with a transparent window so only the
        // layout's own background shows.
        lp.height = DensityUtil.dip2px(context, 150);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.setAttributes(lp);
        initView();
    }

    private void initView() {
        tvMale = (TextView) findViewById(R.id.tv_male);
        tvCancle = findViewById(R.id.tv_cancle);
        tvFemale = findViewById(R.id.tv_female);

        tvMale.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        tvFemale.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_female:
                // Female is sent as "0" and male as "1"; callers save or send these codes, not
                // labels.
                listener.onModify("0");
                break;
            case R.id.tv_male:
                listener.onModify("1");
                break;
            default:
                break;
        }
        // Cancel reaches here through default, so it closes without any callback.
        dismiss();
    }


    /**
     * Receives "0" or "1" only; a cancel gives no call at all.
     */
    public interface OnModifyListener {
        void onModify(String sex);
    }
}

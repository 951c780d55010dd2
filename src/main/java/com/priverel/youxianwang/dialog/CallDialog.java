/*
 * Shows a small centered dialog with a phone number and, on confirm, dials it directly. A tap on
 * call first checks the CALL_PHONE runtime permission through RxPermissions on Android 6.0 and
 * later, then either places the call or shows a toast. Below that version the permission is
 * granted at install time, so the call starts at once.
 */
package com.priverel.youxianwang.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.utils.DensityUtil;
import com.luck.picture.lib.permissions.RxPermissions;

import io.reactivex.functions.Consumer;

public class CallDialog extends Dialog implements View.OnClickListener {
    TextView tvPhone;
    TextView tvCancle;
    TextView tvCall;
    private Context context;
    private String mobile;

    /**
     * mobile is shown as the label and also used as the number to dial.
     */
    public CallDialog(@NonNull Context context,String mobile) {
        super(context, R.style.customdialog);
        this.context=context;
        this.mobile=mobile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_phone);
        // Touches outside do not close the dialog; only cancel, a successful call or the back key
        // do.
        setCanceledOnTouchOutside(false);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Fixed 220 by 110 dp size, converted to pixels for the current screen density.
        lp.height = DensityUtil.dip2px(context, 110);
        lp.width = DensityUtil.dip2px(context, 220);
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);
        initView();
    }

    private void initView() {
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvCancle = findViewById(R.id.tv_cancle);
        tvCall = findViewById(R.id.tv_call);

        tvPhone.setText(mobile);

        tvCancle.setOnClickListener(this);
        tvCall.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancle) {
            dismiss();
        }else if (v.getId()==R.id.tv_call){
            checkPermissions();
        }
    }
    private void checkPermissions(){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The context is cast to Activity, so this dialog has to be built with an Activity
                // context.
                RxPermissions permissions = new RxPermissions((Activity) context);
                permissions.request(Manifest.permission.CALL_PHONE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            callPhone();

                        } else {
                            Toast.makeText(context,"请打开电话权限",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else{
                callPhone();
            }

    }

    @SuppressLint("MissingPermission")
    public void callPhone(){
        // Dismisses before starting the call so the dialog is gone when the user comes back to the
        // app.
        dismiss();
        Intent intent = new Intent(Intent.ACTION_CALL);

        // The tel: scheme makes ACTION_CALL dial the number straight away, without the dialer
        // confirm step.
        Uri data = Uri.parse("tel:" + mobile);
        intent.setData(data);
        context.startActivity(intent);
    }
}

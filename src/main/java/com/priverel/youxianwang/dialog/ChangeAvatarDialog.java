/*
 * Bottom sheet that lets the user pick a new avatar from the camera or the photo album. Each
 * choice hands off to PictureUtil with the owning activity. Every tap, including cancel, closes
 * the sheet afterward.
 */
package com.priverel.youxianwang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.utils.DensityUtil;
import com.priverel.youxianwang.utils.PictureUtil;

public class ChangeAvatarDialog extends Dialog implements View.OnClickListener {
    TextView tvCamera;
    TextView tvCancle;
    TextView tvAlbum;
    /**
     * Kept as an Activity because PictureUtil needs one to launch the camera or album.
     */
    private Activity activity;


    public ChangeAvatarDialog(@NonNull Activity context) {
        super(context, R.style.customdialog);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_changeavatar);
        setCanceledOnTouchOutside(false);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Full width, 150 dp tall, anchored to the bottom; the transparent window background lets
        // the layout's own background show instead of the dialog frame.
        lp.height = DensityUtil.dip2px(activity, 150);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.setAttributes(lp);
        initView();
    }

    private void initView() {
        tvCamera = (TextView) findViewById(R.id.tv_camera);
        tvCancle = findViewById(R.id.tv_cancle);
        tvAlbum = findViewById(R.id.tv_album);

        tvCamera.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel has no case of its own and falls to default, so it only closes the sheet below.
        switch (v.getId()) {
            case R.id.tv_album:
                // Argument values are passed through to PictureUtil as given.
                PictureUtil.getAlbum(activity, true, true, 1, false);
                break;
            case R.id.tv_camera:
                PictureUtil.takePhoto(activity, true, true);
                break;
            default:
                break;
        }
        // Runs for every button after any picker launch, so the sheet never stays open.
        dismiss();
    }


}

/*
 * Settings screen that shows the cache size and a masked phone number. It also offers entries for
 * the about page, identity check, cache clearing, sharing, password change and logout. Share info
 * is fetched once on create, and the share dialog opens only after that info has arrived. The
 * option chosen in the dialog comes back through onShare.
 */
package com.priverel.youxianwang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.dialog.ShareDialog;
import com.priverel.youxianwang.model.ShareInfoModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.utils.CachManager;
import com.priverel.youxianwang.utils.ShareUtil;

public class SettingActivity extends BaseActivity implements ShareDialog.OnShareListener {


    @BindView(R.id.tv_nick)
    TextView tvNick;
    @BindView(R.id.tv_phone)
    TextView tvPhone;

    private ShareDialog dialog;
    private ShareInfoModel shareInfoModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);

        initView();
        getShareInfo();
    }

    @Override
    public void initView() {
        setTvCenter("设置");
        try {
            // tvNick shows the cache size text, and any exception while computing it falls back to
            // "0K".
            tvNick.setText(CachManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
            tvNick.setText("0K");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone number is read here rather than in onCreate, so a number changed on another
        // screen shows on return.
        showMobile();
    }

    @OnClick({R.id.tv_click02, R.id.tv_click01, R.id.rl_click01, R.id.tv_click03, R.id.tv_click04, R.id.btn_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_click02:
                Bundle b1 = new Bundle();
                b1.putString("urlkey", "http://app.freshmart.example/api.php/v1/getGYWM");
                b1.putString("titlekey", "关于我们");
                start(WebActivity.class, b1);
                break;
            case R.id.tv_click01:
                start(VerifyIdentidyActivity.class, null, 200);
                break;
            case R.id.rl_click01:
                // The label is set to "0K" directly instead of recomputing the size.
                CachManager.clearAllCache(this);
                tvNick.setText("0K");
                break;
            case R.id.tv_click03:
                // If the earlier fetch has not succeeded, this tap retries it and shows nothing.
                // The user must tap again once the info has arrived.
                if (shareInfoModel == null) { // 避免接口没调通
                    getShareInfo();
                } else {
                    showShareDialog();
                }

                break;
            case R.id.tv_click04:
                start(ModifyPwdActivity.class, null);
                break;
            case R.id.btn_logout:
                // Logout wipes every stored preference, not only the login keys. It then
                // broadcasts "action_mine_profile" so the profile screen can redraw.
                getSpHelper().clear();

                // 刷新界面
                Intent intent = new Intent("action_mine_profile");
                sendBroadcast(intent);
                finish();
                break;
        }
    }

    private void showShareDialog() {
        // The dialog is created on first use and reused afterwards.
        if (dialog == null) {
            dialog = new ShareDialog(this, this);
        }
        dialog.show();
    }


    private void showMobile() {
        // A missing mobile gives an empty string, which is shorter than the masking length and is
        // shown as is.
        String mobile = (String) getSpHelper().getSharedPreference("mobile_key", "");
        // 号码过短时不做遮挡
        if (mobile.length() >= 7) {
            // Digits 4 to 7 are masked. For example, "12345678901" displays "123****8901".
            mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
        }
        tvPhone.setText(mobile);
    }


    @Override
    public void onShare(int id) {
        // Dispatches by the id of the option tapped in ShareDialog. shareInfoModel is non-null
        // here because the dialog is only opened once it is set.
        switch (id) {
            case R.id.tv_wechattl:
                ShareUtil.shareWechatTl(this, shareInfoModel);
                break;
            case R.id.tv_wechat:
                ShareUtil.shareWechat(this, shareInfoModel);
                break;
            case R.id.tv_qq:
                ShareUtil.shareQQ(this, shareInfoModel);
                break;
            case R.id.tv_qzone:
                ShareUtil.shareQzone(this, shareInfoModel);
                break;
        }
    }

    /**
     * 获取分享信息
     */
    private void getShareInfo() {
        ApiInterface.shareInfo api = RetrofitFactory.get().create(ApiInterface.shareInfo.class);
        new RequestBuilder<Response<ShareInfoModel>>().call(api.get())
                .listener(new RequestBuilder.ResponseListener<Response<ShareInfoModel>>() {
                    @Override
                    public void onResponse(Response<ShareInfoModel> res) {
                        // On failure shareInfoModel stays null, so tapping tv_click03 will fetch
                        // again.
                        if (res.isSucess()) {
                            shareInfoModel = res.getData();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();

    }

}

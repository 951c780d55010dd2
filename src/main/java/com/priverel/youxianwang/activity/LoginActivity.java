/*
 * Signs in with the phone number handed over by the previous screen and a typed password. The
 * login button is enabled only while the password is non-empty. On a successful reply, the
 * returned profile and freight prices are stored through getSpHelper(), an "action_mine_profile"
 * broadcast is sent, and the screen closes. A failed reply shows the server's message instead. The
 * links open the terms pages in WebActivity, and the forget link starts password recovery.
 */
package com.priverel.youxianwang.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.model.LoginInfoModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;

public class LoginActivity extends BaseActivity  {
    @BindView(R.id.tv_link)
    TextView tvLink;
    @BindView(R.id.tv_link1)
    TextView tvLink1;
    @BindView(R.id.tv_forget)
    TextView tvForget;
    @BindView(R.id.ed_password)
    EditText edPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;
    /**
     * Phone number received from the caller; it is never edited on this screen.
     */
    private String mobile;
    /**
     * Latest password text, updated by the watcher before any login request.
     */
    private String password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        setAppBar(true);
        tvLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvLink.getPaint().setAntiAlias(true);
        tvLink1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvLink1.getPaint().setAntiAlias(true);
        // mobile comes only from the "mobile_key" extra set by the caller, such as
        // InputMobileActivity. The screen has no phone field of its own.
        bundle = getIntent().getExtras();
        if(bundle != null){
            mobile = bundle.getString("mobile_key");
        }
        edPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                password = edPassword.getText().toString();
                // Any non-empty password enables login, and clearing the box disables it again.
                btnLogin.setEnabled(!TextUtils.isEmpty(password));
            }
        });
    }



    @OnClick({R.id.tv_back, R.id.tv_link, R.id.tv_link1, R.id.tv_forget, R.id.btn_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_link:
                goToWeb("服务条款", "http://app.freshmart.example/api.php/v1/regFWTK");
                break;
            case R.id.tv_link1:
                goToWeb("隐私条款", "http://app.freshmart.example/api.php/v1/regYSTK");
                break;
            case R.id.tv_forget:
                // Passes null for the bundle, so the phone number is not handed over to the
                // recovery screen.
                start(RetrievePwdSteponeActivity.class,null);
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    private void goToWeb(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("urlkey", url);
        bundle.putString("titlekey", title);
        start(WebActivity.class, bundle);
    }

    private void login(){
        ApiInterface.login iLogin = RetrofitFactory.get().create(ApiInterface.login.class);
        // mobile and password are the fields last set by initView and the watcher. The constant 2
        // is sent unchanged on every call.
        new RequestBuilder().call(iLogin.post(mobile,password,2))
                .listener(new RequestBuilder.ResponseListener<Response<LoginInfoModel>>() {
                    @Override
                    public void onResponse(Response<LoginInfoModel> response) {
                        if (response.isSucess()){
                            LoginInfoModel infoModel = response.getData();
                            // Ten profile values are stored under fixed keys, for example
                            // member_id under "userid_key". All of this happens before the
                            // broadcast is sent.
                            getSpHelper().put("mobile_key",infoModel.phone);
                            getSpHelper().put("nick_key",infoModel.nickname);
                            getSpHelper().put("sex_key",infoModel.sex);
                            getSpHelper().put("userid_key",infoModel.member_id);
                            getSpHelper().put("avatar_key",infoModel.headimg);
                            getSpHelper().put("vip_key",infoModel.vip);
                            getSpHelper().put("customerphone_key",infoModel.service_phone);
                            getSpHelper().put("freight_key",infoModel.freight_price);
                            getSpHelper().put("vipfree_key",infoModel.vip_free_freight_price);
                            getSpHelper().put("free_key",infoModel.free_freight_price);
                            // Receivers registered for "action_mine_profile" learn that login
                            // succeeded. finish then returns to the screen below.
                            sendBroadcast(new Intent("action_mine_profile"));
                            finish();
                        }else{
                            // On a failed reply the server's msg is shown, and the screen stays
                            // open for another try.
                            showToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        showToast(getString(R.string.net_error));
                    }
                })
                .send();
    }

}

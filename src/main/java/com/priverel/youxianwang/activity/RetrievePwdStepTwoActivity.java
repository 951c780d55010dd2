/*
 * Second password-recovery screen: it takes the mobile number from the launching Intent, collects
 * the new password twice and submits it. Watchers enable the confirm button only when both fields
 * are non-empty. changePwd compares the two locally, sends the request only when they match, and
 * closes the screen on success.
 */
package com.priverel.youxianwang.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;

/**
 * 找回密码
 */
public class RetrievePwdStepTwoActivity extends BaseActivity {


    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_confirmpwd)
    EditText etConfirmpwd;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    /**
     * Latest text of the two fields, kept by the watchers; mobile comes from the "mobile_key"
     * extra.
     */
    private String pwd;
    private String confirmpwd;
    private String mobile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrievepwd_steptwo);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        setTvCenter("找回密码");

        bundle = getIntent().getExtras();

        if (bundle != null) {
            mobile = bundle.getString("mobile_key");
        }

        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pwd = etPwd.getText().toString();
                // Both fields must be non-empty; whether they are equal is checked only on click.
                btnConfirm
                        .setEnabled(!TextUtils.isEmpty(confirmpwd) && !TextUtils.isEmpty(pwd));
            }
        });

        etConfirmpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmpwd = etConfirmpwd.getText().toString();
                btnConfirm.setEnabled(!TextUtils.isEmpty(confirmpwd) && !TextUtils.isEmpty(pwd));
            }
        });
    }

    @OnClick(R.id.btn_confirm)
    public void onViewClicked() {
        changePwd();
    }

    /**
     * 更改密码
     */
    private void changePwd() {
        // The comparison is exact, so "abc1" against "abc1 " counts as a mismatch and no request
        // is sent.
        if (!pwd.equals(confirmpwd)) {
            showToast("密码与确认密码不一致");
        } else {
            // Sends mobile and the new password; success finishes the screen, otherwise the server
            // message or the net_error text is shown.
            ApiInterface.changePwd changePwdApi = RetrofitFactory.get().create(ApiInterface.changePwd.class);
            new RequestBuilder()
                    .call(changePwdApi.get(mobile, pwd))
                    .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                        @Override
                        public void onResponse(Response<Object> registerModelResponse) {
                            if (registerModelResponse.isSucess()) {
                                finish();
                            } else {
                                showToast(registerModelResponse.msg);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            showToast(getString(R.string.net_error));
                        }
                    }).send();

        }
    }
}

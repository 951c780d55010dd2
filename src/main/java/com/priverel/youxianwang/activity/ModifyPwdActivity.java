/*
 * Changes the account password in two server steps: the old password is first verified against the
 * stored mobile number, and only then is the new password submitted. Three text watchers keep
 * oldpwd, pwd and confirmpwd in sync with their fields and enable the confirm button only while
 * all three are non-empty. changePwd runs the local checks and hands off to checkOldPwd while
 * verification is pending. checkOldPwd calls changePwd again once the server accepts the old
 * password. The oldPwdChecked flag links the two calls and is cleared as soon as it is consumed,
 * so each submission re-verifies.
 */
package com.priverel.youxianwang.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class ModifyPwdActivity extends BaseActivity {

    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_oldpwd)
    EditText etOldpwd;
    @BindView(R.id.et_confirmpwd)
    EditText etConfirmpwd;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.cb_pwd)
    CheckBox cbPwd;
    private String oldpwd;
    private String confirmpwd;
    private String pwd;
    // 旧密码已通过校验，仅对下一次提交有效
    private boolean oldPwdChecked;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypwd);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        setTvCenter("修改密码");
        // Only the old-password field toggles between plain and masked text; the new and
        // confirmation fields are unaffected.
        cbPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    etOldpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    etOldpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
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
                // The same three-way check is repeated in every watcher, so whichever field
                // changes last decides the button state.
                btnConfirm.setEnabled(!TextUtils.isEmpty(confirmpwd)
                        && !TextUtils.isEmpty(oldpwd)
                        && !TextUtils.isEmpty(pwd));
            }
        });
        etOldpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                oldpwd = etOldpwd.getText().toString();
                btnConfirm.setEnabled(!TextUtils.isEmpty(confirmpwd)
                        && !TextUtils.isEmpty(oldpwd)
                        && !TextUtils.isEmpty(pwd));
            }
        });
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
                btnConfirm.setEnabled(!TextUtils.isEmpty(confirmpwd)
                        && !TextUtils.isEmpty(oldpwd)
                        && !TextUtils.isEmpty(pwd));
            }
        });
    }

    @OnClick({R.id.btn_confirm, R.id.tv_back})
    public void onViewClicked(View view) {
        // Only the confirm button is handled here.
        switch (view.getId()) {
            case R.id.btn_confirm:
                changePwd();
                break;
        }
    }

    // 校验旧密码，通过后再提交修改
    private void checkOldPwd() {
        // Mobile number saved in preferences by ModifyMobileActivity; an empty string is sent when
        // none is stored.
        String mobile = (String) getSpHelper().getSharedPreference("mobile_key", "");
        ApiInterface.checkAuth checkAuth = RetrofitFactory.get().create(ApiInterface.checkAuth.class);
        new RequestBuilder<Response<Integer>>()
                .call(checkAuth.get(mobile, oldpwd))
                .listener(new RequestBuilder.ResponseListener<Response<Integer>>() {
                    @Override
                    public void onResponse(Response<Integer> response) {
                        if (response.isSucess()) {
                            // Set just before re-entering changePwd so that call takes the submit
                            // branch instead of verifying again.
                            oldPwdChecked = true;
                            changePwd();
                        } else {
                            // A rejected old password leaves the flag false, so the next tap
                            // verifies again.
                            showToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showToast(getString(R.string.net_error));
                    }
                }).send();
    }

    /**
     * Each tap runs the checks in order: new equals old, new differs from the confirmation, then
     * server verification. Example: a first tap with valid input finds oldPwdChecked false and
     * calls checkOldPwd. On success that sets the flag and calls back here, the checks pass again,
     * the flag is cleared and the change request is sent.
     */
    private void changePwd() {
        String mobile = (String) getSpHelper().getSharedPreference("mobile_key", "");
        // oldpwd and pwd are non-null here because the button is only enabled once all three
        // fields hold text.
        if (oldpwd.equals(pwd)) {
            showToast("新密码不能与旧密码相同");
        } else if (!pwd.equals(confirmpwd)) {
            showToast("密码与确认密码不一致");
        } else if (!oldPwdChecked) {
            checkOldPwd();
        } else {
            // Cleared before sending, so a later submission must verify the old password again
            // whether or not this request succeeds.
            oldPwdChecked = false;
            ApiInterface.changePwd changePwd = RetrofitFactory.get().create(ApiInterface.changePwd.class);
            // Only the mobile number and new password are sent; the old password was checked by
            // the earlier request.
            new RequestBuilder<Response<Object>>()
                    .call(changePwd.get(mobile,pwd))
                    .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                        @Override
                        public void onResponse(Response<Object> response) {
                            if(response.isSucess()){
                                // The screen closes only after the server confirms the change.
                                finish();
                            }else {
                                showToast(response.msg);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }
                    }).send();
        }
    }


}

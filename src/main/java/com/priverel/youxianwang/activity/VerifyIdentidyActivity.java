/*
 * Asks for the login password before the phone number can be changed. The stored number is shown
 * masked, typing a password enables the confirm button, and confirming sends the number and
 * password to the server. When the reply reports success and carries a user id, the id is passed
 * to ModifyMobileActivity and this screen closes. Otherwise the server's message is shown as a
 * toast.
 */
package com.priverel.youxianwang.activity;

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
import com.priverel.youxianwang.constant.Constants;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;

/**
 * 修改手机号前验证身份：当前手机号 + 登录密码
 */
public class VerifyIdentidyActivity extends BaseActivity {

    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.ed_password)
    EditText edPassword;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    /**
     * Read from shared preferences in initView and sent unmasked in the check request.
     */
    private String mobile;
    /**
     * Kept in step with the password field by the text watcher; checkAuth sends this copy.
     */
    private String password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifyidentidy);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        setTvCenter("验证身份");
        // Falls back to an empty string, which is then shown as is because it is shorter than
        // seven characters.
        mobile = (String) getSpHelper().getSharedPreference(Constants.MOBILEKEY, "");
        String showMobile = mobile;
        // 号码过短时不做遮挡
        if (showMobile.length() >= 7) {
            // Keeps the first three characters and everything from the eighth on, e.g. 12345678901
            // becomes 123****8901.
            showMobile = showMobile.substring(0, 3) + "****" + showMobile.substring(7);
        }
        tvPhone.setText(showMobile);
        edPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                password = edPassword.getText().toString();
                // The button is enabled only while the field holds at least one character.
                btnConfirm.setEnabled(!TextUtils.isEmpty(password));
            }
        });
    }

    @OnClick(R.id.btn_confirm)
    public void onViewClicked(View view) {
        checkAuth();
    }

    private void checkAuth() {
        ApiInterface.checkAuth api = RetrofitFactory.get().create(ApiInterface.checkAuth.class);
        new RequestBuilder<Response<Integer>>()
                .call(api.get(mobile, password))
                .listener(new RequestBuilder.ResponseListener<Response<Integer>>() {
                    @Override
                    public void onResponse(Response<Integer> response) {
                        // A success flag without data is handled like a failure and shows the
                        // message.
                        if (response.isSucess() && response.getData() != null) {
                            Bundle b = new Bundle();
                            // The returned id travels under "userid_key" in the extras of the next
                            // screen.
                            b.putInt("userid_key", response.getData());
                            start(ModifyMobileActivity.class, b);
                            // Finishing removes this screen from the back stack, so Back from the
                            // next screen skips it.
                            finish();
                        } else {
                            showToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                })
                .send();
    }
}

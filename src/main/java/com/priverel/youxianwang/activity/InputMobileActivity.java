/*
 * First step of sign-in: the user types a phone number, and the next button is enabled only for 11
 * characters. A server check then decides whether LoginActivity or RegisterActivity opens next.
 * The text watcher keeps the number in the mobile field, and checkReg and loginOrReg read it later
 * and pass it on under "mobile_key". The two underlined links open WebActivity with a title and a
 * page address.
 */
package com.priverel.youxianwang.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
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
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;

public class InputMobileActivity extends BaseActivity {
    @BindView(R.id.tv_link)
    TextView tvLink;
    @BindView(R.id.tv_link1)
    TextView tvLink1;
    @BindView(R.id.ed_phone)
    EditText edPhone;
    @BindView(R.id.btn_next)
    Button btnNext;
    /**
     * Holds the latest phone text. It stays null until the user types.
     */
    private String mobile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputphonenumber);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        setAppBar(true);
        // setFlags replaces every paint flag with the underline flag, so anti-aliasing is switched
        // back on right after.
        tvLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvLink.getPaint().setAntiAlias(true);
        tvLink1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvLink1.getPaint().setAntiAlias(true);
        edPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the length counts here: any 11 characters enable the button, and 10 or 12
                // disable it.
                mobile = edPhone.getText().toString();
                if (mobile.length() == 11) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }
            }
        });
    }


    @OnClick({R.id.tv_back, R.id.tv_link, R.id.tv_link1, R.id.btn_next})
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
            case R.id.btn_next:
                checkReg();
                break;
        }
    }

    private void goToWeb(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("urlkey", url);
        bundle.putString("titlekey", title);
        start(WebActivity.class, bundle);
    }

    private void checkReg() {
        ApiInterface.checkReg iCheckReg = RetrofitFactory.get().create(ApiInterface.checkReg.class);
        // mobile is the last value set by the watcher. The button can only be pressed while it has
        // 11 characters.
        new RequestBuilder().call(iCheckReg.get(mobile))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        // A successful check is treated as "already registered": success leads to
                        // login and any other status leads to registration. A network error shows a
                        // toast.
                        loginOrReg(response.isSucess());
                    }

                    @Override
                    public void onError(Throwable error) {
                        showToast(getString(R.string.net_error));
                    }
                })
                .send();
    }


    private void loginOrReg(boolean isreg) {
        Bundle bundle = new Bundle();
        bundle.putString("mobile_key", mobile);
        if (isreg) {
            start(LoginActivity.class, bundle);
        } else {
            start(RegisterActivity.class, bundle);
        }
        // The screen finishes after starting the next one, so going back from login or
        // registration does not return here.
        finish();
    }

}

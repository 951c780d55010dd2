/*
 * First password-recovery screen: the user types a mobile number, requests an SMS code and enters
 * it. getCode captures the number, starts a 59-second countdown on the get-code label and keeps
 * the code returned in the response data. The next button compares the typed code with that stored
 * value locally. On a match it opens RetrievePwdStepTwoActivity with the number and closes. The
 * countdown is a Timer posting ticks to a main-thread Handler, cancelled at zero and in onDestroy.
 */
package com.priverel.youxianwang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码
 */
public class RetrievePwdSteponeActivity extends BaseActivity {

    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.btn_next)
    Button btnNext;

    /**
     * mobile is captured when a code is requested, so later edits to the number field are not
     * seen; codeResult holds the code from the server response.
     */
    private String mobile;
    private String codeResult;
    private String code;

    /**
     * 定义定时器
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left, decremented on the Timer's thread and read and reset on the main thread.
     */
    private int time = 59;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrievepwd_stepone);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        setTvCenter("找回密码");

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                code = etCode.getText().toString();
                // Next is enabled only once getCode has captured a number and the code field is
                // non-empty, so typing a code before requesting one leaves it disabled.
                btnNext.setEnabled(!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(code));
            }
        });

    }

    // 倒计时
    private void startTime() {
        tvGetcode.setEnabled(false);
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                time--;
                // The tick runs off the main thread, so the label update goes through the Handler.
                handler.sendEmptyMessage(1);
            }
        };
        // 1000 ms delay and period: the label counts from 58 down to 1 and resets at 0.
        timer.schedule(task, 1000, 1000);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Reset to 59 and cancel, so the next request builds a new Timer.
                if (time == 0) {
                    time = 59;
                    tvGetcode.setEnabled(true);
                    tvGetcode.setText("获取验证码");
                    cancelTime();
                } else {
                    tvGetcode.setText(String.valueOf(time) + "秒后重新获取");
                }
            }
        }
    };

    private void cancelTime() {
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @OnClick({R.id.tv_getcode, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // The typed code is checked against the value from the server; a mismatch shows a
                // toast and stays on this screen.
                if (!code.equals(codeResult)) {
                    showToast("验证码错误");
                    break;
                }
                // Replaces the inherited bundle with one carrying only the number for step two.
                bundle = new Bundle();
                bundle.putString("mobile_key", mobile);
                start(RetrievePwdStepTwoActivity.class, bundle);
                // Finishing removes step one, so going back from step two does not return here.
                finish();
                break;
            case R.id.tv_getcode:
                getCode();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {

        mobile = etMobile.getText().toString();

        // An empty number shows a prompt and starts neither the countdown nor the request.
        if (TextUtils.isEmpty(mobile)) {
            showToast(getString(R.string.input_phone));
        } else {
            startTime();
            ApiInterface.getCode codeApi = RetrofitFactory.get().create(ApiInterface.getCode.class);
            new RequestBuilder()
                    .call(codeApi.get(mobile, ""))
                    .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                        @Override
                        public void onResponse(Response<Object> response) {
                            if (response.isSucess()) {
                                // The response data is cast to String and kept as the expected
                                // code.
                                codeResult = (String) response.getData();
                            } else {
                                showToast(response.msg);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            showToast(getString(R.string.net_error));
                        }
                    }).send();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick reaches the Handler after destruction.
        cancelTime();
    }
}

/*
 * Lets a user replace their bound mobile number. getCode reads the entered number, starts a
 * countdown that locks the code button, and asks the server to send a verification code tagged
 * "changePhone". The confirm button stays disabled until a code is typed; changeMobile then
 * submits the number, the code and the member id from the launching Intent. A background Timer
 * decrements the shared time counter and posts to a main-thread Handler, which updates the button
 * label and stops the timer when the count reaches zero. On success the new number is saved under
 * "mobile_key" in preferences, where the password and VIP screens read it.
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

public class ModifyMobileActivity extends BaseActivity {

    @BindView(R.id.ed_mobile)
    EditText edMobile;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;
    @BindView(R.id.ed_code)
    EditText edCode;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    /**
     * Seconds left before another code may be requested; reset to 59 whenever a countdown
     * finishes.
     */
    private int time = 59;
    private Timer timer;
    private TimerTask task;
    /**
     * Member id from the launching Intent; stays 0 when no extras are supplied.
     */
    private int member;
    /**
     * Number captured by the last getCode call; changeMobile sends this value, not the field's
     * current text.
     */
    private String mobile;
    private String code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifymobile);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        setAppBar(true);
        if (getIntent().getExtras() != null)
            member = getIntent().getExtras().getInt("userid_key");
        edCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                code = edCode.getText().toString();
                // Confirm is enabled only while the code field is non-empty; the phone field is
                // not watched.
                btnConfirm.setEnabled(!TextUtils.isEmpty(code));
            }
        });
    }

    @OnClick({R.id.tv_back, R.id.tv_getcode, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_getcode:
                getCode();
                break;
            case R.id.btn_confirm:
                // Disabled before the request so repeated taps can't submit twice; both callbacks
                // in changeMobile enable it again.
                btnConfirm.setEnabled(false);
                changeMobile();
                break;
        }
    }


    /**
     * The task starts after a one-second delay and then fires every second. Each tick decrements
     * time on the Timer thread and hands display work to handler, since views may only be touched
     * on the main thread. Example: from 59, the first tick shows 58, and the 59th tick reaches 0
     * and resets.
     */
    private void startTime() {
        tvGetcode.setEnabled(false);
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                time--;
                handler.sendEmptyMessage(1);
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Created while the activity is constructed, so it processes messages on the main thread's
     * looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (time == 0) {
                    // Resetting before cancelling leaves the counter ready for the next startTime
                    // call.
                    time = 59;
                    tvGetcode.setEnabled(true);
                    tvGetcode.setText("获取验证码");
                    cancelTime();
                } else {
                    tvGetcode.setText(time + "秒后重新获取");
                }
            }
        }
    };

    /**
     * The null checks cover the case where no countdown was ever started.
     */
    private void cancelTime() {
        if (task != null)
            task.cancel();
        if (timer != null)
            timer.cancel();
    }

    private void getCode() {
        mobile = edMobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号码");
        } else {
            // The countdown starts before the request is sent, so the button stays locked for the
            // full period even if the request fails.
            startTime();
            ApiInterface.getCode getCode = RetrofitFactory.get().create(ApiInterface.getCode.class);
            new RequestBuilder<Response<Object>>()
                    .call(getCode.get(mobile,"changePhone"))
                    .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                        @Override
                        public void onResponse(Response<Object> response) {
                            // Only failures are reported; a successful send needs no feedback
                            // beyond the running countdown.
                            if (!response.isSucess())
                                showToast(response.msg);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            showToast(getString(R.string.net_error));
                        }
                    }).send();
        }
    }

    private void changeMobile(){
        ApiInterface.changeMobile changeMobile =  RetrofitFactory.get().create(ApiInterface.changeMobile.class);
        new RequestBuilder<Response<Object>>()
                .call(changeMobile.get(mobile,code,member))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        btnConfirm.setEnabled(true);
                        if (response.isSucess()){
                            // Stored under the same key that ModifyPwdActivity and NewVipActivity
                            // read the current number from.
                            getSpHelper().put("mobile_key", mobile);
                            finish();
                        }else {
                            showToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        btnConfirm.setEnabled(true);
                        showToast(getString(R.string.net_error));
                    }
                }).send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no further ticks are posted after the screen is gone.
        cancelTime();
    }
}

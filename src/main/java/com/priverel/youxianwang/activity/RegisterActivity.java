/*
 * Completes registration for a mobile number taken from the launching Intent. The user requests an
 * SMS code, then enters the code and a password and submits. Text watchers on both fields enable
 * the register button only when both fields are non-empty. Requesting a code starts a one-second
 * Timer whose ticks are posted through a Handler to the main thread, which counts the label down
 * and re-enables it at zero. A successful registration stores the returned account fields through
 * getSpHelper, broadcasts "action_mine_profile" and closes.
 */
package com.priverel.youxianwang.activity;

import android.content.Intent;
import android.graphics.Paint;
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
import com.priverel.youxianwang.model.LoginInfoModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    @BindView(R.id.ed_code)
    EditText edCode;
    @BindView(R.id.btn_register)
    Button btnRegister;

    /**
     * code and password mirror the two fields and are updated by the watchers; mobile comes only
     * from the Intent extras.
     */
    private String code;
    private String mobile;
    private String password;

    @BindView(R.id.ed_password)
    EditText edPassword;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;

    @BindView(R.id.tv_link)
    TextView tvLink;
    @BindView(R.id.tv_link1)
    TextView tvLink1;

    /**
     * 定义定时器
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left; ticks decrement it on the Timer's thread while the Handler reads and resets it
     * on the main thread.
     */
    private int time = 59;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        // 服务条款的显示
        setAppBar(true);
        // setFlags replaces every paint flag, so anti-aliasing is switched back on right after.
        tvLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvLink.getPaint().setAntiAlias(true);
        tvLink1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvLink1.getPaint().setAntiAlias(true);

        // mobile is read from the "mobile_key" extra; if there are no extras it stays null.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile_key");
        }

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
                // Each watcher re-reads its own field and reuses the other field's last stored
                // value, so the button reflects both fields after every edit.
                changeBtnStatus(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(code) && (password.length() >= 0));
            }
        });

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
                changeBtnStatus(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(code) && (password.length() >= 0));
            }
        });
    }

    private void changeBtnStatus(boolean isEnable) {
        // The only place the register button's enabled state changes.
        btnRegister.setEnabled(isEnable);
    }

    @OnClick({R.id.tv_getcode, R.id.btn_register, R.id.tv_link, R.id.tv_link1, R.id.tv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_link:
                goToWeb("服务条款", "http://app.shop.example/api.php/v1/regFWTK");
                break;
            case R.id.tv_link1:
                goToWeb("隐私条款", "http://app.shop.example/api.php/v1/regYSTK");
                break;
            case R.id.btn_register:
                register();
                break;
            case R.id.tv_getcode:
                // The countdown starts before the request, so the label counts down even if
                // sending the code fails.
                startTime();
                getCode();
                break;
        }
    }

    private void goToWeb(String title, String url) {
        Bundle b = new Bundle();
        b.putString("urlkey", url);
        b.putString("titlekey", title);
        start(WebActivity.class, b);
    }

    // 倒计时
    private void startTime() {
        // Disabling the label blocks further code requests until the countdown reaches zero.
        tvGetcode.setEnabled(false);
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                time--;
                // TimerTask runs on the Timer's background thread, so view changes are passed to
                // the Handler.
                handler.sendEmptyMessage(1);
            }
        };
        // First tick after one second, then one every second; starting from 59, the label shows
        // 58, 57, and so on, and resets when time reaches 0.
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // At zero the counter goes back to 59, the label is restored and the timer
                // cancelled, so the next startTime builds a fresh Timer.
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
        // The null checks cover onDestroy when no countdown was ever started.
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * 获取验证码
     */
    private void getCode() {
        // Requests an SMS code for mobile with an empty second argument; only failures are
        // reported, as the server message or the net_error text.
        ApiInterface.getCode codeApi = RetrofitFactory.get().create(ApiInterface.getCode.class);
        new RequestBuilder()
                .call(codeApi.get(mobile, ""))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if (!response.isSucess()) {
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
     * 注册
     */
    private void register() {
        ApiInterface.register registerApi = RetrofitFactory.get().create(ApiInterface.register.class);
        // Sends mobile, password, the literal 1 and the code in that order.
        new RequestBuilder()
                .call(registerApi.post(mobile, password, 1, code))
                .listener(new RequestBuilder.ResponseListener<Response<LoginInfoModel>>() {
                    @Override
                    public void onResponse(Response<LoginInfoModel> loginModelResponse) {
                        if (loginModelResponse.isSucess()) {
                            if (loginModelResponse.isSucess()) {
                                LoginInfoModel loginModel = loginModelResponse.getData();
                                // Stores the returned account fields under these fixed keys before
                                // anything else happens.
                                getSpHelper().put("mobile_key", loginModel.phone);
                                getSpHelper().put("nick_key", loginModel.nickname);
                                getSpHelper().put("sex_key", loginModel.sex);
                                getSpHelper().put("userid_key", loginModel.member_id);
                                getSpHelper().put("avatar_key", loginModel.headimg);
                                getSpHelper().put("customerphone_key", loginModel.service_phone);
                                // The broadcast follows the writes, so any receiver reading these
                                // keys sees the new values.
                                sendBroadcast(new Intent("action_mine_profile"));
                                finish();
                            }
                        } else {
                            showToast(loginModelResponse.msg);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showToast(getString(R.string.net_error));
                    }
                }).send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from reaching the Handler after the activity is gone.
        cancelTime();
    }
}

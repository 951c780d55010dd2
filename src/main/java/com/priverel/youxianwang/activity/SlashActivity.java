/*
 * Splash screen that counts down three seconds on a Timer and then opens MainActivity, while
 * fetching an ad image in parallel. Timer ticks run off the main thread, so they post messages to
 * handler, which updates the skip button or navigates. Tapping a loaded ad can jump straight to a
 * product or a web page instead.
 */
package com.priverel.youxianwang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.model.AdModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Timer;
import java.util.TimerTask;

public class SlashActivity extends BaseActivity {
    @BindView(R.id.iv_ad)
    ImageView ivAd;
    @BindView(R.id.btn_jump)
    Button btnJump;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left in the countdown, decremented on each tick before being shown.
     */
    private int time = 3;

    private AdModel adModel;

    /**
     * Created on the thread that builds the activity, the main thread, so handleMessage may touch
     * views. Message 0 means the countdown has finished, and 1 means redraw the label.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                goMain();
            } else if (msg.what == 1) {
                // Shows the remaining seconds, e.g. "跳过2" after the first tick.
                btnJump.setText("跳过" + String.valueOf(time));
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        initView();
        // The countdown starts before the ad request, so navigation never waits for the ad.
        startTimer();

        getAd();
    }

    @Override
    public void initView() {
        setAppBar(true);

        tvVersion.setText("@freshmart.example");
    }

    private void getAd() {
        ApiInterface.splashAd api = RetrofitFactory.get().create(ApiInterface.splashAd.class);
        new RequestBuilder<Response<AdModel>>().call(api.get())
                .listener(new RequestBuilder.ResponseListener<Response<AdModel>>() {
                    @Override
                    public void onResponse(Response<AdModel> res) {
                        if (res.isSucess() && !isDestroyed()) {
                            // The image is drawn only on success and while the splash lives. On
                            // failure the splash stays without an ad, and the timer still navigates.
                            adModel = res.getData();
                            renderView();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();
    }

    private void renderView() {
        RequestOptions options = new RequestOptions()
                .centerCrop();
        // Glide loads adModel.pic into ivAd, center-cropped.
        Glide.with(this)
                .load(adModel.pic)
                .apply(options)
                .into(ivAd);
    }

    @OnClick({R.id.iv_ad, R.id.btn_jump})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_ad:
                // Taps made before the ad has arrived do nothing.
                if (adModel != null) {
                    onAdClick();
                }
                break;
            case R.id.btn_jump:
                cancelTimer();
                goMain();
                break;
        }
    }

    private void goMain() {
        start(MainActivity.class, null);
        // finish removes the splash, so Back does not return to it.
        finish();
    }

    private void startTimer() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The first tick, after 1 s, turns 3 into 2 and updates the label, and after 2 s
                // time is 1. At 3 s time reaches 0, the timer is cancelled and message 0 opens
                // MainActivity.
                time--;

                if (time == 0) {
                    // Cancelling before posting stops further ticks from pushing time below zero.
                    cancelTimer();
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }

            }
        };

        timer.schedule(task, 1000, 1000);
    }

    private void cancelTimer() {
        if (task != null) {
            task.cancel();
        }

        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 点击广告跳转
     */
    private void onAdClick() {
        Bundle bundle = new Bundle();
        // Type 1 opens a product and needs a logged-in member (getMember() not 0). Type 2 opens
        // adModel.url in WebActivity, and any other type does nothing.
        switch (adModel.type) {
            case 1:
                if (getMember() == 0) {
                    showToast("请登录后再操作");
                } else {
                    bundle.putInt("goods_id", adModel.goods_id);
                    // MainActivity is started first so it sits beneath the target screen and Back
                    // lands there.
                    start(MainActivity.class, null);
                    start(CommodityDetailActivity.class, bundle);
                    finish();
                }
                break;
            case 2:
                bundle.putString("urlkey", adModel.url);
                bundle.putString("titlekey", adModel.title);
                start(MainActivity.class, null);
                start(WebActivity.class, bundle);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer when the screen goes away, for example after an ad tap finished it
        // early, so no later tick runs.
        cancelTimer();
    }
}

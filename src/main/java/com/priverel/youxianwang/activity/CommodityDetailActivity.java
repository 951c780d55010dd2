/*
 * Shows one product, whose goods_id is read from the intent extras in initView. That id builds the
 * detail web page shown in a WebView and is used by the detail, countdown, add-to-cart and collect
 * requests. loadDetail fills the banner, texts and styled price. When the product is a timed sale
 * (miao == 1), it shows the countdown row and fetches the remaining time. A TimerTask on a
 * background thread decrements the shared timeModel each second and posts messages to a
 * main-thread Handler, which draws two-digit values or the sold-out state. The timer is cancelled
 * in onPause and, while the countdown row is shown, refetched in onResume.
 */
package com.priverel.youxianwang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.model.CommodityDestailModel;
import com.priverel.youxianwang.model.SpikeTimeModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.utils.GlideUtil;
import com.priverel.youxianwang.utils.Utils;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @类 名：CommodityDetailActivity
 * @功能描述：商品详情页
 */
public class CommodityDetailActivity extends BaseActivity implements ImageLoaderInterface {

    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    @BindView(R.id.tv_subtitle)
    TextView tvSubtitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_unitprice)
    TextView tvUnitprice;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_specification)
    TextView tvSpecification;
    @BindView(R.id.tv_remark)
    TextView tvRemark;
    @BindView(R.id.iv_shopping)
    ImageView ivShopping;
    @BindView(R.id.tv_like)
    TextView tvLike;
    @BindView(R.id.tv_add)
    TextView tvAdd;
    @BindView(R.id.tv_point)
    TextView tvPoint;
    @BindView(R.id.rl_hide)
    RelativeLayout rlHide;
    @BindView(R.id.tv_hour)
    TextView tvHour;
    @BindView(R.id.tv_sec)
    TextView tvSec;
    @BindView(R.id.tv_min)
    TextView tvMin;
    /**
     * Looked up with findViewById in initView rather than bound by ButterKnife.
     */
    Banner banner;
    private WebView webView;
    /**
     * Stays 0 when the intent has no extras.
     */
    private int goods_id;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Shared state: the timer thread changes it and the Handler reads it on the main thread.
     */
    private SpikeTimeModel timeModel;
    /**
     * Counts successful adds during this screen's life only; it starts at 0 and is not read from
     * the server.
     */
    private int count = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commoditydetail);
        ButterKnife.bind(this);
        initView();
        // Must follow initView, because goods_id is read there.
        loadDetail();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // onPause cancelled the timer, so a fresh remaining time is fetched and replaces the value
        // frozen at pause. isShown also requires the view to be attached with visible parents.
        if (rlHide.isShown()) {
            getSpikeTime();
        }
    }

    @Override
    public void initView() {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            goods_id = bundle.getInt("goods_id");
        }
        // Called after goods_id is read, because the page address is built from it.
        initWebView();
        banner = (Banner) findViewById(R.id.banner);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);
        banner.isAutoPlay(true);
        // The activity itself is the loader. displayImage casts each path to String and each view
        // to ImageView, so goods_image entries must be strings.
        banner.setImageLoader(this);
    }

    @Override
    public void displayImage(Context context, Object path, View imageView) {
        GlideUtil.loadIcon((String) path, (ImageView) imageView);
    }

    @Override
    public View createImageView(Context context) {
        return new ImageView(context);
    }

    private void initWebView() {
        //创建webView并填充视图
        webView = new WebView(this);
        // Created in code rather than in the layout, so onDestroy removes and destroys it by hand.
        llContainer.addView(webView);
        //加载商品详情网页
        String  url = "http://shop.example/api.php/v1/goodsH5?goods_id="+String.valueOf(goods_id);
        webView.loadUrl(url);
        //硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = webView.getSettings();
        //自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //允许运行JavaScript
        webSettings.setJavaScriptEnabled(true);
        //取消缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        //加载网络图片
        webSettings.setBlockNetworkImage(false);
        //设置WebView加载页面，方便拦截处理网页跳转
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this same WebView; returning true marks the load as handled
                // here.
                view.loadUrl(url);
                return true;
            }
        });
    }


    @OnClick({R.id.tv_add, R.id.tv_like, R.id.iv_shopping})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_add:
                addCart();
                break;
            case R.id.tv_like:
                addLike();
                break;
            case R.id.iv_shopping:
                enterCart();
                break;
        }
    }

    /**
     * 发送广播让主界面跳转购物车页面
     */
    private void enterCart() {
        // Asks the main screen, through a broadcast, to switch to the cart. It then finishes the
        // static SearchActivity and CommonlyUsedActivity instances when they are set, and finally
        // this screen.
        Intent intent=new Intent("action_enter_cart");
        sendBroadcast(intent);
        if(SearchActivity.instance!=null){
            SearchActivity.instance.finish();
        }
        if(CommonlyUsedActivity.instance!=null){
            CommonlyUsedActivity.instance.finish();
        }
        finish();
    }

    /**
     * 获取商品详情
     */
    private void loadDetail() {
        ApiInterface.goodsDetail goodsDetail = RetrofitFactory.get().create(ApiInterface.goodsDetail.class);
        new RequestBuilder<Response<CommodityDestailModel>>()
                .call(goodsDetail.get(goods_id))
                .listener(new RequestBuilder.ResponseListener<Response<CommodityDestailModel>>() {
                    @Override
                    public void onResponse(Response<CommodityDestailModel> response) {
                        // A failed response leaves the views unfilled and shows nothing.
                        if (response.isSucess()) {
                            renderView(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showToast(getString(R.string.net_error));
                    }
                }).send();
    }

    private void renderView(CommodityDestailModel model) {
        banner.setImages(model.goods_image);
        banner.start();
        tvName.setText(model.goods_title);
        tvSubtitle.setText(model.ex_title);
        // If getRMBFormat returns "12.50", the text is "¥ 12.50 /份" and xiegang is 8. The spans
        // then cover ¥ (0..1) at 0.7, the number (2..8) at 1.0 and "/份" (8..10) at 0.6. indexOf
        // takes the first "/", so the formatted price must contain none.
        String price = "¥ " + Utils.getRMBFormat(model.price) + " /份";
        int xiegang = price.indexOf("/");
        SpannableString ssb = new SpannableString(price);
        //设置第一个字及单位的字体大小
        ssb.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(1.0f), 2, xiegang, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(0.6f), xiegang, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvPrice.setText(ssb);
        tvUnitprice.setText(model.price_desc);
        tvSpecification.setText(model.spec_desc);
        tvRemark.setText(model.goods_desc);
        // miao == 1 marks a timed sale. miao_end == 1 disables the add button as sold out. When
        // miao is not 1, the row is hidden and tvAdd keeps its layout state.
        if (model.miao==1){
            rlHide.setVisibility(View.VISIBLE);
            if (model.miao_end==1){
                tvAdd.setText("已售罄");
                tvAdd.setEnabled(false);
            }else {
                tvAdd.setText("加入购物车");
                tvAdd.setEnabled(true);
            }
            getSpikeTime();
        }else {
            rlHide.setVisibility(View.GONE);
        }
    }

    /**
     * 获取秒杀的时间
     */
    private void getSpikeTime() {
        ApiInterface.spikeTime spikeTime = RetrofitFactory.get().create(ApiInterface.spikeTime.class);
        new RequestBuilder<Response<SpikeTimeModel>>()
                .call(spikeTime.get(goods_id))
                .listener(new RequestBuilder.ResponseListener<Response<SpikeTimeModel>>() {
                    @Override
                    public void onResponse(Response<SpikeTimeModel> response) {
                        if (response.isSucess()) {
                            timeModel = response.getData();
                            startTimer();
                        } else {
                            // A failed response is treated as an ended sale: message 0 zeroes the
                            // clock and disables adding.
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();
    }

    /**
     * 开启定时器
     */
    private void startTimer() {
        if (timeModel != null) {
            // Cancelling first keeps a single timer running when both renderView and onResume
            // start one.
            cancelTimer();
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // Borrows down the units, e.g. 1:00:00 becomes 0:59:59 and 0:01:00 becomes
                    // 0:00:59. At 0:00:00, message 0 is sent and the timer cancelled. Message 1
                    // still follows and redraws 00:00:00, while tvAdd stays disabled.
                    if (timeModel.sec == 0) {
                        if (timeModel.min == 0) {
                            if (timeModel.hour == 0) {
                                handler.sendEmptyMessage(0);
                                cancelTimer();
                            } else {
                                timeModel.hour--;
                                timeModel.min = 59;
                                timeModel.sec = 59;
                            }
                        } else {
                            timeModel.min--;
                            timeModel.sec = 59;
                        }
                    } else {
                        timeModel.sec--;
                    }
                    handler.sendEmptyMessage(1);
                }
            };
            // With zero delay the first tick runs at once, so a fetched 0:00:10 is first drawn as
            // 00:00:09.
            mTimer.schedule(mTask, 0, 1000);
        }
    }

    /**
     * Created during construction on the main thread, so messages are handled there. what 0 means
     * the sale ended and 1 means a tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                tvHour.setText("00");
                tvMin.setText("00");
                tvSec.setText("00");
                tvAdd.setText("已售罄");
                tvAdd.setEnabled(false);
            } else if (msg.what == 1) {
                // Pads values below 10, e.g. 7 gives "07" and 12 gives "12".
                if (timeModel.hour < 10) {
                    tvHour.setText("0" + String.valueOf(timeModel.hour));
                } else {
                    tvHour.setText(String.valueOf(timeModel.hour));
                }
                if (timeModel.min < 10) {
                    tvMin.setText("0" + String.valueOf(timeModel.min));
                } else {
                    tvMin.setText(String.valueOf(timeModel.min));
                }
                if (timeModel.sec < 10) {
                    tvSec.setText("0" + String.valueOf(timeModel.sec));
                } else {
                    tvSec.setText(String.valueOf(timeModel.sec));
                }

            }
        }
    };

    /**
     * A cancelled Timer cannot schedule again, which is why startTimer always builds a new one.
     */
    private void cancelTimer() {
        if (mTask != null) {
            mTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void addCart() {
        ApiInterface.addCart addCart = RetrofitFactory.get().create(ApiInterface.addCart.class);
        new RequestBuilder<Response<Object>>()
                .call(addCart.get(getMember(), goods_id))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if (response.isSucess()) {
                            // The badge counts only adds made here; the broadcast lets other
                            // screens refresh their cart count.
                            count = count + 1;
                            tvPoint.setText(String.valueOf(count));
                            tvPoint.setVisibility(View.VISIBLE);
                            Intent intent = new Intent("action_cartcount_refresh");
                            sendBroadcast(intent);
                        } else {
                            showToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();
    }

    private void addLike() {
        ApiInterface.collectGoods collectGoods = RetrofitFactory.get().create(ApiInterface.collectGoods.class);
        new RequestBuilder<Response<Object>>()
                .call(collectGoods.get(getMember(), goods_id))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if (response.isSucess()) {
                            // The selected state marks the item as collected; nothing here clears
                            // it.
                            tvLike.setSelected(true);
                        } else {
                            showToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                // The view is destroyed and removed from its container, and the field is cleared
                // so the WebView is not used again.
                webView.destroy();
                llContainer.removeAllViews();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}

/*
 * Pays for an order or a VIP purchase through Alipay or WeChat. The amount text, order number and
 * VIP flag come from the starting extras. Choosing a method sets pay_type, and on Android 6.0 and
 * later the pay button first asks for phone-state and storage permissions. Then the server is
 * asked for payment parameters, from an endpoint chosen by isVip. pay_type decides where those
 * parameters go. Alipay's PayTask runs on a worker thread and reports back through mHandler; for
 * WeChat a PayReq is built and sent. Both the toolbar back arrow and the hardware back key open a
 * confirmation dialog.
 */
package com.priverel.youxianwang.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.priverel.youxianwang.R;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.dialog.PayBackDialog;
import com.priverel.youxianwang.model.PayParamModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.luck.picture.lib.permissions.RxPermissions;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.functions.Consumer;

import java.util.Map;

/**
 * 微信、支付宝支付
 */
public class PayActivity extends BaseActivity{
	/**
	 * Static so other screens can reach the current payment screen.
	 */
	public static PayActivity instance;
	/**
	 * Static so PaySuccessActivity can read it after payment and choose its message; it is set
	 * from the extras in initView.
	 */
	public static boolean isVip = false;
	@BindView(R.id.tv_amount)
	TextView tvAmount;
	@BindView(R.id.tv_alipay)
	TextView tvAlipay;
	@BindView(R.id.tv_wechat)
	TextView tvWechat;
	@BindView(R.id.btn_pay)
	Button btnPay;
	/**
	 * pay_type stays null until a method is tapped, and the pay button checks for that.
	 */
	private String order_no, pay_type;
	private PayBackDialog dialog;
	private IWXAPI api;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		ButterKnife.bind(this);
		instance = this;
		initView();
		// Created in onCreate, so it exists before a pay tap can reach wechatPay.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	public void initView() {
		setTvCenter("立即支付");
		bundle = getIntent().getExtras();
		if(bundle != null){
			String amount = bundle.getString("amountkey");
			// Expects a non-empty amount string whose first character is a currency sign; that
			// sign is drawn at 80% size.
			SpannableString sb = new SpannableString(amount);
			sb.setSpan(new RelativeSizeSpan(0.8f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sb.setSpan(new RelativeSizeSpan(1f), 1, amount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			tvAmount.setText(sb);
			order_no = bundle.getString("order_onkey");
			isVip = bundle.getBoolean("isvipkey");
		}
		// Sends the toolbar back arrow to the same dialog as the hardware back key.
		setIvBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	@OnClick({R.id.tv_alipay, R.id.tv_wechat, R.id.btn_pay})
	public void onViewClicked(View view) {
		switch (view.getId()){
			case R.id.tv_alipay:
				// The two selections are kept mutually exclusive, so exactly one method looks
				// chosen.
				tvAlipay.setSelected(true);
				tvWechat.setSelected(false);
				pay_type = "alipay";
				break;
			case R.id.tv_wechat:
				tvAlipay.setSelected(false);
				tvWechat.setSelected(true);
				pay_type = "wechat";
				break;
			case R.id.btn_pay:
				// Without a method chosen, no permission request or network call is made.
				if (pay_type == null) {
					showToast("请选择支付方式");
					break;
				}
				checkPermissions();
				break;
		}
	}

	private void showDialog(){
		// The dialog is created once and reused; confirming it finishes this screen.
		if(dialog == null){
			dialog = new PayBackDialog(this, new PayBackDialog.OnConfirmListener() {
				@Override
				public void onConfirm() {
					finish();
				}
			});
		}
		dialog.show();
	}

	private void checkPermissions(){
		// Below Android 6.0 the runtime request is skipped and the same branch runs directly.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			//动态申请读写权限
			RxPermissions permissions = new RxPermissions(this);
			permissions.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.subscribe(new Consumer<Boolean>() {
						@Override
						public void accept(Boolean aBoolean) throws Exception {
							// If a permission is refused, nothing is sent to the server.
							if (aBoolean) {
								if(isVip){
									getPayVipParams();
								}else {
									getPayParams();
								}
							} else {
								showToast("修改头像请打开相机、存储权限");
							}
						}
					});
		} else{
			if(isVip){
				getPayVipParams();
			}else {
				getPayParams();
			}
		}
	}

	/**
	 * For Alipay only the str field is passed on as the order string; for WeChat the whole model
	 * fills the request.
	 */
	private void getPayParams(){
		ApiInterface.payOrder payOrder = RetrofitFactory.get().create(ApiInterface.payOrder.class);
		new RequestBuilder<Response<PayParamModel>>()
				.call(payOrder.post(order_no, pay_type))
				.listener(new RequestBuilder.ResponseListener<Response<PayParamModel>>() {
					@Override
					public void onResponse(Response<PayParamModel> response) {
						// A non-success response does nothing; only onError shows a toast.
						if(response.isSucess()){
							if(pay_type.equals("alipay")){
								alipay(response.getData().str);
							}else {
								wechatPay(response.getData());
							}
						}
					}

					@Override
					public void onError(Throwable throwable) {
						showToast(getString(R.string.net_error));
					}
				})
				.send();
	}

	/**
	 * Same flow as getPayParams, but against the VIP payment endpoint.
	 */
	private void getPayVipParams(){
		ApiInterface.payVip vip = RetrofitFactory.get().create(ApiInterface.payVip.class);
		new RequestBuilder<Response<PayParamModel>>()
				.call(vip.post(order_no, pay_type))
				.listener(new RequestBuilder.ResponseListener<Response<PayParamModel>>() {
					@Override
					public void onResponse(Response<PayParamModel> response) {
						if(response.isSucess()){
							if(pay_type.equals("alipay")){
								alipay(response.getData().str);
							}else {
								wechatPay(response.getData());
							}
						}
					}

					@Override
					public void onError(Throwable throwable) {
						showToast(getString(R.string.net_error));
					}
				})
				.send();
	}

	//用于返回支付宝支付后回调的结果码
	private int SDK_PAY_FLAG = 201;
	//在子线程中执行支付宝支付请求
	private void alipay(final String info) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				//调用支付宝支付API
				PayTask alipay = new PayTask(PayActivity.this);
				//发起支付并等待结果
				Map<String, String> result = alipay.payV2(info,true);
				//信息返回放回到Handler中处理
				Message msg = new Message();
				// The tag lets handleMessage tell this result apart from other messages.
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// payV2 blocks until the user finishes paying, so it runs off the UI thread and hands its
		// result to mHandler.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	//主线程中处理支付宝支付请求结果
	private Handler mHandler = new Handler() {
		// Runs on the main thread, where the Handler was created with the activity, so UI calls
		// are allowed; a resultStatus of "9000" opens PaySuccessActivity and closes this screen,
		// and any other value shows the memo.
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				//获取支付信息
				Map<String, String> map = (Map<String, String>) msg.obj;
				String resultstatus = map.get("resultStatus");
				String memo = map.get("memo");
				if (resultstatus.equals("9000")) {
                    start(PaySuccessActivity.class, null);
					finish();
				} else {
					showToast(memo);
				}
			}
		}
	};

	private void wechatPay(PayParamModel m){
		// Each field is copied from the server's parameters; the WeChat result is not handled in
		// this class.
		PayReq request = new PayReq();
		request.appId = "YOUR_WECHAT_APP_ID";
		request.partnerId = m.partnerid;
		request.prepayId= m.prepayid;
		request.packageValue = m.packageX;
		request.nonceStr= m.noncestr;
		request.timeStamp= m.timestamp;
		request.sign= m.sign;
		api.sendReq(request);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, so the screen closes only when the dialog is confirmed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}

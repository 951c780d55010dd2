/*
 * Confirms a payment, using PayActivity.isVip to choose the message. A VIP payment stores vip_key
 * = 1 in preferences, and an order payment broadcasts "action_order_refresh". The button
 * broadcasts "action_main_logout", finishes OrderActivity and NewVipActivity when their static
 * instances are set, then finishes itself.
 */
package com.priverel.youxianwang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.base.BaseActivity;

/**
 * 支付成功
 */
public class PaySuccessActivity extends BaseActivity{
	@BindView(R.id.tv_02)
	TextView tv02;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submitsuccess);
		ButterKnife.bind(this);
		initView();
	}

	@Override
	public void initView() {
		setTvCenter("支付成功");

		if(PayActivity.isVip){
			tv02.setText(getResources().getString(R.string.vip_success));
			getSpHelper().put("vip_key", 1);
		}else {
			tv02.setText(getResources().getString(R.string.submit_success));
			sendBroadcast(new Intent("action_order_refresh"));
		}
	}

	@OnClick(R.id.tv_01)
	public void onViewClicked() {
		sendBroadcast(new Intent("action_main_logout"));
		// Null checks are needed because either screen may not be open.
		if(OrderActivity.instance != null){
			OrderActivity.instance.finish();
		}
		if(NewVipActivity.instance != null){
			NewVipActivity.instance.finish();
		}
		finish();
	}
}

/*
 * Shows the details of an order that arrives as a serialized OrderModel under "modelkey", without
 * any network request. renderView copies the model's fields into the views and lists the goods
 * through ConfirmOrderAdapter. It also sums the item quantities and shows a total equal to
 * real_price plus cupon_value, with the ¥ sign drawn smaller.
 */
package com.priverel.youxianwang.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.adapter.ConfirmOrderAdapter;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.model.OrderModel;
import com.priverel.youxianwang.utils.Utils;
import com.priverel.youxianwang.widget.NoScrollListView;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity{

	@BindView(R.id.tv_address)
	TextView tvAddress;
	@BindView(R.id.tv_name)
	TextView tvName;
	@BindView(R.id.tv_phone)
	TextView tvPhone;
	@BindView(R.id.listview)
	NoScrollListView listview;
	@BindView(R.id.tv_discount)
	TextView tvDiscount;
	@BindView(R.id.tv_free)
	TextView tvFree;
	@BindView(R.id.tv_totalnum)
	TextView tvTotalnum;
	@BindView(R.id.tv_totalamount)
	TextView tvTotalamount;
	@BindView(R.id.tv_date)
	TextView tvDate;
	@BindView(R.id.tv_time)
	TextView tvTime;
	@BindView(R.id.tv_paytype)
	TextView tvPaytype;
	@BindView(R.id.tv_paytime)
	TextView tvPaytime;
	@BindView(R.id.tv_ordernum)
	TextView tvOrdernum;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		ButterKnife.bind(this);

		initView();
	}

	@Override
	public void initView() {
		setTvCenter("订单详情");
		bundle = getIntent().getExtras();
		if(bundle != null){
			// Without extras nothing is rendered and the layout keeps its default texts.
			OrderModel m = (OrderModel) bundle.getSerializable("modelkey");
			renderView(m);
		}
	}

	private void renderView(OrderModel m) {
		tvAddress.setText(m.address);
		tvName.setText(m.reciever);
		tvPhone.setText(m.phone);
		ConfirmOrderAdapter adapter = new ConfirmOrderAdapter(this, m.goods_list);
		listview.setAdapter(adapter);
		// The coupon value is shown as a deduction, with a leading minus.
		tvDiscount.setText("- ¥" + String.valueOf(m.cupon_value));
		tvFree.setText("¥"+String.valueOf(m.freight_price));
		int num = 0;
		// Sums quantities, not rows: two rows with counts 2 and 3 give "共5件商品".
		for(CommodityModel c : m.goods_list){
			num += c.count;
		}
		tvTotalnum.setText("共" + String.valueOf(num) + "件商品");
		// The total is the amount before the coupon: real_price 45.5 with cupon_value 5 gives
		// 50.5, which is then formatted by getRMBFormat.
		float price = (float) (m.real_price + m.cupon_value);
		String priceText = "¥" + Utils.getRMBFormat(price);
		SpannableString sb = new SpannableString(priceText);
		// The first character, the ¥ added above, is drawn at 80% size and the rest at normal
		// size.
		sb.setSpan(new RelativeSizeSpan(0.8f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		sb.setSpan(new RelativeSizeSpan(1f), 1, priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tvTotalamount.setText(sb);
		tvDate.setText(m.send_date);
		tvTime.setText(m.send_time);
		// A null or empty pay_type shows "-"; any value other than "wechat" is labelled as Alipay.
		if(TextUtils.isEmpty(m.pay_type)){
			tvPaytype.setText("-");
		}else {
			tvPaytype.setText(m.pay_type.equals("wechat")? "微信支付":"支付宝支付");
		}
		tvPaytime.setText(m.pay_at);
		tvOrdernum.setText(m.order_no);
	}
}

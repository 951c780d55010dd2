/*
 * Builds the order-confirmation screen from the cart items passed in the "listkey" extra. It sums
 * the item totals, applies the delivery-fee rules from stored settings, and shows the payable
 * amount under a header with address, delivery date and time, and coupon rows. On creation it
 * fetches the delivery time slots and the default address. The address and coupon pickers return
 * through onActivityResult, and the time dialog returns through onConfirm. Submitting needs a
 * chosen time; it sends totals, the encoded goods string and address fields, and on success
 * broadcasts cart updates and opens PayActivity with the returned order number.
 */
package com.priverel.youxianwang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.adapter.ConfirmOrderAdapter;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.dialog.SelectTimeDialog;
import com.priverel.youxianwang.model.AddressModel;
import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.model.CouponModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConfirmOrderActivity extends BaseActivity implements SelectTimeDialog.OnConfirmListener, View.OnClickListener {
    @BindView(R.id.listview)
    ListView listview;
    private ConfirmOrderAdapter adapter;
    private List<CommodityModel> list = new ArrayList<>();
    private View headView;
    /**
     * These header views live in headView, which is inflated separately, so they are looked up
     * with findViewById instead of ButterKnife.
     */
    private TextView tvAddress, tvPhone, tvName, tvDate, tvTime, tvDiscount, tvDelivery,tvHint;
    private RelativeLayout rlClick, rlClick01, rlClick02;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_free)
    TextView tvFree;
    @BindView(R.id.tv_payment)
    TextView tvPayment;
    private SelectTimeDialog dialog;
    private int vip;
    /**
     * freight_price is the fee actually charged and is zeroed when the free-delivery threshold is
     * met. goods_price is pay_price captured after freight but before any coupon.
     */
    private float freight_price, vipfree, free, goods_price;
    private static final int REQUESTCODE1 = 200, REQUESTCODE2 = 201;
    private String reciever, address, mobile, send_time, goods_str;
    private List<String> timeList = new ArrayList<>();
    /**
     * 0 is sent when no coupon has been chosen.
     */
    private int cupon_id = 0;
    /**
     * Running payable amount: item totals, plus freight when charged, minus a chosen coupon's
     * value.
     */
    private float pay_price = (float) 0.00;//实付金额
    /**
     * Fee waived: equals the stored freight when the threshold is met, otherwise 0.
     */
    private float cut_freight = (float) 0.00;
    private ConfirmOrderActivity instance;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmorder);
        ButterKnife.bind(this);
        instance=this;
        // The header must exist before initView, which writes tvDelivery and adds headView to the
        // list.
        initHeadView();
        initView();
        getTime();
        getDefaultAddress();
    }

    private void initHeadView() {
        headView = View.inflate(this, R.layout.confirmorder_head_view, null);
        tvAddress = (TextView) headView.findViewById(R.id.tv_address);
        tvPhone = (TextView) headView.findViewById(R.id.tv_phone);
        tvName = (TextView) headView.findViewById(R.id.tv_name);
        rlClick = (RelativeLayout) headView.findViewById(R.id.rl_click);
        tvDate = (TextView) headView.findViewById(R.id.tv_date);
        tvTime = (TextView) headView.findViewById(R.id.tv_time);
        rlClick01 = (RelativeLayout) headView.findViewById(R.id.rl_click01);
        rlClick02 = (RelativeLayout) headView.findViewById(R.id.rl_click02);
        tvDiscount = (TextView) headView.findViewById(R.id.tv_discount);
        tvDelivery = (TextView) headView.findViewById(R.id.tv_delivery);
        tvHint=(TextView)headView.findViewById(R.id.tv_hint);
        rlClick.setOnClickListener(this);
        rlClick01.setOnClickListener(this);
        rlClick02.setOnClickListener(this);
        // tvDate is filled here so onConfirm can later parse its date part.
        getDate();
    }

    @Override
    public void initView() {
        setTvCenter("确认订单");
        // Without the extra the list stays empty.
        if (getIntent().hasExtra("listkey")) {
            list.addAll((ArrayList<CommodityModel>) getIntent().getSerializableExtra("listkey"));
        }
        StringBuffer sb=new StringBuffer();
        // Freight and both thresholds come from shared preferences and default to 0. vip 1 uses
        // the vipfree threshold and vip 0 uses free.
        freight_price = (float) getSpHelper().getSharedPreference("freight_key",0.00f);
        vipfree = (float) getSpHelper().getSharedPreference("vipfree_key", 0.00f);
        free = (float) getSpHelper().getSharedPreference("free_key", 0.00f);
        vip = (int) getSpHelper().getSharedPreference("vip_key", 0);

        for(CommodityModel m:list){
            // Example: goods 7 at 10.0 times 2 and goods 9 at 5.0 times 1 give pay_price 25.0 and
            // the string "7,2,10.0-9,1,5.0-".
            float p=m.price*m.count;
            pay_price+=p;
            sb.append(String.valueOf(m.goods_id));
            sb.append(","+String.valueOf(m.count));
            sb.append(","+String.valueOf(m.price)+"-");
        }

        // Example with freight 5 and threshold 30: a total of 25 becomes 30, with freight 5 sent
        // and cut 0. A total of 40 stays 40, with freight_price 0 and cut_freight 5.
        if (vip == 1) {
            if (pay_price < vipfree) {
                pay_price += freight_price;
                tvDelivery.setText("¥" + Utils.getRMBFormat(freight_price));
                tvFree.setText("含配送费");
                cut_freight=0.00f;
            } else {
                cut_freight=freight_price;
                freight_price=0.00f;
                tvFree.setText("满" + Utils.getRMBFormat(vipfree) + "元，免配送费");
            }
        } else if (vip == 0) {
            if (pay_price < free) {
                tvFree.setText("含配送费");
                pay_price += freight_price;
                tvDelivery.setText("¥" + Utils.getRMBFormat(freight_price));
                tvFree.setText("¥"+Utils.getRMBFormat(freight_price));
                cut_freight=0.00f;
            } else {
                cut_freight=freight_price;
                freight_price=0.00f;
                tvFree.setText("满" + Utils.getRMBFormat(free) + "元，免配送费");
            }
        }
        // Captured here, so goods_price includes any charged freight but no coupon.
        goods_price=pay_price;
        goods_str=sb.toString();
        // Removes the trailing '-' that the loop adds after every item; an empty list leaves "".
        if(goods_str.length()>0){
            goods_str=goods_str.substring(0,goods_str.length()-1);
        }
        tvAmount.setText("¥" + Utils.getRMBFormat(pay_price));
        tvPayment.setOnClickListener(this);
        adapter = new ConfirmOrderAdapter(this, list);
        listview.setAdapter(adapter);
        listview.addHeaderView(headView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_click://选择地址
                // The chosen address comes back under REQUESTCODE1 in onActivityResult.
                start(SelectAddressActivity.class,null, REQUESTCODE1);
                break;
            case R.id.rl_click01://选择送货时间
                showDialog();
                break;
            case R.id.rl_click02://选择优惠卷
                bundle = new Bundle();
                // The current payable amount is handed to the coupon screen.
                bundle.putFloat("amountkey", pay_price);
                start(MyCouponActivity.class, bundle,REQUESTCODE2);
                break;
            case R.id.tv_payment://去支付
                submitOrder();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, leaving the address or coupon unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE1) {
                AddressModel m = (AddressModel) data.getSerializableExtra("modelkey");
                renderView(m);
            } else if(requestCode==REQUESTCODE2){
                CouponModel m=(CouponModel) data.getSerializableExtra("modelkey");
                // Records the coupon id for submission, then sets pay_price to goods_price less
                // the coupon value, so a coupon picked again replaces the previous one.
                cupon_id=m.cupon_id;
                tvDiscount.setText("-¥" + String.valueOf(m.cupon_value));
                pay_price = goods_price - m.cupon_value;
                tvAmount.setText("¥" + Utils.getRMBFormat(pay_price));
            }
        }
    }

    private void getDate() {
        // Tomorrow's date in yyyy-MM-dd form followed by the suffix "明天"; onConfirm depends on
        // that suffix.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        tvDate.setText(sf.format(c.getTime()) + "明天");
    }

    private void showDialog() {
        // If the slots have not loaded yet, a tap fetches them instead of opening the dialog. The
        // dialog is created once and reused.
        if (timeList.size() > 0) {
            if (dialog == null) {
                dialog = new SelectTimeDialog(this, timeList, this);
            }
            dialog.show();
        } else {
            getTime();
        }
    }

    @Override
    public void onConfirm(String t) {
        // Cuts tvDate at "明" to keep only the yyyy-MM-dd part, then joins it with the chosen slot
        // by a space to form send_time.
        String s = tvDate.getText().toString();
        int index = s.indexOf("明");
        s = s.substring(0, index);
        send_time = s + " " + t;
        tvTime.setText(t);
    }

    private void getTime() {
        ApiInterface.timeStr str = RetrofitFactory.get().create(ApiInterface.timeStr.class);
        new RequestBuilder<Response<List<String>>>()
                .call(str.get())
                .listener(new RequestBuilder.ResponseListener<Response<List<String>>>() {
                    @Override
                    public void onResponse(Response<List<String>> response) {
                        // A successful fetch replaces all slots; failures and errors leave the old
                        // ones.
                        if (response.isSucess()) {
                            timeList.clear();
                            timeList.addAll(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                })
                .send();
    }

    private void submitOrder(){
        // send_time is set only by onConfirm, so an order cannot be submitted before a time is
        // picked, nor before an address is loaded or chosen.
        if(TextUtils.isEmpty(send_time)){
            showToast("请选择配送时间");
        }else if(TextUtils.isEmpty(address)){
            showToast("请选择收货地址");
        }else {
            // Disabled while the request runs so it cannot be submitted twice; re-enabled on a
            // refused response or an error.
            tvPayment.setEnabled(false);
            ApiInterface.submitOrder order=RetrofitFactory.get().create(ApiInterface.submitOrder.class);
            new RequestBuilder<Response<String>>()
                    .call(order.get(getMember(),freight_price,goods_price,goods_str,cupon_id,reciever,mobile,address,send_time,pay_price,cut_freight))
                    .listener(new RequestBuilder.ResponseListener<Response<String>>() {
                        @Override
                        public void onResponse(Response<String> response) {
                            if(response.isSucess()){
                                // Cart broadcasts go out first. PayActivity then receives the
                                // displayed amount text, including "¥", and the order number from
                                // the response.
                                sendBroadcast(new Intent("action_cartcount_refresh"));
                                sendBroadcast(new Intent("action_enter_cart"));
                                Bundle b=new Bundle();
                                b.putString("amountkey",tvAmount.getText().toString());
                                b.putString("order_onkey",response.getData());
                                start(PayActivity.class,b);
                                finish();
                            }else {
                                tvPayment.setEnabled(true);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            tvPayment.setEnabled(true);
                        }
                    })
                    .send();
        }
    }

    private void getDefaultAddress(){
        ApiInterface.myAddress myaddress=RetrofitFactory.get().create(ApiInterface.myAddress.class);
        new RequestBuilder<Response<List<AddressModel>>>()
                .call(myaddress.get(getMember(),1))
                .listener(new RequestBuilder.ResponseListener<Response<List<AddressModel>>>() {
                    @Override
                    public void onResponse(Response<List<AddressModel>> response) {
                        if(response.isSucess()){
                            renderView(response.getData().get(0));
                        }else {
                            // The hint is shown when no default address could be loaded.
                            tvHint.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        tvHint.setVisibility(View.VISIBLE);
                    }
                })
                .send();
    }

    private void renderView(AddressModel m){
        tvHint.setVisibility(View.GONE);
        reciever = m.reciever;
        // The region and the detailed address are joined without a separator.
        address = m.p_c_r + m.address;
        mobile = m.phone;
        tvAddress.setText(address);
        tvName.setText(TextUtils.isEmpty(reciever) ? "" : reciever);
        tvPhone.setText(TextUtils.isEmpty(mobile) ? "" : mobile);
    }
}

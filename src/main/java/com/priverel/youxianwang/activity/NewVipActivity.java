/*
 * Presents VIP membership: purchase options, a status text that switches between a renewal and a
 * purchase layout, and a grid of benefits. onCreate starts three independent requests, getInfo,
 * getVipText and getBenfit, whose results fill separate parts of the screen in whatever order they
 * arrive. The chosen price defaults to the first purchase option and is replaced whenever the
 * options adapter reports a selection through onSelect. createVipOrder posts an order for that
 * price and hands the returned order number to PayActivity. A static instance field points at the
 * live screen from onCreate until its own onDestroy.
 */
package com.priverel.youxianwang.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.adapter.MemberBenefitAdapter;
import com.priverel.youxianwang.adapter.VipBuyAdapter;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.model.MemberBenefitModel;
import com.priverel.youxianwang.model.VipInfoModel;
import com.priverel.youxianwang.model.VipTextModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class NewVipActivity extends BaseActivity implements VipBuyAdapter.OnSelectListener {


    @BindView(R.id.tv_10)
    TextView tv10;
    @BindView(R.id.tv_nick)
    TextView tvNick;
    @BindView(R.id.tv_01)
    TextView tv01;
    @BindView(R.id.tv_02)
    TextView tv02;
    @BindView(R.id.tv_03)
    TextView tv03;
    @BindView(R.id.recylerview)
    RecyclerView recylerview;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.gridview)
    NoScrollGridView gridview;
    @BindView(R.id.rl_hide)
    RelativeLayout rlHide;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_detail)
    TextView tvDetail;
    @BindView(R.id.tv_validityperiod)
    TextView tvValidityperiod;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;
    /**
     * Public and static, so other classes can reach the live screen through it; cleared in
     * onDestroy only by the instance it points to.
     */
    public static NewVipActivity instance;
    private MemberBenefitAdapter adapter;
    private List<MemberBenefitModel> benefitlList = new ArrayList<>();
    private VipBuyAdapter buyAdapter;
    /**
     * Price of the selected purchase option, sent with the order and shown on the payment screen.
     */
    private String vip_price;
    /**
     * Rule title from the status text, reused as the page title when the rule link is opened.
     */
    private String ruleTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newvip);
        ButterKnife.bind(this);
        // Assigned before the requests start, so it is set before any response arrives.
        instance = this;
        initView();
        getInfo();
        getVipText();
        getBenfit();
    }

    @Override
    public void initView() {
        setTvCenter("VIP会员");
        adapter = new MemberBenefitAdapter(this, benefitlList);
        gridview.setAdapter(adapter);
        recylerview.setLayoutManager(new LinearLayoutManager(this));
    }

    private void getBenfit() {
        ApiInterface.vipRights vipRights = RetrofitFactory.get().create(ApiInterface.vipRights.class);
        new RequestBuilder<Response<List<MemberBenefitModel>>>()
                .call(vipRights.get())
                .listener(new RequestBuilder.ResponseListener<Response<List<MemberBenefitModel>>>() {
                    @Override
                    public void onResponse(Response<List<MemberBenefitModel>> response) {
                        if (response.isSucess()) {
                            benefitlList.clear();
                            benefitlList.addAll(response.getData());
                            // One column per benefit puts every benefit in a single row.
                            gridview.setNumColumns(benefitlList.size());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();
    }


    private void getInfo() {
        ApiInterface.vipInfo info = RetrofitFactory.get().create(ApiInterface.vipInfo.class);
        new RequestBuilder<Response<VipInfoModel>>()
                .call(info.get())
                .listener(new RequestBuilder.ResponseListener<Response<VipInfoModel>>() {
                    @Override
                    public void onResponse(Response<VipInfoModel> response) {
                        if (response.isSucess()) {
                            fillView(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();
    }


    private void fillView(VipInfoModel m) {
        tv01.setText(m.vip_title);
        tv02.setText(m.vip_ex_title);
        tv03.setText(m.vip_ex_title2);
        // Preselects the first option so an order can be placed without tapping one; buy_list must
        // hold at least one entry.
        vip_price = m.buy_list.get(0).vip_price;
        buyAdapter = new VipBuyAdapter(this, m.buy_list, this);
        recylerview.setAdapter(buyAdapter);
    }


    private void createVipOrder() {
        // Empty until getInfo succeeds or an option is selected.
        if (TextUtils.isEmpty(vip_price)) {
            showToast("请选择VIP");
        } else {
            // Disabled while the order request runs so repeated taps can't place duplicate orders;
            // both callbacks enable it again.
            btnConfirm.setEnabled(false);
            ApiInterface.vipOrder order = RetrofitFactory.get().create(ApiInterface.vipOrder.class);
            new RequestBuilder<Response<String>>()
                    .call(order.post(getMember(), vip_price))
                    .listener(new RequestBuilder.ResponseListener<Response<String>>() {
                        @Override
                        public void onResponse(Response<String> response) {
                            btnConfirm.setEnabled(true);
                            if (response.isSucess()) {
                                bundle = new Bundle();
                                // The amount is passed as display text with a currency sign; the
                                // returned data is the order number.
                                bundle.putString("amountkey", "¥" + vip_price);
                                bundle.putString("order_onkey", response.getData());
                                bundle.putBoolean("isvipkey", true);
                                start(PayActivity.class, bundle);
                            } else {
                                showToast(response.msg);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            btnConfirm.setEnabled(true);
                        }
                    }).send();
        }
    }

    private void getVipText() {
        ApiInterface.vipText vipText = RetrofitFactory.get().create(ApiInterface.vipText.class);
        new RequestBuilder<Response<VipTextModel>>()
                .call(vipText.get(getMember()))
                .listener(new RequestBuilder.ResponseListener<Response<VipTextModel>>() {
                    @Override
                    public void onResponse(Response<VipTextModel> response) {
                        if (response.isSucess()) {
                            renderView(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();
    }

    private void renderView(VipTextModel m) {
        String html;
        // When vip equals 1, the three purchase headings are hidden, and the expiry, the masked
        // number and the renewal wording are shown instead. Any other value shows the purchase
        // wording.
        if (m.vip == 1) {
            tv01.setVisibility(View.GONE);
            tv02.setVisibility(View.GONE);
            tv03.setVisibility(View.GONE);
            rlHide.setVisibility(View.VISIBLE);
            tvValidityperiod.setText("有效期至 " + m.vip_end_time);
            String s = (String) getSpHelper().getSharedPreference("mobile_key", "");
            // Keeps the first three characters and everything from index 7, replacing the four
            // between with asterisks; for example, 12345678901 becomes 123****8901. Shorter values
            // are shown unmasked.
            if (s.length() >= 7) {
                s = s.substring(0, 3) + "****" + s.substring(7);
            }
            tvMobile.setText(s);
            // The rule title is appended in green between book-title brackets; tapping this text
            // opens the rule page.
            html = m.renew_vip_tip + "<font color='#41B854'>《" + m.vip_rule_tile + "》</font>";
            btnConfirm.setText("立即续费");
        } else {
            tv01.setVisibility(View.VISIBLE);
            tv02.setVisibility(View.VISIBLE);
            tv03.setVisibility(View.VISIBLE);
            rlHide.setVisibility(View.GONE);
            html = m.buy_vip_tip + "<font color='#41B854'>《" + m.vip_rule_tile + "》</font>";
            btnConfirm.setText("立即开通VIP会员");
        }
        ruleTitle = m.vip_rule_tile;
        // Html.fromHtml renders the font tag, so only the bracketed title appears coloured.
        tv10.setText(Html.fromHtml(html));
        tvAmount.setText(m.cut_freight_sum + "元");
        tvNick.setText(m.vip_id);

    }

    @OnClick({R.id.btn_confirm, R.id.tv_detail, R.id.tv_10})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                createVipOrder();
                break;
            case R.id.tv_detail:
                start(CutFreightActivity.class,null);
                break;
            case R.id.tv_10:
                // Opens the membership rule page in WebActivity, titled with the rule title from
                // getVipText; the title is null if that request has not succeeded.
                Bundle b = new Bundle();
                b.putString("urlkey", "http://app.shop.example/api.php/v1/vipRule");
                b.putString("titlekey", ruleTitle);
                start(WebActivity.class, b);
                break;
        }
    }

    @Override
    public void onSelect(String price) {
        // Called by VipBuyAdapter when an option is picked; the next createVipOrder uses this
        // price.
        this.vip_price = price;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer screen may already have replaced instance; clearing only when it still points
        // here keeps that reference intact.
        if (instance == this) {
            instance = null;
        }
    }
}

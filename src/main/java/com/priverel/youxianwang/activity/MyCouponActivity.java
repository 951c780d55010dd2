/*
 * Shows the member's coupons in a paged pull-to-refresh list. When opened with a non-zero order
 * amount, it also works as a picker that returns the chosen coupon to the caller. The amount comes
 * from the launching extras and is also sent with each page request. onRefresh and onLoadMore only
 * set the page number. loadData fetches that page, replaces the list on page one or appends on
 * later pages, and steps the page back when a later page fails.
 */
package com.priverel.youxianwang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.adapter.CouponAdapter;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.model.CouponModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCouponActivity extends BaseActivity implements XRecyclerView.LoadingListener, CouponAdapter.OnItemSelectListener {


    @BindView(R.id.xrecylerview)
    XRecyclerView xrecylerview;
    private List<CouponModel> list = new ArrayList<>();
    private int page = 1;
    private CouponAdapter adapter;
    /**
     * Zero means plain browsing; any other value makes taps select a coupon.
     */
    private float amount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xrecyclerview);
        ButterKnife.bind(this);
        initView();
    }


    @Override
    public void initView() {
        setTvCenter("我的优惠券");
        bundle = getIntent().getExtras();
        if (bundle != null){
            amount = bundle.getFloat("amountkey");
        }
        xrecylerview.setRefreshProgressStyle(18);
        xrecylerview.setLoadingMoreProgressStyle(18);
        xrecylerview.setBackgroundResource(R.color.bg_F2F2F2);
        xrecylerview.setLayoutManager(new LinearLayoutManager(this));
        xrecylerview.setLoadingListener(this);
        adapter = new CouponAdapter(this, list, this);
        xrecylerview.setAdapter(adapter);
        // Triggers onRefresh, which loads the first page.
        xrecylerview.refresh();
    }

    @Override
    public void onItemSelect(int position) {
        if (amount != 0) {
            CouponModel m = list.get(position);
            // Coupons with use_able equal to 0 are ignored and the screen stays open.
            if (m.use_able != 0) {
                Intent intent = new Intent();
                // The caller reads the coupon from the result Intent under "modelkey".
                intent.putExtra("modelkey", m);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    /**
     * Returns true when the parsed time is at or after the current moment. Returns false when it
     * has passed or the text doesn't match the "yyyy-MM-dd HH:mm" pattern.
     */
    public boolean compare_date(String date) {//比较时间是否过期
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date dt = df.parse(date);
            if (dt.getTime() >= System.currentTimeMillis()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        page++;
        loadData();
    }

    private void loadData() {
        ApiInterface.myCoupon coupon = RetrofitFactory.get().create(ApiInterface.myCoupon.class);
        new RequestBuilder<Response<List<CouponModel>>>()
                .call(coupon.get(getMember(), page, amount))
                .listener(new RequestBuilder.ResponseListener<Response<List<CouponModel>>>() {
                    @Override
                    public void onResponse(Response<List<CouponModel>> response) {
                        // Both calls are made because the same callback serves refresh and
                        // load-more.
                        xrecylerview.refreshComplete();
                        xrecylerview.loadMoreComplete();
                        // The first page clears old rows even when the request fails, so a failed
                        // refresh leaves the list empty.
                        if (page == 1)
                            list.clear();
                        if (response.isSucess()) {
                            list.addAll(response.getData());
                        } else if (page > 1) {
                            // Steps back so the next load-more asks for the same page again; for
                            // example, a failed page 3 returns page to 2, and the next scroll
                            // requests 3.
                            page--;
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        xrecylerview.refreshComplete();
                        xrecylerview.loadMoreComplete();
                        // The list is left untouched on a network error; only the page counter is
                        // rolled back.
                        if (page > 1) {
                            page--;
                        }
                    }
                }).send();
    }
}

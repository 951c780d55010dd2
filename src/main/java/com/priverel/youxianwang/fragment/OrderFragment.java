/*
 * Shows a paged, pull-to-refresh list of orders for one status and handles the pay, confirm,
 * cancel and detail actions on each item. The list is shared with OrderAdapter; a refresh resets
 * page p to 1 and clears it, while load more advances p and appends. status comes from setStatus
 * or, when arguments exist, from "statuskey", and goes with every page request. A successful
 * cancel or receipt confirmation broadcasts "action_order_refresh", and every instance with a live
 * view turns that into a reload.
 */
package com.priverel.youxianwang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.priverel.youxianwang.App;
import com.priverel.youxianwang.R;
import com.priverel.youxianwang.activity.OrderDetailActivity;
import com.priverel.youxianwang.activity.PayActivity;
import com.priverel.youxianwang.adapter.OrderAdapter;
import com.priverel.youxianwang.base.BaseFragment;
import com.priverel.youxianwang.model.OrderModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.utils.Utils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单
 */

public class OrderFragment extends BaseFragment implements XRecyclerView.LoadingListener, OrderAdapter.OnItemChildListener {

    @BindView(R.id.xrecylerview)
    XRecyclerView xrecylerview;
    Unbinder unbinder;
    /**
     * Sent with every page request; initView overwrites it from the arguments whenever a Bundle
     * was given, and a Bundle without "statuskey" gives 0.
     */
    private int status;
    /**
     * The adapter holds this same list object, so it is changed in place and never replaced.
     */
    private List<OrderModel> list = new ArrayList<>();
    private OrderAdapter adapter;
    /**
     * Number of the last requested page, starting at 1.
     */
    private int p = 1;

    public void setStatus(int status) {
        this.status = status;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_xrecyclerview, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_order_refresh");
        // Registered on the application context each time the view is made; onDestroyView
        // unregisters it on that same context.
        getActivity().getApplicationContext().registerReceiver(receiver, intentFilter);
        return view;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_order_refresh".equals(intent.getAction())) {
                // Reloads from page 1, so a change made through any instance shows in this list.
                xrecylerview.refresh();
            }
        }
    };

    private void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments take precedence over a value passed to setStatus.
            status = bundle.getInt("statuskey");
        }

        xrecylerview.setBackgroundResource(R.color.bg_F2F2F2);

        xrecylerview.setRefreshProgressStyle(18);
        xrecylerview.setLoadingMoreProgressStyle(18);

        xrecylerview.setLayoutManager(new LinearLayoutManager(getContext()));
        xrecylerview.setLoadingListener(this);
        adapter = new OrderAdapter(getContext(), list, this);
        xrecylerview.setAdapter(adapter);
        // Starts the first load as soon as the list is set up.
        xrecylerview.refresh();

    }

    @Override
    public void onItemChild(View v, int position) {
        switch (v.getId()) {
            //去支付或者确认收货
            case R.id.btn_01:
                // What btn_01 does depends on the order's status: 1 opens payment with the amount
                // and order number, 3 confirms receipt, and any other status does nothing.
                if (list.get(position).status == 1) {
                    Bundle bundle1 = new Bundle();
                    // The amount is passed already formatted, with a yuan sign in front of the
                    // result of Utils.getRMBFormat.
                    bundle1.putString("amountkey", "¥" + Utils.getRMBFormat(list.get(position).pay_price));
                    bundle1.putString("order_onkey", list.get(position).order_no);
                    start(PayActivity.class, bundle1);
                } else if (list.get(position).status == 3) {
                    confirmReceipt(position);
                }
                break;
            //取消
            case R.id.btn_02:
                cancelOrder(position);
                break;
            case R.id.listview:
            case R.id.ll_click:
                Bundle bundle = new Bundle();
                // The whole order model is passed as a Serializable extra rather than just its id.
                bundle.putSerializable("modelkey", list.get(position));
                start(OrderDetailActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, which loadData checks to decide whether to clear
        // the list.
        p = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // p is advanced before the request and rolled back on failure, so a failed load asks for
        // the same page next time.
        p++;
        loadData();
    }

    private void loadData() {
        ApiInterface.myOrder apiOrder = RetrofitFactory.get().create(ApiInterface.myOrder.class);
        new RequestBuilder<Response<List<OrderModel>>>()
                .call(apiOrder.get(getMember(), status, p))
                .listener(new RequestBuilder.ResponseListener<Response<List<OrderModel>>>() {
                    @Override
                    public void onResponse(Response<List<OrderModel>> response) {
                        // A response arriving after onDestroyView finds the view unbound and is
                        // dropped.
                        if (xrecylerview == null) {
                            return;
                        }
                        // Both completion calls are made whatever started the load, so neither
                        // spinner is left running.
                        xrecylerview.refreshComplete();
                        xrecylerview.loadMoreComplete();
                        // The list is cleared on page 1 even when the request failed, so a failed
                        // refresh leaves an empty list.
                        if (p == 1)
                            list.clear();
                        if (response.isSucess()) {
                            list.addAll(response.getData());
                        } else if (p > 1) {
                            // When a later page fails, p steps back, e.g. page 3 fails and p
                            // returns to 2.
                            p--;
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (xrecylerview == null) {
                            return;
                        }
                        xrecylerview.refreshComplete();
                        xrecylerview.loadMoreComplete();
                        // A network error neither clears nor redraws the list; only the page
                        // number is rolled back.
                        if (p > 1) {
                            p--;
                        }
                    }
                })
                .send();

    }

    private void cancelOrder(final int position) {
        final OrderModel order = list.get(position);
        ApiInterface.cancelOrder apiCancel = RetrofitFactory.get().create(ApiInterface.cancelOrder.class);
        new RequestBuilder<Response<Object>>()
                .call(apiCancel.get(order.id))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if (response.isSucess()) {
                            // The broadcast also reaches this fragment's own receiver and reloads
                            // the list; the local removal below updates the screen at once.
                            App.getInstance().sendBroadcast(new Intent("action_order_refresh"));
                            // Removes the order the tap was for, wherever a refresh in between has
                            // moved it.
                            list.remove(order);
                            adapter.notifyDataSetChanged();
                        } else if (xrecylerview != null) {
                            // Server messages and network errors are shown only while the view is
                            // still bound.
                            showToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (xrecylerview != null) {
                            showToast(getString(R.string.net_error));
                        }
                    }
                })
                .send();
    }

    private void confirmReceipt(final int position) {
        ApiInterface.confirmReceipt apiReceipt = RetrofitFactory.get().create(ApiInterface.confirmReceipt.class);
        // The order id is read from the list when the request is built, not when the answer
        // arrives.
        new RequestBuilder<Response<Object>>()
                .call(apiReceipt.get(list.get(position).id))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        // Nothing changes locally; the list picks up the new state through the
                        // refresh that the broadcast causes in each registered fragment, this one
                        // included.
                        if (response.isSucess()) {
                            App.getInstance().sendBroadcast(new Intent("action_order_refresh"));
                        } else if (xrecylerview != null) {
                            showToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (xrecylerview != null) {
                            showToast(getString(R.string.net_error));
                        }
                    }
                })
                .send();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Must pair with the registration in onCreateView so the receiver does not stay on the
        // application context after the view is gone.
        getActivity().getApplicationContext().unregisterReceiver(receiver);
    }
}

/*
 * Hosts the app's four tabs in a pager that cannot be swiped, and keeps a red cart badge in sync
 * with the server's cart count. onCreate builds the views, then the badge, then requests the cart
 * count and any pop-up coupons. initAnimView runs before getCartCount, whose reply writes to
 * buyNumView. A broadcast receiver registered in initView switches tabs or refreshes the count
 * when other screens ask, and onDestroy unregisters it. startAnim flies a product image toward the
 * cart tab and fetches the count again when the flight ends.
 */
package com.priverel.youxianwang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.adapter.TabAdapter;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.dialog.CuponDialog;
import com.priverel.youxianwang.fragment.DishesFragment;
import com.priverel.youxianwang.fragment.MainFragment;
import com.priverel.youxianwang.fragment.MineFragment;
import com.priverel.youxianwang.fragment.ShoppingCartFragment;
import com.priverel.youxianwang.model.CouponModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.utils.GlideUtil;
import com.priverel.youxianwang.widget.CustomViewPager;
import com.paradoxie.shopanimlibrary.AniManager;
import com.paradoxie.shopanimlibrary.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * The tab constants double as pager positions and must match the order in which initView adds
     * the fragments.
     */
    public static final int TAB1 = 0;
    public static final int TAB2 = 1;
    public static final int TAB3 = 2;
    public static final int TAB4 = 3;

    @BindView(R.id.viewpager)
    CustomViewPager viewpager;
    @BindView(R.id.tv_tab01)
    TextView tvTab01;
    @BindView(R.id.tv_tab02)
    TextView tvTab02;
    @BindView(R.id.tv_tab03)
    TextView tvTab03;
    @BindView(R.id.tv_tab04)
    TextView tvTab04;
    @BindView(R.id.v1)
    View v1;
    private TabAdapter adapter;
    private List<Fragment> list = new ArrayList<>();
    private AniManager mAniManager;
    private BadgeView buyNumView;
    /**
     * Last cart count received from the server; a value of 0 or less hides the badge.
     */
    private int num = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initView();
        initAnimView();
        getCartCount();
        getPopCoupon();
    }

    private void initAnimView() {
        mAniManager = new AniManager();
        // The badge hangs off v1, so that view must already be bound when this runs.
        buyNumView = new BadgeView(this, v1);
        buyNumView.setBadgePosition(1);
        buyNumView.setTextColor(Color.WHITE);
        buyNumView.setBadgeBackgroundColor(Color.RED);
        buyNumView.setTextSize(9);
    }

    @Override
    public void initView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_enter_cart");
        intentFilter.addAction("action_main_logout");
        intentFilter.addAction("action_cartcount_refresh");
        // Registered before the fragments exist. The receiver below handles all three actions.
        registerReceiver(receiver, intentFilter);

        setAppBar(true);
        list.add(new MainFragment());
        list.add(new DishesFragment());
        list.add(new ShoppingCartFragment());
        list.add(new MineFragment());
        // Paging is turned off, so tab changes go through refreshView.
        viewpager.setPagingEnabled(false);
        adapter = new TabAdapter(getSupportFragmentManager(), list);
        viewpager.setAdapter(adapter);
        refreshView(TAB1);
    }

    @OnClick({R.id.rl_tab01, R.id.rl_tab02, R.id.rl_tab03, R.id.rl_tab04})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_tab01:
                refreshView(TAB1);
                break;
            case R.id.rl_tab02:
                // A getMember() value of 0 blocks the dishes and cart tabs with a login toast and
                // keeps the current tab. The home and mine tabs stay open either way.
                if (getMember() == 0) {
                    showToast("请登录后再操作");
                    return;
                }
                refreshView(TAB2);
                break;
            case R.id.rl_tab03:
                if (getMember() == 0) {
                    showToast("请登录后再操作");
                    return;
                }
                refreshView(TAB3);
                break;
            case R.id.rl_tab04:
                refreshView(TAB4);
                break;
        }
    }


    private void refreshView(int status) {
        // Passing false switches pages without the slide animation.
        viewpager.setCurrentItem(status, false);
        // All four labels are disabled first and then only the chosen one is enabled, so exactly
        // one tab looks selected. An unknown status leaves none enabled.
        tvTab01.setEnabled(false);
        tvTab02.setEnabled(false);
        tvTab03.setEnabled(false);
        tvTab04.setEnabled(false);
        if (status == TAB1) {
            tvTab01.setEnabled(true);
        } else if (status == TAB2) {
            tvTab02.setEnabled(true);
        } else if (status == TAB3) {
            // Only the cart tab changes the app bar, adding a back icon and the cart title.
            setIvBack();
            setTvCenter("购物车");
            tvTab03.setEnabled(true);
        } else if (status == TAB4) {
            tvTab04.setEnabled(true);
        }
    }

    public void startAnim(ImageView imageView, String url) {
        // Both positions are window coordinates as [x, y]. The flight starts at the tapped image
        // and ends at the cart tab label.
        int[] end_location = new int[2];
        int[] start_location = new int[2];
        imageView.getLocationInWindow(start_location);
        tvTab03.getLocationInWindow(end_location);
        ImageView buyImg = new ImageView(this);
        GlideUtil.loadAnimIcon(url, buyImg);
        // When the flight ends the count is fetched again, so the badge changes only after the
        // animation.
        mAniManager.setAnim(this, buyImg, start_location, end_location);
        mAniManager.setOnAnimListener(new AniManager.AnimListener() {
            @Override
            public void setAnimBegin(AniManager aniManager) {
            }

            @Override
            public void setAnimEnd(AniManager aniManager) {
                getCartCount();
            }
        });
    }

    /**
     * Initialised as a field before onCreate runs, so it already exists when initView registers
     * it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. Switching tabs here skips the login check that tab clicks
            // apply.
            if ("action_enter_cart".equals(intent.getAction())) {
                refreshView(TAB3);
            } else if ("action_main_logout".equals(intent.getAction())) {
                refreshView(TAB1);
            }else if ("action_cartcount_refresh".equals(intent.getAction())) {
                getCartCount();
            }
        }
    };

    /**
     * Runs at start-up, after each fly-to-cart animation and on the refresh broadcast. The badge
     * changes only on a successful reply.
     */
    private void getCartCount() {
        ApiInterface.cartCount iCartCount = RetrofitFactory.get().create(ApiInterface.cartCount.class);
        new RequestBuilder().call(iCartCount.get(getMember()))
                .listener(new RequestBuilder.ResponseListener<Response<Integer>>() {
                    @Override
                    public void onResponse(Response<Integer> response) {
                        if (response.isSucess()) {
                            // The reply is unboxed into num. For example, 3 shows "3" on the
                            // badge, while 0 or less hides it.
                            num = response.getData();
                            if(num>0){
                                buyNumView.setText(num + "");
                                buyNumView.show();
                            }else{
                                buyNumView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                })
                .send();
    }



    private void getPopCoupon() {
        ApiInterface.popCoupon iPopCoupon = RetrofitFactory.get().create(ApiInterface.popCoupon.class);
        // On success, showDialog receives whatever list comes back, even an empty one.
        new RequestBuilder().call(iPopCoupon.get(getMember()))
                .listener(new RequestBuilder.ResponseListener<Response<List<CouponModel>>>() {
                    @Override
                    public void onResponse(Response<List<CouponModel>> response) {
                        if (response.isSucess()) {
                           showDialog(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                })
                .send();
    }

    private void showDialog(List<CouponModel> list) {
        CuponDialog dialog = new CuponDialog(this, list, new CuponDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with registerReceiver in initView, so the receiver does not
        // outlive the activity.
        super.onDestroy();
        unregisterReceiver(receiver);
    }

}

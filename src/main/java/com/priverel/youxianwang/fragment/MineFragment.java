/*
 * Shows the account page: either a login button or the member block with nickname, avatar and
 * masked phone, plus badges for unread messages, coupons and three order states, and sends each
 * tap to another screen. The code treats getMember() returning 0 as logged out; initView and the
 * "action_mine_profile" receiver both use it to swap the two blocks and to load the profile. The
 * three count requests run on every onResume and whenever the page becomes visible after its view
 * exists. Response handlers check a bound view for null first, because onDestroyView unbinds the
 * views while requests may still be in flight.
 */
package com.priverel.youxianwang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.priverel.youxianwang.App;
import com.priverel.youxianwang.R;
import com.priverel.youxianwang.activity.CommonlyUsedActivity;
import com.priverel.youxianwang.activity.InputMobileActivity;
import com.priverel.youxianwang.activity.MyCouponActivity;
import com.priverel.youxianwang.activity.NewVipActivity;
import com.priverel.youxianwang.activity.NoticeActivity;
import com.priverel.youxianwang.activity.OrderActivity;
import com.priverel.youxianwang.activity.ProfileActivity;
import com.priverel.youxianwang.activity.SettingActivity;
import com.priverel.youxianwang.activity.WebActivity;
import com.priverel.youxianwang.base.BaseFragment;
import com.priverel.youxianwang.dialog.CallDialog;
import com.priverel.youxianwang.model.OrderCountModel;
import com.priverel.youxianwang.model.ProfileModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 我的
 */

public class MineFragment extends BaseFragment {
    /**
     * Shown only for a logged-in member; initView and the receiver hide it and show tvLogin
     * instead when getMember() is 0.
     */
    @BindView(R.id.ll_hide)
    LinearLayout llHide;//隐藏布局
    @BindView(R.id.iv_avatar)
    CircleImageView ivAvatar;//头像
    @BindView(R.id.tv_count)
    TextView tvCount;//红点数
    @BindView(R.id.tv_nick)
    TextView tvNick;//昵称
    @BindView(R.id.tv_cuponcount)
    TextView tvCuponcount;//优惠券数量
    @BindView(R.id.tv_count1)
    TextView tvCount1;//待支付 订单数
    @BindView(R.id.tv_count2)
    TextView tvCount2;//待配送 订单数
    @BindView(R.id.tv_count3)
    TextView tvCount3;//待收货 订单数
    @BindView(R.id.tv_login)
    TextView tvLogin;//登录按钮
    @BindView(R.id.tv_phone)
    TextView tvPhone;//手机号
    /**
     * Returned by ButterKnife.bind in onCreateView and used in onDestroyView to release the views,
     * after which the bound fields read as null.
     */
    Unbinder unbinder;

    /**
     * Set only after the views are bound and initView has run, so visibility hints that arrive
     * before onCreateView make no requests against unbound views.
     */
    private boolean isCreatView = false;

    /**
     * Used for both the settings and the profile screens; onActivityResult reloads the profile
     * only when a result comes back with this code and RESULT_OK.
     */
    public static final int REQUESTCODE = 200;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Binding must come before initView, which touches tvLogin and llHide right away.
        unbinder = ButterKnife.bind(this, view);
        initView();
        isCreatView = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are fetched again on each resume, so coming back from orders, coupons or notices
        // shows current numbers.
        getMsgCount();
        getCuponCount();
        getOrderCount();

        // The stored number is shown only when it has exactly 11 characters; an empty or
        // other-length value leaves tvPhone with its previous text.
        String mobile = (String) getSpHelper().getSharedPreference("mobile_key", "");
        if (!TextUtils.isEmpty(mobile)) {
            if (mobile.length() == 11) {
                // Characters 3 to 6 are masked, e.g. "13812345678" gives "138****5678".
                mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
                tvPhone.setText(mobile);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView; isCreatView blocks that case, and onResume
        // covers the first showing.
        if (isVisibleToUser && isCreatView) {
            //显示数量
            getMsgCount();
            getCuponCount();
            getOrderCount();
        }
    }

    private void initView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_mine_profile");
        // Registered on the application context, so onDestroyView must unregister on that same
        // context; each new view registers again.
        getActivity().getApplicationContext().registerReceiver(receiver, intentFilter);

        // Same login switch as the receiver below; a logged-in member also starts the profile
        // request.
        if (getMember() == 0) {
            tvLogin.setVisibility(View.VISIBLE);
            llHide.setVisibility(View.GONE);
        } else {
            tvLogin.setVisibility(View.GONE);
            llHide.setVisibility(View.VISIBLE);
            getProfile();
        }
    }

    /**
     * One handler for every tappable item; most targets check login first and show a toast instead
     * of navigating when getMember() is 0.
     */
    @OnClick({R.id.tv_login, R.id.iv_setting, R.id.rl_myinfo, R.id.rl_vip, R.id.iv_vip, R.id.iv_message, R.id.tv_count, R.id.rl_click01, R.id.rl_click02, R.id.rl_click03, R.id.rl_click04, R.id.rl_click05, R.id.rl_click06, R.id.rl_click07})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //登录
            case R.id.tv_login:
                // No login check here, since this button is visible only while getMember() is 0.
                start(InputMobileActivity.class, null);
                break;
            //设置
            case R.id.iv_setting:
                if (getMember() == 0) {
                    showToast("请登录后再操作");
                    return;
                }
                // Started for a result so that changes made there reload the nickname and avatar
                // through onActivityResult.
                start(SettingActivity.class, null, REQUESTCODE);
                break;
            //个人信息
            case R.id.rl_myinfo:
                if (getMember() == 0) {
                    showToast("请登录后再操作");
                    return;
                }
                start(ProfileActivity.class, null, REQUESTCODE);

                break;
            //我的优惠券
            case R.id.rl_vip:
                if (getMember() == 0) {
                    showToast("请登录后再操作");
                    return;
                }
                start(MyCouponActivity.class, null);
                break;
            //开通会员
            case R.id.iv_vip:
                if (getMember() == 0) {
                    showToast("请登录后再操作");
                    return;
                }
                start(NewVipActivity.class, null);
                break;
            //消息
            case R.id.iv_message:
            // The message icon and its badge both lead to the same notice list.
            case R.id.tv_count:
                if (getMember() == 0) {
                    showToast("请登录后再操作");
                    return;
                }
                start(NoticeActivity.class, null);
                break;
            //待支付
            case R.id.rl_click01:
                // The three order entries pass statuses 1, 2 and 3 to goOrderActivity, which does
                // the login check itself.
                goOrderActivity(1);
                break;
            //待发货
            case R.id.rl_click02:
                goOrderActivity(2);
                break;
            //待收货
            case R.id.rl_click03:
                goOrderActivity(3);
                break;
            //常用商品
            case R.id.rl_click04:
                if (getMember() == 0) {
                    showToast("请登录后再操作");
                    return;
                }
                start(CommonlyUsedActivity.class, null);
                break;
            //用户协议
            case R.id.rl_click05:
                // The agreement and about pages need no login; WebActivity receives the page
                // address under "urlkey" and its title under "titlekey".
                Bundle bundle05 = new Bundle();
                bundle05.putString("urlkey", "http://app.shop-host.example/api.php/v1/getYHXY");
                bundle05.putString("titlekey", "用户协议");
                start(WebActivity.class, bundle05);
                break;
            //关于我们
            case R.id.rl_click06:
                Bundle bundle06 = new Bundle();
                bundle06.putString("urlkey", "http://app.shop-host.example/api.php/v1/getGYWM");
                bundle06.putString("titlekey", "关于我们");
                start(WebActivity.class, bundle06);
                break;
            //客服热线
            case R.id.rl_click07:
                // The hotline number is read from shared preferences, falls back to an empty
                // string when none was stored, and is passed on unchanged.
                String phone = (String) getSpHelper().getSharedPreference("customerphone_key", "");
                showDialog(phone);

                break;
        }
    }

    /**
     * Shared by the three order entries; the status reaches OrderActivity under "statuskey".
     */
    private void goOrderActivity(int status) {
        if (getMember() == 0) {
            showToast("请登录后再操作");
            return;
        }
        Bundle bundle01 = new Bundle();
        bundle01.putInt("statuskey", status);
        start(OrderActivity.class, bundle01);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both screens started with REQUESTCODE report through here; a cancelled result leaves the
        // profile as shown.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE) {
            getProfile();
        }
    }

    private void getProfile() {
        // A new service proxy is made for each call, and the value from getMember() is the only
        // request argument.
        ApiInterface.myProfile apiProfile = RetrofitFactory.get().create(ApiInterface.myProfile.class);
        new RequestBuilder<Response<ProfileModel>>()
                .call(apiProfile.get(getMember()))
                .listener(new RequestBuilder.ResponseListener<Response<ProfileModel>>() {
                    @Override
                    public void onResponse(Response<ProfileModel> response) {
                        // Profile fields are written only on success and only while views are
                        // still bound; failures and errors leave the old values.
                        if (response.isSucess() && tvNick != null) {
                            fillView(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                })
                .send();
    }

    //获取优惠券
    private void getCuponCount() {
        ApiInterface.cuponCount apiCount = RetrofitFactory.get().create(ApiInterface.cuponCount.class);
        new RequestBuilder<Response<Integer>>()
                .call(apiCount.get(getMember()))
                .listener(new RequestBuilder.ResponseListener<Response<Integer>>() {
                    @Override
                    public void onResponse(Response<Integer> response) {
                        // getData() is an Integer unboxed for the comparison; a positive count
                        // gets the 张 suffix, e.g. 3 shows "3张".
                        if (response.isSucess() && tvCuponcount != null) {
                            // Zero coupons clears the text, so no previous count stays visible.
                            if (response.getData() > 0)
                                tvCuponcount.setText(response.getData() + "张");
                            else
                                tvCuponcount.setText("");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                })
                .send();
    }

    //订单数量
    private void getOrderCount() {
        ApiInterface.orderCount apiCount = RetrofitFactory.get().create(ApiInterface.orderCount.class);
        new RequestBuilder<Response<OrderCountModel>>()
                .call(apiCount.get(getMember()))
                .listener(new RequestBuilder.ResponseListener<Response<OrderCountModel>>() {
                    @Override
                    public void onResponse(Response<OrderCountModel> response) {
                        // One null check on tvCount1 covers all three order badges, since unbind
                        // clears them together.
                        if (response.isSucess() && tvCount1 != null) {
                            showOrderCount(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                })
                .send();

    }

    //订单显示
    private void showOrderCount(OrderCountModel m) {
        // Each badge shows its number only when the count is above zero and is hidden otherwise,
        // e.g. waiting_pay 2, waiting_express 0, waiting_comfirm 5 shows "2", hides the second
        // badge and shows "5".
        if (m.waiting_pay > 0) {
            tvCount1.setText(String.valueOf(m.waiting_pay));
            tvCount1.setVisibility(View.VISIBLE);
        } else {
            tvCount1.setVisibility(View.GONE);
        }

        if (m.waiting_express > 0) {
            tvCount2.setText(String.valueOf(m.waiting_express));
            tvCount2.setVisibility(View.VISIBLE);
        } else {
            tvCount2.setVisibility(View.GONE);
        }

        if (m.waiting_comfirm > 0) {
            tvCount3.setText(String.valueOf(m.waiting_comfirm));
            tvCount3.setVisibility(View.VISIBLE);
        } else {
            tvCount3.setVisibility(View.GONE);
        }

    }

    private void fillView(ProfileModel m) {
        tvNick.setText(m.nickname);
        // If the avatar fails to load, Glide puts the default head picture in its place.
        RequestOptions options = new RequestOptions()
                .error(R.mipmap.pic_mine_headpic);
        // Loading through the application instance ties the image request to the app rather than
        // to this fragment's lifecycle.
        Glide.with(App.getInstance()).load(m.headimg).apply(options).into(ivAvatar);

    }

    private void showDialog(String phone) {
        // The dialog gets the number exactly as read, which may be empty.
        CallDialog callDialog = new CallDialog(getContext(), phone);
        callDialog.show();

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Whenever this action arrives, the login switch from initView is applied again,
            // hiding the member block or reloading the profile.
            if ("action_mine_profile".equals(intent.getAction())) {
                if (getMember() == 0) {
                    tvLogin.setVisibility(View.VISIBLE);
                    llHide.setVisibility(View.GONE);
                } else {
                    tvLogin.setVisibility(View.GONE);
                    llHide.setVisibility(View.VISIBLE);
                    getProfile();
                }
            }

        }
    };

    /**
     * The unread count arrives as a string; exactly "0" hides the badge and any other value is
     * shown as is, e.g. "12" shows 12, while a request error also hides it.
     */
    private void getMsgCount() {
        ApiInterface.msgCount apiCount = RetrofitFactory.get().create(ApiInterface.msgCount.class);
        new RequestBuilder<Response<String>>()
                .call(apiCount.get(getMember()))
                .listener(new RequestBuilder.ResponseListener<Response<String>>() {
                    @Override
                    public void onResponse(Response<String> response) {
                        if (response.isSucess() && tvCount != null) {
                            if (response.getData().equals("0")) {
                                tvCount.setVisibility(View.GONE);
                            } else {
                                tvCount.setText(response.getData());
                                tvCount.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (tvCount != null)
                            tvCount.setVisibility(View.GONE);
                    }
                })
                .send();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound views, which the null checks in the response handlers rely
        // on.
        unbinder.unbind();
        // Pairs with the registration made in initView on the application context.
        if (receiver != null)
            getActivity().getApplicationContext().unregisterReceiver(receiver);
    }

}

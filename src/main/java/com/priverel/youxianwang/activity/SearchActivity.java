/*
 * Shows a paged product search, optionally narrowed by a category, and lets the user open a
 * product or add it to the cart. Pull-to-refresh and load-more both set page and then call
 * loadData, which merges the server's page into list and redraws the adapter. Taps inside a row
 * come back through onAddSubtract. One kind of tap opens the detail screen, and the other starts a
 * fly-to-cart animation and an add-to-cart request side by side. Cart changes and the jump to the
 * cart are announced by broadcasts rather than by direct calls to other screens.
 */
package com.priverel.youxianwang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.adapter.SearchAdapter;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.interfaces.OnItemClickListener;
import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.utils.GlideUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.paradoxie.shopanimlibrary.AniManager;
import com.paradoxie.shopanimlibrary.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements XRecyclerView.LoadingListener, OnItemClickListener {


    @BindView(R.id.iv_shopping)
    ImageView ivShopping;
    @BindView(R.id.xrecylerview)
    XRecyclerView xrecylerview;
    @BindView(R.id.v1)
    View v1;

    /**
     * One-based page index sent to the server. onRefresh resets it to 1 and onLoadMore increments
     * it before each request.
     */
    private int page = 1;
    private SearchAdapter adapter;
    /**
     * Backing list shared with SearchAdapter. It is changed in place and then followed by
     * notifyDataSetChanged, so the adapter must keep this same instance.
     */
    private List<CommodityModel> list = new ArrayList<>();
    /**
     * Both filters default to empty strings, so the request still has values when the intent
     * carries no extras.
     */
    private String goods_cate = "";
    private String word = "";

    private AniManager mAniManager;
    private BadgeView buyNumView;

    /**
     * Count shown on the badge. It only grows, by one per finished fly animation, and is never
     * read back from the server.
     */
    private int num = 0; // 购物车数量
    private ImageView animView;

    /**
     * Assigned in onCreate, so it points at the most recently created search screen; cleared when
     * that screen is destroyed.
     */
    public static Activity instance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchresult);
        ButterKnife.bind(this);
        instance = this;
        // The badge is attached to v1 here, before initView triggers the first load.
        initAnimView();
        initView();
    }

    private void initAnimView() {
        mAniManager = new AniManager();
        buyNumView = new BadgeView(this, v1);
        buyNumView.setBadgePosition(1);
        buyNumView.setTextColor(Color.WHITE);
        buyNumView.setBadgeBackgroundColor(Color.RED);
        buyNumView.setTextSize(9);
    }

    @Override
    public void initView() {

        // Extras are optional, and any missing key leaves the empty default in place.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("goods_cate")) {
                goods_cate = bundle.getString("goods_cate");
            }
            if (bundle.containsKey("word")) {
                word = bundle.getString("word");
            }
        }

        setEdSearch(word, new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires for the given editor action id or for an Enter key event. The event is
                // null for soft-keyboard actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // Blank input shows a toast and falls through to return false, so the event is
                    // not consumed and no search runs.
                    if (TextUtils.isEmpty(getEdSearchValue())) {
                        showToast("请输入搜索内容");
                    } else {
                        hintKeyBoard();
                        // The new word replaces the old one before refresh. refresh leads to
                        // onRefresh with page 1, so results always restart from the first page.
                        word = getEdSearchValue();
                        xrecylerview.refresh();
                        return true;
                    }

                }
                return false;
            }
        });

        setTvRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEdSearch();
            }
        });


        xrecylerview.setRefreshProgressStyle(18);
        xrecylerview.setLoadingMoreProgressStyle(18);
        xrecylerview.setLayoutManager(new LinearLayoutManager(this));
        xrecylerview.setLoadingListener(this);

        // The activity serves both as the item click listener and as the loading listener, so
        // every row action lands in onAddSubtract.
        adapter = new SearchAdapter(this, list, this);
        xrecylerview.setAdapter(adapter);

        // Triggers onRefresh right away, so the first page loads with the goods_cate and word
        // taken from the intent.
        xrecylerview.refresh();

        ivShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterCart();
            }
        });

    }

    /**
     * 隐藏软键盘
     */
    public void hintKeyBoard() {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            // 拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                // 表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    // 跳转购物车
    private void enterCart() {

        // Only broadcasts "action_enter_cart" and closes this screen. Moving to the cart is left
        // to whatever receiver handles that action.
        Intent intent = new Intent("action_enter_cart");
        sendBroadcast(intent);
        finish();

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

        // Builds the request from the current goods_cate, word and page fields, so callers must
        // set page before calling.
        ApiInterface.proByIndexCate api = RetrofitFactory.get().create(ApiInterface.proByIndexCate.class);
        new RequestBuilder<Response<List<CommodityModel>>>().call(api.get(goods_cate, word, page))
                .listener(new RequestBuilder.ResponseListener<Response<List<CommodityModel>>>() {
                    @Override
                    public void onResponse(Response<List<CommodityModel>> response) {

                        // Both completion calls run because the response may belong to either a
                        // refresh or a load-more, and whichever spinner is showing must stop.
                        xrecylerview.refreshComplete();
                        xrecylerview.loadMoreComplete();

                        // Clearing happens when the response arrives, not before the request, so
                        // old results stay visible until page 1 returns. If page 1 comes back
                        // unsuccessful, the list ends up empty.
                        if (page == 1) {
                            list.clear();
                        }

                        // An unsuccessful response adds nothing, but the adapter is still
                        // notified. For example, a failed page 3 leaves pages 1 and 2 on screen.
                        if (response.isSucess()) {
                            list.addAll(response.getData());
                        } else if (page > 1) {
                            page--;
                        }

                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A network error stops the spinners and rolls a load-more's page back,
                        // leaving list as it was.
                        xrecylerview.refreshComplete();
                        xrecylerview.loadMoreComplete();
                        if (page > 1) {
                            page--;
                        }
                    }
                }).send();

    }

    /**
     * Dispatches by the id of the view tapped inside the row, and position indexes into list.
     */
    @Override
    public void onAddSubtract(View v, ImageView iv, int position) {


        switch (v.getId()) {


            case R.id.rl_click:


                Bundle b = new Bundle();
                // The detail screen receives only the goods_id of the tapped item.
                b.putInt("goods_id", list.get(position).goods_id);


                start(CommodityDetailActivity.class, b);

                break;
            case R.id.tv_add1:
                // The animation and the request run independently. The badge count rises when the
                // animation ends, even if the server later rejects the add.
                startAnim(iv, position);
                addCart(position);
                break;

        }

    }

    /**
     * 动画效果
     */
    public void startAnim(ImageView iv, int positon) {
        int[] end_location = new int[2];
        int[] start_location = new int[2];

        // The start point is the tapped product image and the end point is the cart icon, both in
        // window coordinates so they share one frame.
        iv.getLocationInWindow(start_location);
        ivShopping.getLocationInWindow(end_location);
        // A fresh ImageView is made for every tap and filled with that item's goods_logo.
        animView = new ImageView(SearchActivity.this);//动画的图片，用商品图片

        GlideUtil.loadAnimIcon(list.get(positon).goods_logo, animView);


        mAniManager.setAnim(SearchActivity.this, animView, start_location, end_location);//开始动画
        mAniManager.setOnAnimListener(new AniManager.AnimListener() {
            @Override
            public void setAnimBegin(AniManager aniManager) {


            }

            @Override
            public void setAnimEnd(AniManager aniManager) {
                // Runs when the flight ends: one more item is counted and the badge is updated and
                // shown. For example, the third finished animation shows 3.
                num = num + 1;//数量添加

                buyNumView.setText(num + "");//数量显示
                buyNumView.show();
                animView = null;
            }
        });

    }

    // 加入购物车
    private void addCart(final int position) {

        // Sends the member id from getMember() together with the item's goods_id.
        ApiInterface.addCart api = RetrofitFactory.get().create(ApiInterface.addCart.class);
        new RequestBuilder<Response<Object>>()
                .call(api.get(getMember(), list.get(position).goods_id))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        // A failed add shows the server's msg. A successful one broadcasts
                        // "action_cartcount_refresh" so listeners can reload the cart count.
                        // Network errors show a toast.
                        if (!response.isSucess()) {
                            showToast(response.msg);
                        } else {
                            Intent intent = new Intent("action_cartcount_refresh");
                            sendBroadcast(intent);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showToast(getString(R.string.net_error));
                    }
                }).send();

    }


    // 移除购物车
    private void removeCart(final int position) {

        ApiInterface.removeCart api = RetrofitFactory.get().create(ApiInterface.removeCart.class);
        new RequestBuilder<Response<Object>>()
                .call(api.get(getMember(), list.get(position).goods_id, "single"))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if (response.isSucess()) {

                            Intent intent = new Intent("action_cartcount_refresh");
                            sendBroadcast(intent);

                            list.get(position).count--;
                            adapter.notifyDataSetChanged();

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
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}

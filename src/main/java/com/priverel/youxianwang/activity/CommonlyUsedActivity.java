/*
 * Shows the member's goods from the myCollectGoods endpoint in a paged two-column grid, and lets
 * the user add an item to the cart or open its detail page. Pull-to-refresh sets page to 1 and
 * load-more increments it. Both then call loadData, whose response clears the shared list only on
 * page 1 before appending. Adding to the cart flies the product image from the tapped icon to the
 * cart icon, raises a local badge count when the animation ends, and posts the add request, which
 * broadcasts a cart-count refresh on success. The cart icon broadcasts an enter-cart action and
 * closes the screen.
 */
package com.priverel.youxianwang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.adapter.UsedAdapter;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.interfaces.OnItemClickListener;
import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.utils.DensityUtil;
import com.priverel.youxianwang.utils.GlideUtil;
import com.priverel.youxianwang.widget.MarginDecoration;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.paradoxie.shopanimlibrary.AniManager;
import com.paradoxie.shopanimlibrary.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class CommonlyUsedActivity extends BaseActivity implements XRecyclerView.LoadingListener,OnItemClickListener {

    @BindView(R.id.xrecylerview)
    XRecyclerView xrecylerview;
    /**
     * Built over the same list instance, so changing list and calling notifyDataSetChanged is how
     * the grid updates.
     */
    private UsedAdapter adapter;
    @BindView(R.id.iv_shopping)
    ImageView ivShopping;
    @BindView(R.id.v1)
    View v1;
    /**
     * Badge attached to v1 that displays num after each finished fly-to-cart animation.
     */
    private BadgeView buyNumView;
    private ImageView animView;
    private AniManager mAniManager;
    /**
     * Page sent with the next request: reset to 1 by onRefresh and raised by onLoadMore before
     * loadData runs.
     */
    private int page=1;
    /**
     * Shared with the adapter and never reassigned, only cleared or appended, so the adapter's
     * reference stays valid.
     */
    private List<CommodityModel> list=new ArrayList<>();

    /**
     * Counts finished add animations in this screen only; it only grows here and is not read back
     * from the server's cart.
     */
    private int num=0;
    /**
     * Set in onCreate to the most recently created instance of this screen; cleared when that
     * instance is destroyed.
     */
    public static Activity instance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchresult);
        // Binding must come before initAnimView and initView, because both use the bound views v1,
        // xrecylerview and ivShopping.
        ButterKnife.bind(this);
        instance=this;
        initAnimView();
        initView();
    }

    private void initAnimView() {
        mAniManager = new AniManager();
        buyNumView = new BadgeView(this, v1);
        //设置位置
        buyNumView.setBadgePosition(1);
        //设置文本颜色
        buyNumView.setTextColor(Color.WHITE);
        //设置背景色
        buyNumView.setBadgeBackgroundColor(Color.RED);
        //设置文本大小
        buyNumView.setTextSize(9);
    }

    @Override
    public void initView() {
        setTvCenter("常用清单");
        // The cast requires xrecylerview's parent in activity_searchresult to be a RelativeLayout;
        // 12dp start and end margins are converted to pixels for this screen's density.
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) xrecylerview.getLayoutParams();
        params.setMarginStart(DensityUtil.dip2px(this,12));
        params.setMarginEnd(DensityUtil.dip2px(this,12));
        xrecylerview.setLayoutParams(params);
        xrecylerview.setRefreshProgressStyle(18);
        xrecylerview.setLoadingMoreProgressStyle(18);
        GridLayoutManager manager=new GridLayoutManager(this,2);
        xrecylerview.setLayoutManager(manager);
        xrecylerview.addItemDecoration(new MarginDecoration(this));
        xrecylerview.setLoadingListener(this);
        // Passing this as the listener routes item taps back to onAddSubtract.
        adapter=new UsedAdapter(this,list,this);
        xrecylerview.setAdapter(adapter);
        // Starts the first load through the loading listener, so the initial page comes in through
        // onRefresh with page 1.
        xrecylerview.refresh();

        //进入购物车页面
        ivShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterCart();
            }
        });
    }

    //返回到购物车
    private void enterCart() {
        // The broadcast is sent before finish, so the enter-cart action goes out while this screen
        // closes.
        Intent intent=new Intent("action_enter_cart");
        sendBroadcast(intent);
        finish();
    }


    @Override
    public void onRefresh() {
        page=1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Each load-more asks for the next page, so after a refresh and two load-mores the list
        // holds pages 1 to 3.
        page++;
        loadData();
    }

    @Override
    public void onAddSubtract(View v, final ImageView ivIcon, int postion) {
        // Only the add button and the item area are handled; taps on any other view id do nothing.
        switch (v.getId()) {
            case R.id.iv_add01://加入购物车
                // The animation and badge update start before the add request, so the badge grows
                // even when the server refuses the add.
                startAnim(ivIcon,postion);
                addCart(postion);
                break;
            case R.id.rl_click://商品详情
                Bundle b=new Bundle();
                // postion indexes list directly, so adapter positions must match list indexes.
                b.putInt("goods_id",list.get(postion).goods_id);
                start(CommodityDetailActivity.class,b);
                break;
        }
    }

    private void loadData() {
        ApiInterface.myCollectGoods goods= RetrofitFactory.get().create(ApiInterface.myCollectGoods.class);
        new RequestBuilder<Response<List<CommodityModel>>>()
                .call(goods.get(getMember(), page))
                .listener(new RequestBuilder.ResponseListener<Response<List<CommodityModel>>>() {
                    @Override
                    public void onResponse(Response<List<CommodityModel>> response) {
                        // One callback serves both refresh and load-more, so both indicators are
                        // stopped.
                        xrecylerview.refreshComplete();
                        xrecylerview.loadMoreComplete();
                        // Page 1 clears old items even if the response then reports failure, which
                        // leaves the grid empty.
                        if(page==1){
                            list.clear();
                        }
                        if(response.isSucess()){
                            list.addAll(response.getData());
                        }else if(page > 1){
                            page--;
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On a network error the indicators stop and a load-more's page is rolled
                        // back; the list keeps its items.
                        xrecylerview.refreshComplete();
                        xrecylerview.loadMoreComplete();
                        if(page > 1){
                            page--;
                        }
                    }
                })
                .send();
    }

    public void startAnim(ImageView icon,int positon) {
        // getLocationInWindow fills each array with window x and y. The start is the tapped icon
        // and the end is the cart icon.
        int[] end_location = new int[2];
        int[] start_location = new int[2];//一个整型数组，用来存储按钮的在屏幕的X、Y坐标
        icon.getLocationInWindow(start_location);
        ivShopping.getLocationInWindow(end_location);
        // A fresh ImageView is made per tap and loaded with the item's logo to serve as the flying
        // image.
        animView = new ImageView(this);

        GlideUtil.loadAnimIcon(list.get(positon).goods_logo,animView);

        mAniManager.setAnim(this, animView, start_location, end_location);

        //如果想监听动画事件,监听设置setAnimListener
        mAniManager.setOnAnimListener(new AniManager.AnimListener() {
            @Override
            public void setAnimBegin(AniManager a) {

            }

            @Override
            public void setAnimEnd(AniManager a) {
                // The badge text is the running count; for example, a third finished animation
                // shows 3.
                num++;
                buyNumView.setText(num + "");
                buyNumView.show();
                // Drops the reference to the flying view once it has arrived.
                animView = null;
            }
        });
    }

    private void addCart(int postion){
        // Posts the goods_id of the tapped item for the current member.
        ApiInterface.addCart cart=RetrofitFactory.get().create(ApiInterface.addCart.class);
        new RequestBuilder<Response<Object>>()
                .call(cart.get(getMember(), list.get(postion).goods_id))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if(!response.isSucess()){
                            // A refused add shows the server message. A success broadcasts a
                            // cart-count refresh. Network errors show a toast.
                            showToast(response.msg);
                        }else{
                            sendBroadcast(new Intent("action_cartcount_refresh"));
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
     * Asks the server to remove one unit of the item ("single" mode) and lowers its local count
     * only after the server confirms.
     */
    private void removeCart(final int postion){
        ApiInterface.removeCart cart=RetrofitFactory.get().create(ApiInterface.removeCart.class);
        new RequestBuilder<Response<Object>>()
                .call(cart.get(getMember(), list.get(postion).goods_id,"single"))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if(response.isSucess()){
                            list.get(postion).count--;
                            adapter.notifyDataSetChanged();
                        }else {
                            showToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                })
                .send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}

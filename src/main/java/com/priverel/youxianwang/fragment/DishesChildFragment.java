/*
 * Shows one category's products as a vertical list grouped under sticky headers, with a horizontal
 * row of labels that jump to a group and follow the scroll position. The parent calls
 * setParameter, which fetches the products; renderView then fills the shared list, builds
 * labellist from it, creates the label views through initLable, and sets up the RecyclerView.
 * Label taps and scroll events both pick a label by comparing its text with each product's
 * cate_title. Plus, minus and row taps come back from the adapter through onAddSubtract, which
 * sends cart requests and updates that item's count in place.
 */
package com.priverel.youxianwang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.priverel.youxianwang.App;
import com.priverel.youxianwang.R;
import com.priverel.youxianwang.activity.CommodityDetailActivity;
import com.priverel.youxianwang.activity.MainActivity;
import com.priverel.youxianwang.adapter.DishesChildAdapter;
import com.priverel.youxianwang.base.BaseFragment;
import com.priverel.youxianwang.interfaces.OnItemClickListener;
import com.priverel.youxianwang.model.CommodityCateModel;
import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.utils.DensityUtil;
import com.gavin.com.library.StickyDecoration;
import com.gavin.com.library.listener.GroupListener;

import java.util.ArrayList;
import java.util.List;

public class DishesChildFragment extends BaseFragment implements OnItemClickListener {


    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    @BindView(R.id.recylerview)
    RecyclerView recylerview;
    Unbinder unbinder;

    /**
     * Set to false by renderView after a successful load, so later setParameter calls do not fetch
     * again.
     */
    private boolean isFirst = true;//是否第一次加载
    /**
     * Labels in the order they were created; the tap handler and the scroll listener both clear
     * and reselect across this whole list.
     */
    private List<TextView> textViewList = new ArrayList<>();
    /**
     * Shared by the adapter, the sticky header lookup and the cart callbacks, so an index into it
     * is an adapter position.
     */
    private List<CommodityModel> list = new ArrayList<>();/**条目的集合*/
    private List<String> labellist = new ArrayList<>(); /**标签的集合*/
    private MainActivity mactivity;
    /**
     * Title of the last group seen while building labels; a label is added only when cate_title
     * differs from it, so titles A, A, B, A give the labels A, B, A.
     */
    private String temp="";
    private DishesChildAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dishes_child, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    private void initView() {
        // The cast requires the host activity to be MainActivity; mactivity is used only for the
        // add-to-cart animation.
        mactivity = (MainActivity) getActivity();
    }

    /**
     * DishesFragment calls this when the category is first shown and on every list tap; m.allCates
     * is passed on as the request argument.
     */
    public void setParameter(CommodityCateModel m) {
        if(isFirst){
            //第一次加载时调用此接口
            loadData(m.allCates);
        }
    }

    /**
     * The request comes from RetrofitFactory and is sent through RequestBuilder; the callbacks
     * check recylerview first so nothing is drawn or toasted once the view is gone.
     */
    private void loadData(String allCates) {
        ApiInterface.dishesProducts dishesProducts = RetrofitFactory.get().create(ApiInterface.dishesProducts.class);
        new RequestBuilder<Response<List<CommodityModel>>>()
                .call(dishesProducts.get(allCates))
                .listener(new RequestBuilder.ResponseListener<Response<List<CommodityModel>>>() {
                    @Override
                    public void onResponse(Response<List<CommodityModel>> response) {
                        // A response whose isSucess is false is dropped without a message, unlike
                        // a network error.
                        if(response.isSucess() && recylerview != null){
                            renderView(response.getData());
                        }
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        if(recylerview != null){
                            showToast(getString(R.string.net_error));
                        }
                    }
                })
                .send();
    }

    private void initLable() {
        // Clears labels from an earlier render before new ones are inflated.
        llContainer.removeAllViews();
        for (int i = 0; i <labellist.size() ; i++) {
            TextView textView = (TextView) View.inflate(getContext(), R.layout.dishes_label_view, null);
            textView.setText(labellist.get(i));
            textView.setTag(i);
            // The first label starts selected, matching the list's starting position at item 0.
            if(i==0){
                textView.setSelected(true);
            }else{
                textView.setSelected(false);
            }
            llContainer.addView(textView);
            //布局
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            // The first label sits flush at the start and the others get a 10dp gap; every label
            // is 20dp tall and as wide as its text.
            if(i==0){
                params.setMarginStart(0);
            }else{
                params.setMarginStart(DensityUtil.dip2px(getContext(),10));
            }
            params.height = DensityUtil.dip2px(getContext(),20);
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            textView.setLayoutParams(params);

            //分别给它们设置点击事件
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (TextView tv:textViewList) {
                        tv.setSelected(false);
                    }
                    textView.setSelected(true);
                    //找到tv对应的标签
                    String s = textView.getText().toString();
                    //遍历标签对应的类型集合，找到与之相同的类型
                    int position = 0;
                    for (int i = 0; i <list.size() ; i++) {
                        if(s.equals(list.get(i).cate_title)){
                            position = i;
                            break;
                        }
                    }
                    recylerview.scrollToPosition(position);
                    LinearLayoutManager manager = (LinearLayoutManager) recylerview.getLayoutManager();
                    // An offset of 0 puts the group's first item at the top edge instead of just
                    // scrolling it into view.
                    manager.scrollToPositionWithOffset(position,0);
                }
            });
            textViewList.add(textView);
        }
    }

    private void renderView(List<CommodityModel> l){
        isFirst=false;
        list.clear();
        labellist.clear();

        list.addAll(l);
        //标签集合添加进去
        for(CommodityModel m:list){
            if(!temp.equals(m.cate_title)){//不相同
                temp = m.cate_title;
                labellist.add(temp);
            }
        }

        initLable();

        //recyclerview赋值
        GroupListener groupListener = new GroupListener() {
            @Override
            public String getGroupName(int position) {
                return list.get(position).cate_title;
            }
        };

        // Sizes go through DensityUtil: a 30dp header with 10sp text and a 12dp side margin.
        StickyDecoration decoration = StickyDecoration.Builder
                .init(groupListener)
                .setGroupBackground(Color.WHITE)
                .setGroupHeight(DensityUtil.dip2px(getContext(),30))
                .setGroupTextColor(Color.parseColor("#666666"))
                .setGroupTextSize(DensityUtil.sp2px(getContext(),10))
                .setTextSideMargin(DensityUtil.dip2px(getContext(),12))
                .build();
        // Each render installs a new layout manager, decoration, adapter and scroll listener on
        // the same RecyclerView.
        recylerview.setLayoutManager(new LinearLayoutManager(getContext()));
        recylerview.addItemDecoration(decoration);
        adapter = new DishesChildAdapter(getContext(), list,this);
        recylerview.setAdapter(adapter);

        //监听recyclerview的滚动，选中对应的标签
        recylerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //处理标签的改变
                //找第一个可见条目的类型
                int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
                String cate = list.get(firstItem).cate_title;
                for(TextView tv:textViewList){
                    tv.setSelected(false);
                    //找到cate相同的textview去设置选择
                    if(tv.getText().toString().equals(cate)){
                        tv.setSelected(true);
                    }
                }
            }
        });
    }

    /**
     * Switches on the id of the tapped view inside a row; iv_add and iv_add02 run the same
     * animation and add request.
     */
    @Override
    public void onAddSubtract(View view, ImageView imageView, int position) {
        switch (view.getId()){
            case R.id.iv_add:
                //加号动画
                mactivity.startAnim(imageView,list.get(position).goods_logo);
                addCart(position);
                break;
            case R.id.iv_add02:
                //加号动画
                mactivity.startAnim(imageView,list.get(position).goods_logo);
                addCart(position);
                break;
            case R.id.iv_reduce:
                removeCart(position);
                break;
            case R.id.rl_click:
                Bundle b = new Bundle();
                // The detail screen receives the product under the key goods_id.
                b.putInt("goods_id",list.get(position).goods_id);
                start(CommodityDetailActivity.class,b);
                break;
        }
    }

    /**
     * On success the item's count goes up by one and the row is redrawn with the "payload" marker;
     * a failed response shows the server's msg, and a network error is ignored.
     */
    private void addCart(final int position) {
        ApiInterface.addCart addCart = RetrofitFactory.get().create(ApiInterface.addCart.class);
        new RequestBuilder<Response<Object>>()
                .call(addCart.get(getMember(), list.get(position).goods_id))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if(response.isSucess()){
                            list.get(position).count++;
                            adapter.notifyItemChanged(position,"payload");
                        }else{
                            showToast(response.msg);
                        }
                    }
                    @Override
                    public void onError(Throwable throwable) {
                    }
                })
                .send();
    }

    private void removeCart(final int position) {
        ApiInterface.removeCart removeCart = RetrofitFactory.get().create(ApiInterface.removeCart.class);
        new RequestBuilder<Response<Object>>()
                .call(removeCart.get(getMember(), list.get(position).goods_id,"single"))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if(response.isSucess()){
                            // Sends action_cartcount_refresh through the App instance before
                            // lowering the count; addCart sends no broadcast.
                            App.getInstance().sendBroadcast(new Intent("action_cartcount_refresh"));
                            list.get(position).count--;
                            adapter.notifyItemChanged(position,"payload");
                        }else{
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
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife view bindings made in onCreateView.
        unbinder.unbind();
    }
}

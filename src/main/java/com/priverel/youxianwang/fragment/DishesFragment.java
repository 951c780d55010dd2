/*
 * Category screen: a ListView of top-level categories beside a pager that cannot be swiped,
 * holding one DishesChildFragment per category. onCreateView binds the views, sets up the list and
 * starts getAllCate. When the categories arrive, renderView fills the shared list, creates one
 * child fragment per entry and loads the first one. Tapping a category highlights it in the
 * adapter, shows the matching page without animation and passes the category to that child through
 * setParameter.
 */
package com.priverel.youxianwang.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.activity.HotWordsActivity;
import com.priverel.youxianwang.adapter.AllCateAdapter;
import com.priverel.youxianwang.adapter.TabAdapter;
import com.priverel.youxianwang.base.BaseFragment;
import com.priverel.youxianwang.model.CommodityCateModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类的页面
 */
public class DishesFragment extends BaseFragment {
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.rl_search)
    RelativeLayout rlSearch;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.viewpager)
    CustomViewPager viewpager;
    Unbinder unbinder;

    private AllCateAdapter adapter;
    private TabAdapter tabAdapter;
    /**
     * Index i here matches row i of the ListView, page i of the pager and entry i of fragmentList.
     */
    private List<CommodityCateModel> list = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dishes, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        getAllCate();
        return view;
    }

    private void initView() {
        //禁用ViewPager的触摸滑动
        viewpager.setPagingEnabled(false);
        //listview
        adapter = new AllCateAdapter(getContext(), list);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The same index i picks the highlighted row, the pager page and the child
                // fragment.
                adapter.setCurrentposition(i);
                viewpager.setCurrentItem(i,false);
                DishesChildFragment fragment = (DishesChildFragment) fragmentList.get(i);
                // The child fetches products only on its first call, because its isFirst flag is
                // cleared after loading.
                fragment.setParameter(list.get(i));
            }
        });
    }

    @OnClick(R.id.rl_search)
    public void onViewClicked() {
        // The search row opens HotWordsActivity with no extras.
        start(HotWordsActivity.class, null);
    }

    private void getAllCate() {
        ApiInterface.allCates allCates = RetrofitFactory.get().create(ApiInterface.allCates.class);
        new RequestBuilder<Response<List<CommodityCateModel>>>()
                .call(allCates.get())
                .listener(new RequestBuilder.ResponseListener<Response<List<CommodityCateModel>>>() {
                    @Override
                    public void onResponse(Response<List<CommodityCateModel>> response) {
                        // The binding's unbind sets viewpager to null, so a response that arrives
                        // after the view is destroyed is dropped.
                        if(viewpager == null){
                            return;
                        }
                        if(response.isSucess()){
                            renderView(response.getData());
                        }else{
                            showToast(response.msg);
                        }
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        if(viewpager != null){
                            showToast(getString(R.string.net_error));
                        }
                    }
                })
                .send();
    }

    private void renderView(List<CommodityCateModel> l) {
        list.clear();
        list.addAll(l);
        adapter.notifyDataSetChanged();

        //添加Fragment的子fragment数量跟父Cate数量一样
        for (int i = 0; i < list.size(); i++) {
            fragmentList.add(new DishesChildFragment());
        }

        tabAdapter = new TabAdapter(getChildFragmentManager(),fragmentList);
        viewpager.setAdapter(tabAdapter);
        // Jumps to page 0 without animation; with no categories the pager has no pages.
        viewpager.setCurrentItem(0,false);
        if (list.isEmpty()) {
            return;
        }
        //设置加载fragment1的数据
        DishesChildFragment fragment = (DishesChildFragment) fragmentList.get(0);
        fragment.setParameter(list.get(0));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views, which makes the network callbacks' viewpager checks fail from
        // then on.
        unbinder.unbind();
    }
}

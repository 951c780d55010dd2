/*
 * Home page fragment showing an ad banner, a category grid, and two goods lists (spike and special
 * price) fetched from the server. onCreateView binds the views, builds adapters over empty lists
 * in initView and then starts four requests. Each response refills its list in place and notifies
 * its adapter. Banner taps open goods detail or a web page, category taps open search for that
 * category, and goods taps open detail or add to the cart. The fragment itself serves as the
 * banner's image loader.
 */
package com.priverel.youxianwang.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.activity.CommodityDetailActivity;
import com.priverel.youxianwang.activity.MainActivity;
import com.priverel.youxianwang.activity.SearchActivity;
import com.priverel.youxianwang.activity.WebActivity;
import com.priverel.youxianwang.adapter.SearchAdapter;
import com.priverel.youxianwang.base.BaseFragment;
import com.priverel.youxianwang.interfaces.OnItemClickListener;
import com.priverel.youxianwang.model.AdModel;
import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.model.IndexCateModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.utils.GlideUtil;
import com.priverel.youxianwang.widget.NoScrollGridView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 首页：广告、分类、限时秒杀、特价商品
 */
public class MainFragment extends BaseFragment implements ImageLoaderInterface {

    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.gridview)
    NoScrollGridView gridview;
    @BindView(R.id.recylerview01)
    RecyclerView recylerview01;
    @BindView(R.id.recylerview02)
    RecyclerView recylerview02;
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    /**
     * Host activity, needed for the add-to-cart animation; the cast requires this fragment to be
     * hosted by MainActivity.
     */
    private MainActivity mactivity;
    /**
     * These lists are created once and only ever cleared and refilled, because the adapters keep
     * references to them.
     */
    private List<AdModel> adList = new ArrayList<>();
    private List<IndexCateModel> cateList = new ArrayList<>();
    private List<CommodityModel> spikeList = new ArrayList<>();
    private List<CommodityModel> specialList = new ArrayList<>();
    private SearchAdapter spikeAdapter, specialAdapter;
    private CateAdapter cateAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        unbinder = ButterKnife.bind(this, view);
        // initView must run before the requests: getGoods captures spikeAdapter and specialAdapter
        // when it is called, and before initView both are still null.
        initView();
        getAds();
        getIndexCate();
        // The same getGoods serves both lists; only the call, the target list and its adapter
        // differ.
        getGoods(RetrofitFactory.get().create(ApiInterface.spikeCommodity.class).get(), spikeList, spikeAdapter);
        getGoods(RetrofitFactory.get().create(ApiInterface.specialCommodity.class).get(), specialList, specialAdapter);
        return view;
    }

    private void initView() {
        mactivity = (MainActivity) getActivity();
        // The banner is configured before any images arrive; getAds supplies the pictures later.
        banner.isAutoPlay(true);
        banner.setImageLoader(this);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Banner positions follow adList order, because getAds builds the picture list
                // from adList in the same order.
                onAdClick(adList.get(position));
            }
        });

        cateAdapter = new CateAdapter();
        gridview.setAdapter(cateAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                // The search screen receives the category's goods_cate under the key goods_cate.
                b.putString("goods_cate", cateList.get(position).goods_cate);
                start(SearchActivity.class, b);
            }
        });

        recylerview01.setLayoutManager(new LinearLayoutManager(getContext()));
        spikeAdapter = new SearchAdapter(getContext(), spikeList, new OnItemClickListener() {
            @Override
            public void onAddSubtract(View view, ImageView icon, int position) {
                // Each list's listener looks up the item in its own list, so one onGoodsClick
                // handles both lists.
                onGoodsClick(spikeList.get(position), view, icon);
            }
        });
        recylerview01.setAdapter(spikeAdapter);

        recylerview02.setLayoutManager(new LinearLayoutManager(getContext()));
        specialAdapter = new SearchAdapter(getContext(), specialList, new OnItemClickListener() {
            @Override
            public void onAddSubtract(View view, ImageView icon, int position) {
                onGoodsClick(specialList.get(position), view, icon);
            }
        });
        recylerview02.setAdapter(specialAdapter);
    }

    @Override
    public void displayImage(Context context, Object path, View imageView) {
        // The banner passes back the entries given to setImages, which are the ad picture strings,
        // so the cast to String holds.
        GlideUtil.loadIcon((String) path, (ImageView) imageView);
    }

    @Override
    public View createImageView(Context context) {
        return new ImageView(context);
    }

    /**
     * 点击广告跳转
     */
    private void onAdClick(AdModel adModel) {
        Bundle bundle = new Bundle();
        // Type 1 opens goods detail only for a logged-in user (member id not 0) and otherwise
        // shows a toast. Type 2 opens the ad's url in WebActivity. Other types do nothing.
        switch (adModel.type) {
            case 1:
                if (getMember() == 0) {
                    showToast("请登录后再操作");
                } else {
                    bundle.putInt("goods_id", adModel.goods_id);
                    start(CommodityDetailActivity.class, bundle);
                }
                break;
            case 2:
                bundle.putString("urlkey", adModel.url);
                bundle.putString("titlekey", adModel.title);
                start(WebActivity.class, bundle);
                break;
        }
    }

    private void onGoodsClick(CommodityModel m, View view, ImageView icon) {
        // The tapped view's id picks the action: the row area opens detail, the add control starts
        // the host's animation and adds the goods to the cart, and any other id is ignored.
        switch (view.getId()) {
            case R.id.rl_click:
                Bundle b = new Bundle();
                b.putInt("goods_id", m.goods_id);
                start(CommodityDetailActivity.class, b);
                break;
            // tv_add1 is SearchAdapter's default add id, which both lists here use.
            case R.id.tv_add1:
                mactivity.startAnim(icon, m.goods_logo);
                addCart(m);
                break;
        }
    }

    private void getAds() {
        ApiInterface.ads api = RetrofitFactory.get().create(ApiInterface.ads.class);
        new RequestBuilder<Response<List<AdModel>>>()
                .call(api.get(1))
                .listener(new RequestBuilder.ResponseListener<Response<List<AdModel>>>() {
                    @Override
                    public void onResponse(Response<List<AdModel>> response) {
                        // The banner null check skips the update when the views were unbound
                        // before the response arrived.
                        if (response.isSucess() && banner != null) {
                            adList.clear();
                            adList.addAll(response.getData());
                            List<String> pics = new ArrayList<>();
                            for (AdModel m : adList) {
                                pics.add(m.pic);
                            }
                            banner.setImages(pics);
                            banner.start();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                })
                .send();
    }

    private void getIndexCate() {
        ApiInterface.indexCate api = RetrofitFactory.get().create(ApiInterface.indexCate.class);
        new RequestBuilder<Response<List<IndexCateModel>>>()
                .call(api.get())
                .listener(new RequestBuilder.ResponseListener<Response<List<IndexCateModel>>>() {
                    @Override
                    public void onResponse(Response<List<IndexCateModel>> response) {
                        if (response.isSucess()) {
                            cateList.clear();
                            cateList.addAll(response.getData());
                            // cateAdapter reads cateList directly, so notifying it after the
                            // refill redraws the grid.
                            cateAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                })
                .send();
    }

    /**
     * Fills one goods list (spike or special price) from its call.
     */
    private void getGoods(Call<Response<List<CommodityModel>>> call, final List<CommodityModel> list,
                          final SearchAdapter adapter) {
        new RequestBuilder<Response<List<CommodityModel>>>()
                .call(call)
                .listener(new RequestBuilder.ResponseListener<Response<List<CommodityModel>>>() {
                    @Override
                    public void onResponse(Response<List<CommodityModel>> response) {
                        if (response.isSucess()) {
                            // The list is refilled in place rather than replaced, because the
                            // adapter reads this same list object.
                            list.clear();
                            list.addAll(response.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                })
                .send();
    }

    /**
     * The request sends the stored member id (0 when none is stored) with the goods id. Only a
     * failed response is surfaced, as a toast with the server's message.
     */
    private void addCart(CommodityModel m) {
        ApiInterface.addCart addCart = RetrofitFactory.get().create(ApiInterface.addCart.class);
        new RequestBuilder<Response<Object>>()
                .call(addCart.get(getMember(), m.goods_id))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if (!response.isSucess()) {
                            showToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                })
                .send();
    }

    /**
     * 首页分类：图标 + 名称
     */
    private class CateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // CateAdapter reads the enclosing fragment's cateList, so getIndexCate's refill plus a
            // notify is all it needs.
            return cateList.size();
        }

        @Override
        public Object getItem(int position) {
            return cateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // convertView is reused when present, so the icon and title are rebound on every
                // call.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_indexcate, parent, false);
            }
            IndexCateModel m = cateList.get(position);
            GlideUtil.loadIcon(m.cate_pic, (ImageView) convertView.findViewById(R.id.iv_icon));
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(m.cate_title);
            return convertView;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding releases the bound views; fields such as banner are null afterwards, which the
        // check in getAds relies on.
        unbinder.unbind();
    }
}

/*
 * Shows a paged vertical list of CutFreightModel records from the cutFreightList endpoint for the
 * current member. The first load comes from refresh. onRefresh resets page to 1 and onLoadMore
 * increments it, and both call loadData. Its response clears the shared list on page 1, appends
 * data on success, and always notifies FreightAdapter.
 */
package com.priverel.youxianwang.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.adapter.FreightAdapter;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.model.CutFreightModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CutFreightActivity extends BaseActivity implements XRecyclerView.LoadingListener {
    @BindView(R.id.xrecylerview)
    XRecyclerView xrecylerview;
    /**
     * Shared with FreightAdapter and only cleared or appended, never reassigned.
     */
    private List<CutFreightModel> list=new ArrayList<>();
    private FreightAdapter adapter;
    private int page=1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xrecyclerview);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        setTvCenter("明细");
        xrecylerview.setRefreshProgressStyle(18);
        xrecylerview.setLoadingMoreProgressStyle(18);
        xrecylerview.setLayoutManager(new LinearLayoutManager(this));
        xrecylerview.setLoadingListener(this);
        adapter=new FreightAdapter(this,list);
        xrecylerview.setAdapter(adapter);
        xrecylerview.refresh();
    }

    @Override
    public void onRefresh() {
        page=1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        page++;
        loadData();
    }

    private void loadData(){
        ApiInterface.cutFreightList freightList=RetrofitFactory.get().create(ApiInterface.cutFreightList.class);
        new RequestBuilder<Response<List<CutFreightModel>>>()
                .call(freightList.get(getMember(),page))
                .listener(new RequestBuilder.ResponseListener<Response<List<CutFreightModel>>>() {
                    @Override
                    public void onResponse(Response<List<CutFreightModel>> response) {
                        // One callback serves both refresh and load-more, so both indicators are
                        // stopped.
                        xrecylerview.refreshComplete();
                        xrecylerview.loadMoreComplete();
                        // Page 1 replaces the contents and later pages append; a refresh followed
                        // by two load-mores shows pages 1 to 3.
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
}

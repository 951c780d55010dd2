/*
 * Shows one type of message as a paged list, loaded from the server into a list that NoticeAdapter
 * shares. The type and the title come from the starting extras. XRecyclerView's refresh and
 * load-more callbacks set the page counter p and call loadData, and the response handler merges
 * the results into the shared list. The page is advanced before a load-more request and stepped
 * back if that page fails, so the next load-more asks for the same page again.
 */
package com.priverel.youxianwang.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.adapter.NoticeAdapter;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.model.NoticeModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class NoticeListActivity extends BaseActivity implements XRecyclerView.LoadingListener{
	/**
	 * Shared by reference with the adapter; it is changed in place and the adapter notified, never
	 * replaced.
	 */
	private List<NoticeModel> list = new ArrayList<>();
	private NoticeAdapter adapter;
	/**
	 * Page number sent to the server, starting at 1.
	 */
	private int p = 1;
	@BindView(R.id.xrecylerview)
	XRecyclerView xrecylerview;
	/**
	 * Stays 0 when the activity is started without extras.
	 */
	private int type;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xrecyclerview);
		ButterKnife.bind(this);

		initView();
	}

	@Override
	public void initView() {
		bundle = getIntent().getExtras();
		if(bundle != null){
			type = bundle.getInt("typekey");
			setTvCenter(bundle.getString("centerkey"));
		}
		xrecylerview.setBackgroundResource(R.color.bg_F2F2F2);
		xrecylerview.setRefreshProgressStyle(18);
		xrecylerview.setLoadingMoreProgressStyle(18);
		xrecylerview.setLayoutManager(new LinearLayoutManager(this));
		xrecylerview.setLoadingListener(this);
		adapter = new NoticeAdapter(this, list);
		xrecylerview.setAdapter(adapter);
		// Starts the first load through the refresh path, which sets page 1.
		xrecylerview.refresh();
	}

	@Override
	public void onRefresh() {
		// The old rows stay visible until the response arrives, because the list is cleared only
		// in onResponse.
		p = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request so loadData asks for the next page.
		p ++;
		loadData();
	}

	private void loadData(){
		ApiInterface.msgList msgList = RetrofitFactory.get().create(ApiInterface.msgList.class);
		new RequestBuilder<Response<List<NoticeModel>>>()
				.call(msgList.get(getMember(), type, p))
				.listener(new RequestBuilder.ResponseListener<Response<List<NoticeModel>>>() {
					@Override
					public void onResponse(Response<List<NoticeModel>> response) {
						// Both indicators are stopped, whichever one started the load.
						xrecylerview.refreshComplete();
						xrecylerview.loadMoreComplete();
						// Page 1 is cleared even when the response is not a success, so a failed
						// refresh leaves the list empty.
						if(p == 1){
							list.clear();
						}
						if(response.isSucess()){
							list.addAll(response.getData());
                        }else if(p > 1){
							p--;
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(Throwable throwable) {
						xrecylerview.refreshComplete();
						xrecylerview.loadMoreComplete();
						// Unlike onResponse, an error does not clear the list or notify the
						// adapter, so the existing rows remain.
						if(p > 1){
							p--;
						}
					}
				})
				.send();
	}
}

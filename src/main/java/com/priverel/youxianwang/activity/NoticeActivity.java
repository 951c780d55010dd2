/*
 * Shows the count and latest time for two message categories, system notices and order messages,
 * and opens the matching list when a row is tapped. Counts are fetched from the server in every
 * onResume, so they reload each time the screen comes back. A successful response goes to
 * fillView. Errors are ignored and the views keep their previous values. A tap passes a title and
 * a numeric type to NoticeListActivity, which sends that type to the server as the list filter.
 */
package com.priverel.youxianwang.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.model.MessageCenterModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;

/**
 * 消息中心
 */
public class NoticeActivity extends BaseActivity{
	@BindView(R.id.tv_num01)
	TextView tvNum01;
	@BindView(R.id.tv_num02)
	TextView tvNum02;
	@BindView(R.id.tv_time01)
	TextView tvTime01;
	@BindView(R.id.tv_time02)
	TextView tvTime02;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagecenter);
		ButterKnife.bind(this);

		initView();
	}

	@Override
	public void initView() {
		setTvCenter("消息中心");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs here rather than in onCreate so the counts are reloaded after returning from a list
		// screen.
		getMsgCount();
	}

	@OnClick({R.id.rl_click01, R.id.rl_click02})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.rl_click01:
				// Type 1 is system notices and 2 is order messages; NoticeListActivity reads them
				// back under the same "centerkey" and "typekey" keys, so both sides must change
				// together.
				goNoticeListActivity("系统通知", 1);
				break;
			case R.id.rl_click02:
				goNoticeListActivity("订单消息", 2);
				break;
		}
	}

	private void goNoticeListActivity(String title, int type) {
		// A new Bundle is built on each tap, so extras from an earlier tap never carry over.
		bundle = new Bundle();
		bundle.putString("centerkey", title);
		bundle.putInt("typekey", type);
		start(NoticeListActivity.class, bundle);
	}

	private void getMsgCount() {
		ApiInterface.allMsgCount count = RetrofitFactory.get().create(ApiInterface.allMsgCount.class);
		new RequestBuilder<Response<MessageCenterModel>>()
				.call(count.get(getMember()))
				.listener(new RequestBuilder.ResponseListener<Response<MessageCenterModel>>() {
					@Override
					public void onResponse(Response<MessageCenterModel> response) {
						// Non-success responses, like onError, leave the badges as they were.
						if(response.isSucess()){
							fillView(response.getData());
						}
					}

					@Override
					public void onError(Throwable throwable) {

					}
				})
				.send();
	}

	private void fillView(MessageCenterModel m) {
		// A count of zero or less hides the badge, and the time is only updated when the count is
		// positive; e.g. count 3 shows "3" with its time, while count 0 hides tvNum01 and leaves
		// the old time text.
		if(m.sys_msg.count > 0){
			tvNum01.setText(String.valueOf(m.sys_msg.count));
			tvTime01.setText(m.sys_msg.time);
			tvNum01.setVisibility(View.VISIBLE);
		}else {
			tvNum01.setVisibility(View.GONE);
		}

		if(m.order_msg.count > 0){
			tvNum02.setText(String.valueOf(m.order_msg.count));
			tvTime02.setText(m.order_msg.time);
			tvNum02.setVisibility(View.VISIBLE);
		}else {
			tvNum02.setVisibility(View.GONE);
		}
	}
}

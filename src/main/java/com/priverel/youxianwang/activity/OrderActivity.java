/*
 * Hosts four order-list tabs in a ViewPager, each an OrderFragment given its own status value. The
 * tab to open first comes from the "statuskey" extra and defaults to 0. refreshView both moves the
 * pager and shows the indicator image under the active tab; startup, tab clicks and swipes all go
 * through it. The static instance lets other screens, such as PaySuccessActivity, finish this
 * activity.
 */
package com.priverel.youxianwang.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.adapter.TabAdapter;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.fragment.OrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class OrderActivity extends BaseActivity{
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this object, so
	 * destroying an older instance does not wipe a newer one.
	 */
	public static OrderActivity instance;
	/**
	 * These are pager positions 0 to 3, not the status values given to the fragments.
	 */
	private static final int TAB1 = 0;
	private static final int TAB2 = 1;
	private static final int TAB3 = 2;
	private static final int TAB4 = 3;

	private OrderFragment fragment1, fragment2, fragment3, fragment4;
	private List<Fragment> list = new ArrayList<>();
	private TabAdapter adapter;
	private int status ;
	private Bundle bundle;
	@BindView(R.id.iv_01)
	ImageView iv01;
	@BindView(R.id.iv_02)
	ImageView iv02;
	@BindView(R.id.iv_03)
	ImageView iv03;
	@BindView(R.id.iv_04)
	ImageView iv04;
	@BindView(R.id.viewpager)
	ViewPager viewpager;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		ButterKnife.bind(this);
		instance = this;

		initView();
	}

	@Override
	public void initView() {
		setTvCenter("我的订单");
		bundle = getIntent().getExtras();
		if(bundle != null){
			// Used as a pager position (0 to 3), not as a fragment status; without extras it stays
			// 0, the first tab.
			status = bundle.getInt("statuskey");
		}
		fragment1 = new OrderFragment();
		fragment2 = new OrderFragment();
		fragment3 = new OrderFragment();
		fragment4 = new OrderFragment();
		// Fragments get statuses -1, 1, 2 and 3, and the order they are added to list must match
		// the TAB constants, since pager position selects the fragment.
		fragment1.setStatus(-1);
		fragment2.setStatus(1);
		fragment3.setStatus(2);
		fragment4.setStatus(3);
		list.add(fragment1);
		list.add(fragment2);
		list.add(fragment3);
		list.add(fragment4);
		adapter = new TabAdapter(getSupportFragmentManager(), list);
		viewpager.setAdapter(adapter);
		// Runs before the page listener is added, so this first selection does not reach
		// onPageSelected.
		refreshView(status);
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// A swipe comes here; setCurrentItem on the page that is already current does
				// nothing in ViewPager, so only the indicator changes and there is no loop.
				refreshView(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@OnClick({R.id.tab_01,R.id.tab_02,R.id.tab_03,R.id.tab_04})
	public void onViewClicked(View view) {
		switch (view.getId()){
			case R.id.tab_01:
				refreshView(TAB1);
				break;
			case R.id.tab_02:
				refreshView(TAB2);
				break;
			case R.id.tab_03:
				refreshView(TAB3);
				break;
			case R.id.tab_04:
				refreshView(TAB4);
				break;
		}
	}

	/**
	 * Moves the pager without animation, hides all four indicators, then shows the one for the
	 * given position; a value outside 0 to 3 leaves all of them hidden.
	 */
	private void refreshView(int status) {
		viewpager.setCurrentItem(status, false);
		iv01.setVisibility(View.INVISIBLE);
		iv02.setVisibility(View.INVISIBLE);
		iv03.setVisibility(View.INVISIBLE);
		iv04.setVisibility(View.INVISIBLE);
		if(status == TAB1){
			iv01.setVisibility(View.VISIBLE);
		}else if(status == TAB2){
			iv02.setVisibility(View.VISIBLE);
		}else if(status == TAB3){
			iv03.setVisibility(View.VISIBLE);
		}else if(status == TAB4){
			iv04.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}

/*
 * FragmentPagerAdapter over a fixed list of fragments whose pages are never torn down.
 */
package com.priverel.youxianwang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的Fragment适配器，页面创建后一直保留
 */
public class TabAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public TabAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Skipping the super call means a page's fragment is never detached when it leaves the
     * offscreen range, so returning to it shows its old state without a rebuild.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不销毁页面，保留其视图和数据
    }
}

/*
 * Connects DishesFragment's annotated fields to views in its inflated layout and sends clicks on
 * rl_search to onViewClicked. The constructor looks up each view by id and keeps the search row so
 * its listener can be removed later. unbind sets every field back to null and removes that
 * listener, and may run only once.
 */
package com.priverel.youxianwang.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.widget.CustomViewPager;

public class DishesFragment_ViewBinding implements Unbinder {
  private DishesFragment target;

  /**
   * Kept only so unbind can remove the click listener it attached.
   */
  private View rlSearchView;

  @UiThread
  public DishesFragment_ViewBinding(final DishesFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has the wrong
    // type.
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_search, "field 'rlSearch' and method 'onViewClicked'");
    target.rlSearch = Utils.castView(view, R.id.rl_search, "field 'rlSearch'", RelativeLayout.class);
    rlSearchView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive before the current one has
    // finished being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", CustomViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DishesFragment target = this.target;
    // A second unbind finds target already null and throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSearch = null;
    target.rlSearch = null;
    target.listview = null;
    target.viewpager = null;

    // Removing the listener stops the search row from calling back into the fragment after
    // unbinding.
    rlSearchView.setOnClickListener(null);
    rlSearchView = null;
  }
}

/*
 * Connects CommonlyUsedActivity's three bound fields to views by id and clears them again on
 * unbind. The one-argument constructor searches the activity's decor view. findRequiredViewAsType
 * and findRequiredView fail when a view is missing or has the wrong type, and the field name is
 * given for the error message.
 */
package com.priverel.youxianwang.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priverel.youxianwang.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class CommonlyUsedActivity_ViewBinding implements Unbinder {
  private CommonlyUsedActivity target;

  @UiThread
  public CommonlyUsedActivity_ViewBinding(CommonlyUsedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommonlyUsedActivity_ViewBinding(CommonlyUsedActivity target, View source) {
    this.target = target;

    target.xrecylerview = Utils.findRequiredViewAsType(source, R.id.xrecylerview, "field 'xrecylerview'", XRecyclerView.class);
    target.ivShopping = Utils.findRequiredViewAsType(source, R.id.iv_shopping, "field 'ivShopping'", ImageView.class);
    target.v1 = Utils.findRequiredView(source, R.id.v1, "field 'v1'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonlyUsedActivity target = this.target;
    // A second unbind throws because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xrecylerview = null;
    target.ivShopping = null;
    target.v1 = null;
  }
}

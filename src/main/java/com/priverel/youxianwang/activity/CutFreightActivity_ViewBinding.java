/*
 * Binds CutFreightActivity's xrecylerview field to its view in the layout and clears it again on
 * unbind. The one-argument constructor searches the window's decor view, so it must run after
 * setContentView.
 */
package com.priverel.youxianwang.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priverel.youxianwang.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class CutFreightActivity_ViewBinding implements Unbinder {
  private CutFreightActivity target;

  @UiThread
  public CutFreightActivity_ViewBinding(CutFreightActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CutFreightActivity_ViewBinding(CutFreightActivity target, View source) {
    this.target = target;

    target.xrecylerview = Utils.findRequiredViewAsType(source, R.id.xrecylerview, "field 'xrecylerview'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CutFreightActivity target = this.target;
    // A second unbind call finds target already null and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xrecylerview = null;
  }
}

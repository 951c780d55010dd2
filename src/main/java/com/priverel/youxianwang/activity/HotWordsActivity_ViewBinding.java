/*
 * Looks up the flexbox view in the given source and assigns it to HotWordsActivity.flexbox,
 * failing if the id is missing or has another type. unbind nulls the field and forgets the
 * activity.
 */
package com.priverel.youxianwang.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priverel.youxianwang.R;
import com.google.android.flexbox.FlexboxLayout;

public class HotWordsActivity_ViewBinding implements Unbinder {
  private HotWordsActivity target;

  @UiThread
  public HotWordsActivity_ViewBinding(HotWordsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HotWordsActivity_ViewBinding(HotWordsActivity target, View source) {
    this.target = target;

    target.flexbox = Utils.findRequiredViewAsType(source, R.id.flexbox, "field 'flexbox'", FlexboxLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HotWordsActivity target = this.target;
    // Guards against a double unbind by throwing once target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flexbox = null;
  }
}

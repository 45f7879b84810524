/*
 * Generated binding that looks up the drawee view by id, casts it and assigns it to the poster
 * view's field; unbind nulls that field again.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;

public class ItemPosterView_ViewBinding implements Unbinder {
  private ItemPosterView target;

  @UiThread
  public ItemPosterView_ViewBinding(ItemPosterView target, View source) {
    this.target = target;
    target.simpleDraweeView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'simpleDraweeView'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    ItemPosterView target = this.target;
    // A second unbind fails here because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleDraweeView = null;
  }
}

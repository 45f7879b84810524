/*
 * Generated binding that ButterKnife.bind runs for ImageItem: it finds the image and delete views
 * in the inflated layout, stores them in the item's public fields, and attaches click listeners
 * that call imageViewClick and closeClick. It keeps its own references to both views so unbind can
 * detach the listeners and null the fields again.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;

public class ImageItem_ViewBinding implements Unbinder {
  private ImageItem target;
  private View imageClickView;
  private View closeClickView;

  @UiThread
  public ImageItem_ViewBinding(final ImageItem target, View source) {
    this.target = target;
    // findRequiredView throws if the id is absent, and the description text is what appears in
    // that error.
    View view = Utils.findRequiredView(source, R.id.imageview, "field 'draweeView' and method 'imageViewClick'");
    target.draweeView = Utils.castView(view, R.id.imageview, "field 'draweeView'", SimpleDraweeView.class);
    this.imageClickView = view;
    // The debouncing listener filters out rapid repeat clicks before they reach the item.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.imageViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.picture_delete, "field 'closeImage' and method 'closeClick'");
    target.closeImage = Utils.castView(view, R.id.picture_delete, "field 'closeImage'", ImageView.class);
    this.closeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.closeClick();
      }
    });
  }

  @Override
  public void unbind() {
    ImageItem target = this.target;
    // unbind can run once only; a second call fails here because the target has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.draweeView = null;
    target.closeImage = null;

    imageClickView.setOnClickListener(null);
    imageClickView = null;
    closeClickView.setOnClickListener(null);
    closeClickView = null;
  }
}

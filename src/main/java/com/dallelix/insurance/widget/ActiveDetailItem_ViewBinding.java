/*
 * Connects ActiveDetailItem's five @BindView fields to the views in its inflated layout and clears
 * them on unbind; ButterKnife.bind(this) in initView creates it before the RecyclerView is set up.
 */
package com.dallelix.insurance.widget;

import butterknife.internal.Utils;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;

public class ActiveDetailItem_ViewBinding implements Unbinder {
  private ActiveDetailItem target;

  @UiThread
  public ActiveDetailItem_ViewBinding(ActiveDetailItem target, View source) {
    this.target = target;

    // These lookups are required and typed: a missing id, or a view of another class, fails here
    // with the field's name in the message.
    target.activeImageView = Utils.findRequiredViewAsType(source, R.id.activie_image, "field 'activeImageView'", SimpleDraweeView.class);
    target.activeTitleTextView = Utils.findRequiredViewAsType(source, R.id.active_title, "field 'activeTitleTextView'", TextView.class);
    target.activeDescTextView = Utils.findRequiredViewAsType(source, R.id.active_desc, "field 'activeDescTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.activeDetail = Utils.findRequiredViewAsType(source, R.id.activeDetail, "field 'activeDetail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActiveDetailItem target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the item's view fields are null, so its setters must not run.
    target.activeImageView = null;
    target.activeTitleTextView = null;
    target.activeDescTextView = null;
    target.recyclerView = null;
    target.activeDetail = null;
  }
}

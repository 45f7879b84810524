/*
 * Connects RelationItemView's seven @BindView fields to the views with matching ids under the
 * source view, and clears them again in unbind. The constructor looks each view up with
 * ButterKnife's Utils.findRequiredViewAsType, which fails when a required view is missing or has
 * the wrong type. unbind may run only once: it sets target to null before clearing the fields, so
 * a second call finds target null and throws IllegalStateException.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;

public class RelationItemView_ViewBinding implements Unbinder {
  private RelationItemView target;

  @UiThread
  public RelationItemView_ViewBinding(RelationItemView target, View source) {
    this.target = target;

    target.labelTextView = Utils.findRequiredViewAsType(source, R.id.label, "field 'labelTextView'", TextView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.ageTextView = Utils.findRequiredViewAsType(source, R.id.ageTextView, "field 'ageTextView'", TextView.class);
    target.mobileTextView = Utils.findRequiredViewAsType(source, R.id.mobileTextView, "field 'mobileTextView'", TextView.class);
    target.relationTextView = Utils.findRequiredViewAsType(source, R.id.relationTextView, "field 'relationTextView'", TextView.class);
    target.deleteTextView = Utils.findRequiredViewAsType(source, R.id.deleteTextView, "field 'deleteTextView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    RelationItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelTextView = null;
    target.nameTextView = null;
    target.ageTextView = null;
    target.mobileTextView = null;
    target.relationTextView = null;
    target.deleteTextView = null;
    target.imageView = null;
  }
}

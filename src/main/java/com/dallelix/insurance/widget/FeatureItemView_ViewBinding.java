/*
 * Binds FeatureItemView's title and grid fields from the view tree when constructed and sets them
 * back to null in unbind; a second unbind throws IllegalStateException.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class FeatureItemView_ViewBinding implements Unbinder {
  private FeatureItemView target;

  @UiThread
  public FeatureItemView_ViewBinding(FeatureItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, naming the
    // field in its message.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", DragConstraintLayout.class);
  }

  @Override
  public void unbind() {
    FeatureItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.layout = null;
  }
}

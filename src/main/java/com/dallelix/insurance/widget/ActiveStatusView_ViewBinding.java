/*
 * Binds ActiveStatusView's date, time and description text views from its layout and clears them
 * on unbind.
 */
package com.dallelix.insurance.widget;

import butterknife.internal.Utils;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dallelix.insurance.R;

public class ActiveStatusView_ViewBinding implements Unbinder {
  private ActiveStatusView target;

  @UiThread
  public ActiveStatusView_ViewBinding(ActiveStatusView target, View source) {
    this.target = target;

    // These lookups are required and typed: a missing id or a view that is not a TextView fails
    // here, naming the field.
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeTextView'", TextView.class);
    target.descTextView = Utils.findRequiredViewAsType(source, R.id.desc, "field 'descTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActiveStatusView target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateTextView = null;
    target.timeTextView = null;
    target.descTextView = null;
  }
}

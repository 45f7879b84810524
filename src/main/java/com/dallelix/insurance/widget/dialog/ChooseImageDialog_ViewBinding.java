/*
 * Assigns ChooseImageDialog's four text views from a source view by ID, failing with the quoted
 * field name when one is missing or has another type. unbind clears them and throws if it is
 * called twice.
 */
package com.dallelix.insurance.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class ChooseImageDialog_ViewBinding implements Unbinder {
  private ChooseImageDialog target;

  /**
   * Only fields are set here, because this dialog wires its clicks in its own onCreate.
   */
  @UiThread
  public ChooseImageDialog_ViewBinding(ChooseImageDialog target, View source) {
    this.target = target;

    target.albumTextView = Utils.findRequiredViewAsType(source, R.id.album, "field 'albumTextView'", TextView.class);
    target.deleteTextView = Utils.findRequiredViewAsType(source, R.id.delete, "field 'deleteTextView'", TextView.class);
    target.cacenTextView = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cacenTextView'", TextView.class);
    target.confirmTextView = Utils.findRequiredViewAsType(source, R.id.confirm, "field 'confirmTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseImageDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumTextView = null;
    target.deleteTextView = null;
    target.cacenTextView = null;
    target.confirmTextView = null;
  }
}

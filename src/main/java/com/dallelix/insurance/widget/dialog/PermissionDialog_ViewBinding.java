/*
 * Assigns PermissionDialog's five annotated views from a source view by ID and wires the button
 * and close icon to onPositiveClick and onNegativeClick through debounced listeners. A lookup
 * fails with the quoted field name if an ID is missing or has the wrong type. unbind clears the
 * fields and the listeners and throws on a second call.
 */
package com.dallelix.insurance.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class PermissionDialog_ViewBinding implements Unbinder {
  private PermissionDialog target;

  /**
   * The clicked views are held here, apart from the target's fields, so unbind can still remove
   * their listeners after those fields are nulled.
   */
  private View buttonView;

  private View closeView;

  @UiThread
  public PermissionDialog_ViewBinding(final PermissionDialog target, View source) {
    this.target = target;

    View view;
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageTextView'", TextView.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'backImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'onPositiveClick'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPositiveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "field 'closeImageView' and method 'onNegativeClick'");
    target.closeImageView = Utils.castView(view, R.id.close, "field 'closeImageView'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNegativeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.messageTextView = null;
    target.backImageView = null;
    target.button = null;
    target.closeImageView = null;

    // Detaching the listeners keeps a later click from calling into a target that this binding no
    // longer holds.
    buttonView.setOnClickListener(null);
    buttonView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}

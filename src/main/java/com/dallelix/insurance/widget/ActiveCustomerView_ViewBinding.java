/*
 * Connects ActiveCustomerView's @BindView fields to the views in its inflated layout and clears
 * them on unbind; ButterKnife.bind(this) in initView creates this binding.
 */
package com.dallelix.insurance.widget;

import butterknife.internal.Utils;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dallelix.insurance.R;

public class ActiveCustomerView_ViewBinding implements Unbinder {
  private ActiveCustomerView target;

  @UiThread
  public ActiveCustomerView_ViewBinding(ActiveCustomerView target, View source) {
    this.target = target;

    // Each lookup is required, so a layout without one of these ids fails here with the quoted
    // field name in the message; the typed lookups also check the view's class.
    target.activeGuestNameTextView = Utils.findRequiredViewAsType(source, R.id.active_guest_name, "field 'activeGuestNameTextView'", TextView.class);
    target.activeGuestDateTextView = Utils.findRequiredViewAsType(source, R.id.active_guest_date, "field 'activeGuestDateTextView'", TextView.class);
    target.statusLayout = Utils.findRequiredViewAsType(source, R.id.statue_layout, "field 'statusLayout'", LinearLayout.class);
    target.unfoldButton = Utils.findRequiredView(source, R.id.unfold, "field 'unfoldButton'");
    target.foldButton = Utils.findRequiredView(source, R.id.fold, "field 'foldButton'");
    target.dividerView = Utils.findRequiredView(source, R.id.divider_line, "field 'dividerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ActiveCustomerView target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the view's bound fields are null, so its refresh and fold methods must not run.
    target.activeGuestNameTextView = null;
    target.activeGuestDateTextView = null;
    target.statusLayout = null;
    target.unfoldButton = null;
    target.foldButton = null;
    target.dividerView = null;
  }
}

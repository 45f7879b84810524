/*
 * Links a LocationItem's four fields to the views with matching ids in a source view, and later
 * clears them. The constructor fills every field. unbind nulls them and may run only once, since a
 * second call finds target already null and throws.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class LocationItem_ViewBinding implements Unbinder {
  private LocationItem target;

  @UiThread
  public LocationItem_ViewBinding(LocationItem target, View source) {
    this.target = target;

    // Each lookup is required and typed, so a missing id or a wrong view class fails here rather
    // than at first use.
    target.locationTextView = Utils.findRequiredViewAsType(source, R.id.work_log_add_location, "field 'locationTextView'", TextView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.work_log_location_address, "field 'addressTextView'", TextView.class);
    target.selectedImageView = Utils.findRequiredViewAsType(source, R.id.work_log_location_select, "field 'selectedImageView'", ImageView.class);
    target.dividerLine = Utils.findRequiredView(source, R.id.divider_line, "field 'dividerLine'");
  }

  @Override
  public void unbind() {
    LocationItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationTextView = null;
    target.addressTextView = null;
    target.selectedImageView = null;
    target.dividerLine = null;
  }
}

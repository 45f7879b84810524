/*
 * Connects LocationActivity's annotated fields and click methods to the views inside a source
 * view. The constructor looks up each required view by id, casts it and stores it in the target.
 * It also sets debouncing click listeners that call rePosition and useCurrentLocation. unbind
 * reverses this by clearing the target's fields and both listeners, and it can succeed only once.
 */
package com.dallelix.insurance.modules.worklog.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.LocationItem;

public class LocationActivity_ViewBinding implements Unbinder {
  private LocationActivity target;

  /**
   * Kept so that unbind can remove the click listener set on it; currentView serves the same
   * purpose.
   */
  private View refreshView;

  private View currentView;

  @UiThread
  public LocationActivity_ViewBinding(final LocationActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description if the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.work_log_location_refresh, "field 'refreshTextView' and method 'rePosition'");
    target.refreshTextView = Utils.castView(view, R.id.work_log_location_refresh, "field 'refreshTextView'", TextView.class);
    refreshView = view;
    // The debouncing listener forwards the click to the activity's rePosition method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rePosition();
      }
    });
    view = Utils.findRequiredView(source, R.id.work_log_location_current, "field 'currentLocation' and method 'useCurrentLocation'");
    target.currentLocation = Utils.castView(view, R.id.work_log_location_current, "field 'currentLocation'", LocationItem.class);
    currentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.useCurrentLocation(v);
      }
    });
    target.otherLocationRecycler = Utils.findRequiredViewAsType(source, R.id.work_log_location_recyclerview, "field 'otherLocationRecycler'", RecyclerView.class);
    target.otherTextView = Utils.findRequiredViewAsType(source, R.id.work_log_location_other, "field 'otherTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    LocationActivity target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshTextView = null;
    target.currentLocation = null;
    target.otherLocationRecycler = null;
    target.otherTextView = null;

    // Removing the listeners drops their references to the activity.
    refreshView.setOnClickListener(null);
    refreshView = null;
    currentView.setOnClickListener(null);
    currentView = null;
  }
}

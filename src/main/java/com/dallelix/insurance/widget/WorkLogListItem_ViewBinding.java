/*
 * Binds WorkLogListItem's annotated fields to views found by ID in a source view, using Butter
 * Knife's required lookups. These fail with the quoted field name when an ID is missing or has the
 * wrong type. The add view also gets a debounced click listener that calls the item's
 * addItemOnClick. unbind reverses all of this and may run only once.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class WorkLogListItem_ViewBinding implements Unbinder {
  private WorkLogListItem target;

  /**
   * Kept so unbind can detach the click listener from the same view after the target's field is
   * cleared.
   */
  private View itemAddView;

  @UiThread
  public WorkLogListItem_ViewBinding(final WorkLogListItem target, View source) {
    this.target = target;

    View view;
    target.itemTitleLabel = Utils.findRequiredViewAsType(source, R.id.item_work_log_title_label, "field 'itemTitleLabel'", TextView.class);
    target.itemDateTextView = Utils.findRequiredViewAsType(source, R.id.item_work_log_date, "field 'itemDateTextView'", TextView.class);
    target.itemWeekTextView = Utils.findRequiredViewAsType(source, R.id.item_work_log_week, "field 'itemWeekTextView'", TextView.class);
    target.itemTodayLebel = Utils.findRequiredViewAsType(source, R.id.item_work_log_today_label, "field 'itemTodayLebel'", TextView.class);
    target.detailListLayout = Utils.findRequiredViewAsType(source, R.id.item_work_log_detail_layout, "field 'detailListLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.item_work_log_add, "field 'itemAddImageView' and method 'addItemOnClick'");
    target.itemAddImageView = Utils.castView(view, R.id.item_work_log_add, "field 'itemAddImageView'", ImageView.class);
    itemAddView = view;
    // DebouncingOnClickListener ignores clicks that follow one already being handled, so a fast
    // double tap calls addItemOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addItemOnClick();
      }
    });
    target.divider = Utils.findRequiredView(source, R.id.item_work_log_divider, "field 'divider'");
    target.leftDivider = Utils.findRequiredView(source, R.id.divider_line_left, "field 'leftDivider'");
    target.circleView = Utils.findRequiredViewAsType(source, R.id.item_work_log_icon, "field 'circleView'", CircleView.class);
  }

  @Override
  public void unbind() {
    WorkLogListItem target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitleLabel = null;
    target.itemDateTextView = null;
    target.itemWeekTextView = null;
    target.itemTodayLebel = null;
    target.detailListLayout = null;
    target.itemAddImageView = null;
    target.divider = null;
    target.leftDivider = null;
    target.circleView = null;

    itemAddView.setOnClickListener(null);
    itemAddView = null;
  }
}

/*
 * Binds the work-log add screen's views to the activity's fields, forwards their events to the
 * activity's methods, and undoes all of it on unbind. The constructor looks up each view by id in
 * the source, casts it into the target's field, and attaches listeners that call back into the
 * target. These are text watchers, debounced click listeners or a checked-change listener. Each
 * view that received a listener is also kept in a private field. unbind() must follow construction
 * exactly once: it nulls the target's fields and detaches every listener through the kept views.
 */
package com.dallelix.insurance.modules.worklog.activity;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class WorkLogAddActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind; null here means the bindings are already
   * gone.
   */
  private WorkLogAddActivity target;

  /**
   * Views that got listeners are held here so unbind can still reach them after the target's own
   * fields have been nulled.
   */
  private View titleView;
  /**
   * The exact watcher instance is kept because removeTextChangedListener only removes the instance
   * that was added.
   */
  private TextWatcher titleWatcher;
  private View typeView;
  private TextWatcher typeWatcher;
  private View allDaySwitchView;
  private View startTimeView;
  private View endTimeView;
  private View contactsView;
  private View locationView;
  private View startCalendarView;

  /**
   * Each findRequiredView call throws if the id is absent from the source. The descriptive string
   * only feeds that error message, naming the field and method that needed the view.
   */
  @UiThread
  public WorkLogAddActivity_ViewBinding(final WorkLogAddActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.work_log_add_title, "field 'titleEditText' and method 'contextChanged'");
    target.titleEditText = Utils.castView(view, R.id.work_log_add_title, "field 'titleEditText'", EditText.class);
    titleView = view;
    // Only onTextChanged forwards, so contextChanged runs once for every change to the title text,
    // including programmatic ones.
    titleWatcher = new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.contextChanged();
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(titleWatcher);
    // The type view gets both a click listener and a text watcher. A tap opens showLogType, and
    // any later text set on it, for example from the picked type, also calls contextChanged.
    view = Utils.findRequiredView(source, R.id.work_log_add_type, "field 'typeTextView', method 'showLogType', and method 'contextChanged'");
    target.typeTextView = Utils.castView(view, R.id.work_log_add_type, "field 'typeTextView'", TextView.class);
    typeView = view;
    // Butter Knife's debouncing listener ignores further clicks until the main thread has handled
    // the first, so a quick double tap calls the target once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showLogType();
      }
    });
    typeWatcher = new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.contextChanged();
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(typeWatcher);
    view = Utils.findRequiredView(source, R.id.work_log_add_all_day_switch, "field 'isAllDaySwitch' and method 'onCheckedChange'");
    target.isAllDaySwitch = Utils.castView(view, R.id.work_log_add_all_day_switch, "field 'isAllDaySwitch'", Switch.class);
    allDaySwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChange(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.work_log_add_start_time, "field 'startTimeTextView' and method 'showTimePicker'");
    target.startTimeTextView = Utils.castView(view, R.id.work_log_add_start_time, "field 'startTimeTextView'", TextView.class);
    startTimeView = view;
    // The start and end time views share showTimePicker; the clicked view is passed so the target
    // can tell which time is being edited.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showTimePicker(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.work_log_add_end_time, "field 'endTimeTextView' and method 'showTimePicker'");
    target.endTimeTextView = Utils.castView(view, R.id.work_log_add_end_time, "field 'endTimeTextView'", TextView.class);
    endTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showTimePicker(v);
      }
    });
    // Views with no listener are found and cast in one step and are not kept here, so unbind only
    // has to null the target's field for them.
    target.addressEditText = Utils.findRequiredViewAsType(source, R.id.work_log_add_address, "field 'addressEditText'", EditText.class);
    target.customerNameEditText = Utils.findRequiredViewAsType(source, R.id.work_log_add_customer_name, "field 'customerNameEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.work_log_add_contacts, "field 'contactImageView' and method 'importContacts'");
    target.contactImageView = Utils.castView(view, R.id.work_log_add_contacts, "field 'contactImageView'", ImageView.class);
    contactsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.importContacts();
      }
    });
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.work_log_add_phone, "field 'phoneEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.work_log_add_location, "field 'locationTextView' and method 'openLocation'");
    target.locationTextView = Utils.castView(view, R.id.work_log_add_location, "field 'locationTextView'", TextView.class);
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.openLocation();
      }
    });
    target.locationIconImageView = Utils.findRequiredViewAsType(source, R.id.work_log_add_location_icon, "field 'locationIconImageView'", ImageView.class);
    target.locationAddressTextView = Utils.findRequiredViewAsType(source, R.id.work_log_location_address, "field 'locationAddressTextView'", TextView.class);
    target.photoLayout = Utils.findRequiredViewAsType(source, R.id.work_log_add_image_layout, "field 'photoLayout'", LinearLayout.class);
    target.remarksEditText = Utils.findRequiredViewAsType(source, R.id.work_log_add_remarks, "field 'remarksEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.work_log_add_start_calendar, "field 'startCalendarTextView' and method 'showCalendarDialog'");
    target.startCalendarTextView = Utils.castView(view, R.id.work_log_add_start_calendar, "field 'startCalendarTextView'", TextView.class);
    startCalendarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showCalendarDialog();
      }
    });
    target.purposeTextView = Utils.findRequiredViewAsType(source, R.id.work_log_add_purpose, "field 'purposeTextView'", EditText.class);

    // The color is resolved once from the source's context, so the target holds a plain int rather
    // than a resource id.
    Context context = source.getContext();
    target.titleColor = ContextCompat.getColor(context, R.color.colorBlock);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkLogAddActivity target = this.target;
    // A second call fails here, before the view fields nulled by the first call could be
    // dereferenced.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's fields leaves the activity with no references to the released views.
    target.titleEditText = null;
    target.typeTextView = null;
    target.isAllDaySwitch = null;
    target.startTimeTextView = null;
    target.endTimeTextView = null;
    target.addressEditText = null;
    target.customerNameEditText = null;
    target.contactImageView = null;
    target.phoneEditText = null;
    target.locationTextView = null;
    target.locationIconImageView = null;
    target.locationAddressTextView = null;
    target.photoLayout = null;
    target.remarksEditText = null;
    target.startCalendarTextView = null;
    target.purposeTextView = null;

    ((TextView) titleView).removeTextChangedListener(titleWatcher);
    titleWatcher = null;
    titleView = null;
    ((TextView) typeView).removeTextChangedListener(typeWatcher);
    typeWatcher = null;
    typeView.setOnClickListener(null);
    typeView = null;
    ((CompoundButton) allDaySwitchView).setOnCheckedChangeListener(null);
    allDaySwitchView = null;
    startTimeView.setOnClickListener(null);
    startTimeView = null;
    endTimeView.setOnClickListener(null);
    endTimeView = null;
    contactsView.setOnClickListener(null);
    contactsView = null;
    locationView.setOnClickListener(null);
    locationView = null;
    startCalendarView.setOnClickListener(null);
    startCalendarView = null;
  }
}

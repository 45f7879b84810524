/*
 * Connects GroupIncomeActivity's annotated fields to views in the source layout and routes clicks
 * on the back text and the top card to backOnClick and showSubGroup. The constructor looks up each
 * required view and fails fast when one is missing or has the wrong type. It keeps the two
 * clickable views so that unbind can detach their listeners after clearing the fields. A binding
 * can be unbound only once, and unbind must not be called after the activity's views have been
 * released elsewhere.
 */
package com.dallelix.insurance.modules.income.activity;

import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.income.view.GroupIncomeCurrentItem;

public class GroupIncomeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private GroupIncomeActivity target;

  private View backView;

  private View currentItemView;

  @UiThread
  public GroupIncomeActivity_ViewBinding(GroupIncomeActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the description names both the field and the
    // click method, so the error points at the annotation involved.
    view = Utils.findRequiredView(source, R.id.backTextView, "field 'backTextView' and method 'backOnClick'");
    target.backTextView = Utils.castView(view, R.id.backTextView, "field 'backTextView'", TextView.class);
    backView = view;
    // The debouncing listener drops taps that arrive in quick succession, so a double tap does not
    // finish the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.current_item, "field 'currentItem' and method 'showSubGroup'");
    target.currentItem = Utils.castView(view, R.id.current_item, "field 'currentItem'", GroupIncomeCurrentItem.class);
    currentItemView = view;
    // Because this listener is set before the activity builds its holder, GroupItemViewHolder does
    // not add its own click handler to the top card.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSubGroup(v);
      }
    });
    target.subGroupLayout = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'subGroupLayout'", NestedScrollView.class);
    target.subGroupRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'subGroupRecyclerView'", RecyclerView.class);
    target.subGroupLabelTextView = Utils.findRequiredViewAsType(source, R.id.sub_group_label, "field 'subGroupLabelTextView'", TextView.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", RelativeLayout.class);
    // Bound as a plain View, since the activity only toggles its visibility.
    target.noResultLayout = Utils.findRequiredView(source, R.id.no_result_layout, "field 'noResultLayout'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageView'", ImageView.class);
    target.noMessageText = Utils.findRequiredViewAsType(source, R.id.no_message_textview, "field 'noMessageText'", TextView.class);
  }

  @Override
  public void unbind() {
    GroupIncomeActivity target = this.target;
    // A second unbind fails loudly instead of silently working on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backTextView = null;
    target.titleTextView = null;
    target.currentItem = null;
    target.subGroupLayout = null;
    target.subGroupRecyclerView = null;
    target.subGroupLabelTextView = null;
    target.titleLayout = null;
    target.noResultLayout = null;
    target.imageView = null;
    target.noMessageText = null;

    // Listeners are removed so that the detached views no longer call back into the activity.
    backView.setOnClickListener(null);
    backView = null;
    currentItemView.setOnClickListener(null);
    currentItemView = null;
  }
}

/*
 * Binds a list row holder's six TextViews from its item view and sends taps on the title view to
 * the holder's clickTitle through a debouncing listener. The constructor looks up each required
 * view in source and assigns it to the matching holder field. unbind reverses this once, nulling
 * those fields and detaching the listener from the stored title view.
 */
package com.dallelix.insurance.modules.income.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

/**
 * 年化保费详情列表条目ViewHolder的视图绑定。
 */
public class AnnualCommissionDetailActivity$ViewHolder_ViewBinding implements Unbinder {
  private AnnualCommissionDetailActivity.ViewHolder target;

  /**
   * Kept only so unbind can detach the click listener it registered on the title view.
   */
  private View titleView;

  @UiThread
  public AnnualCommissionDetailActivity$ViewHolder_ViewBinding(final AnnualCommissionDetailActivity.ViewHolder target, View source) {
    this.target = target;

    View view;
    // Looked up as a plain View first because the same view backs both a field and a click method;
    // ButterKnife throws an IllegalStateException carrying this description when the id is not
    // found.
    view = Utils.findRequiredView(source, R.id.title, "field 'titleTextView' and method 'clickTitle'");
    target.titleTextView = Utils.castView(view, R.id.title, "field 'titleTextView'", TextView.class);
    titleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.clickTitle();
      }
    });
    target.policyNumberTextView = Utils.findRequiredViewAsType(source, R.id.policy_number, "field 'policyNumberTextView'", TextView.class);
    target.insuredTextView = Utils.findRequiredViewAsType(source, R.id.insured_text, "field 'insuredTextView'", TextView.class);
    target.effectiveTextView = Utils.findRequiredViewAsType(source, R.id.effective_date_text, "field 'effectiveTextView'", TextView.class);
    target.firstPermiumTextView = Utils.findRequiredViewAsType(source, R.id.first_permium_text, "field 'firstPermiumTextView'", TextView.class);
    target.annualCommissionTextView = Utils.findRequiredViewAsType(source, R.id.annual_commission_text, "field 'annualCommissionTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnualCommissionDetailActivity.ViewHolder target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.policyNumberTextView = null;
    target.insuredTextView = null;
    target.effectiveTextView = null;
    target.firstPermiumTextView = null;
    target.annualCommissionTextView = null;

    // Detaching the listener drops the anonymous class, which still holds a reference to the
    // holder.
    titleView.setOnClickListener(null);
    titleView = null;
  }
}

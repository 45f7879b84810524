/*
 * Connects an AbsGroupIncomeItemView to its inflated children. The constructor finds each of the
 * five TextViews by id and stores it in the target's field, and unbind clears them again.
 */
package com.dallelix.insurance.modules.income.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class AbsGroupIncomeItemView_ViewBinding implements Unbinder {
  private AbsGroupIncomeItemView target;

  @UiThread
  public AbsGroupIncomeItemView_ViewBinding(AbsGroupIncomeItemView target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is absent or is not a TextView.
    target.bredTitleTextView = Utils.findRequiredViewAsType(source, R.id.item_team_income_title, "field 'bredTitleTextView'", TextView.class);
    target.bredGenerationTextView = Utils.findRequiredViewAsType(source, R.id.item_team_bred_generation_label, "field 'bredGenerationTextView'", TextView.class);
    target.monthTotalLabelTextView = Utils.findRequiredViewAsType(source, R.id.item_team_income_month_income_label, "field 'monthTotalLabelTextView'", TextView.class);
    target.monthTotalTextView = Utils.findRequiredViewAsType(source, R.id.item_team_income_month_income_text, "field 'monthTotalTextView'", TextView.class);
    target.yearTotalTextView = Utils.findRequiredViewAsType(source, R.id.item_team_income_year_total_text, "field 'yearTotalTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    AbsGroupIncomeItemView target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the references, so the views are no longer reachable through the
    // target.
    target.bredTitleTextView = null;
    target.bredGenerationTextView = null;
    target.monthTotalLabelTextView = null;
    target.monthTotalTextView = null;
    target.yearTotalTextView = null;
  }
}

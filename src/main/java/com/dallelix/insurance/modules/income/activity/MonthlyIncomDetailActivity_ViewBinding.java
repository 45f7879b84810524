/*
 * Connects a MonthlyIncomDetailActivity to its layout. It looks up each required view by id and
 * stores it in the target's fields, attaches click handlers that call the target's back,
 * group-income and annual methods, and reads a dimension, a colour array and three strings from
 * resources. unbind clears the stored fields and detaches the three click listeners, and a second
 * call to it throws. The three clickable views are kept here only so their listeners can be
 * removed.
 */
package com.dallelix.insurance.modules.income.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.income.view.IncomePiechatViewLayout;
import com.dallelix.insurance.widget.CircleProgressBar;

/**
 * Binds the monthly income views, dimension, colours and strings, and wires the back, month and
 * annual-commission clicks through DebouncingOnClickListener.
 */
public class MonthlyIncomDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. Its value also marks whether the bindings were already cleared.
   */
  private MonthlyIncomDetailActivity target;

  /**
   * Kept so unbind can remove listeners from the same views it attached them to.
   */
  private View backView;

  private View rightMenuView;

  private View detailView;

  @UiThread
  public MonthlyIncomDetailActivity_ViewBinding(final MonthlyIncomDetailActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws at once if the id is missing from the layout, with the description
    // naming the field or method. A layout change therefore fails at binding rather than on first
    // use.
    view = Utils.findRequiredView(source, R.id.backTextView, "method 'backOnClick'");
    backView = view;
    // The debouncing listener lets a rapid double tap run the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
    // One view serves as both field and click source. castView checks that it is a TextView before
    // it is stored.
    view = Utils.findRequiredView(source, R.id.right_menu_text, "field 'rightMenuTextView' and method 'showGroupIncom'");
    target.rightMenuTextView = Utils.castView(view, R.id.right_menu_text, "field 'rightMenuTextView'", TextView.class);
    rightMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showGroupIncom();
      }
    });
    view = Utils.findRequiredView(source, R.id.detail_layout, "field 'detailLayout' and method 'showAnnual'");
    // detailLayout is stored as a plain View, so no type is checked for it.
    target.detailLayout = view;
    detailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showAnnual();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", RelativeLayout.class);
    target.pretaxTextView = Utils.findRequiredViewAsType(source, R.id.pretax_text, "field 'pretaxTextView'", TextView.class);
    target.realAmountTextView = Utils.findRequiredViewAsType(source, R.id.real_amount_text, "field 'realAmountTextView'", TextView.class);
    target.annualCommisionTextView = Utils.findRequiredViewAsType(source, R.id.annual_commission_amount, "field 'annualCommisionTextView'", TextView.class);
    target.incomeDistributionView = Utils.findRequiredViewAsType(source, R.id.income_distribution, "field 'incomeDistributionView'", IncomePiechatViewLayout.class);
    target.cityProgressBar = Utils.findRequiredViewAsType(source, R.id.city_progress, "field 'cityProgressBar'", CircleProgressBar.class);
    target.nationalProgressBar = Utils.findRequiredViewAsType(source, R.id.national_progress, "field 'nationalProgressBar'", CircleProgressBar.class);
    target.nationalRankingsTextView = Utils.findRequiredViewAsType(source, R.id.national_rankings_text, "field 'nationalRankingsTextView'", TextView.class);
    target.cityRankingsTextView = Utils.findRequiredViewAsType(source, R.id.city_rankings_text, "field 'cityRankingsTextView'", TextView.class);
    target.incomeDetailLayout = Utils.findRequiredViewAsType(source, R.id.income_detail_layout, "field 'incomeDetailLayout'", LinearLayout.class);
    target.detailLebel = Utils.findRequiredViewAsType(source, R.id.detail_label, "field 'detailLebel'", TextView.class);
    // noResultLayout and nextView are also kept as plain views, with no cast.
    target.noResultLayout = Utils.findRequiredView(source, R.id.no_result_layout, "field 'noResultLayout'");
    target.nextView = Utils.findRequiredView(source, R.id.next_view, "field 'nextView'");

    // Resources come from the source view's context, so the values follow that context's
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize gives whole pixels, rounded from the dimension's value.
    target.incomeDetailMarginTop = res.getDimensionPixelSize(R.dimen.income_detail_margin_top);
    target.distributionColors = res.getIntArray(R.array.income_distribution_colors);
    target.nationalDesc = res.getString(R.string.income_national_rankings_desc);
    target.citywideDesc = res.getString(R.string.income_city_rankings_desc);
    target.yearIncomLabel = res.getString(R.string.income_year_income_label);
  }

  @Override
  public void unbind() {
    MonthlyIncomDetailActivity target = this.target;
    // The target is cleared on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rightMenuTextView = null;
    target.scrollView = null;
    target.titleLayout = null;
    target.pretaxTextView = null;
    target.realAmountTextView = null;
    target.annualCommisionTextView = null;
    target.detailLayout = null;
    target.incomeDistributionView = null;
    target.cityProgressBar = null;
    target.nationalProgressBar = null;
    target.nationalRankingsTextView = null;
    target.cityRankingsTextView = null;
    target.incomeDetailLayout = null;
    target.detailLebel = null;
    target.noResultLayout = null;
    target.nextView = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the target.
    backView.setOnClickListener(null);
    backView = null;
    rightMenuView.setOnClickListener(null);
    rightMenuView = null;
    detailView.setOnClickListener(null);
    detailView = null;
  }
}

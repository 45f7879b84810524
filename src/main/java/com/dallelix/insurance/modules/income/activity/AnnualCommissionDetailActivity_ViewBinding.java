/*
 * Binds the activity's view fields and the pixel size of dimen10 from the content view. The year
 * label is wired to showGroupIncom and the back view to backOnClick, each through a debouncing
 * listener. unbind may run once: it nulls the view fields and detaches both listeners.
 */
package com.dallelix.insurance.modules.income.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

/**
 * 年化保费详情Activity的视图绑定。
 */
public class AnnualCommissionDetailActivity_ViewBinding implements Unbinder {

  private AnnualCommissionDetailActivity target;

  /**
   * Kept so unbind can detach the listener from the year label.
   */
  private View groutIncomeView;

  private View backView;


  @UiThread
  public AnnualCommissionDetailActivity_ViewBinding(final AnnualCommissionDetailActivity target, View source) {
    this.target = target;

    View view;
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", RelativeLayout.class);
    // Fetched as a View first because this id backs both the yearTextView field and a click
    // method.
    view = Utils.findRequiredView(source, R.id.groutIncomeTextView, "field 'yearTextView' and method 'showGroupIncom'");
    target.yearTextView = Utils.castView(view, R.id.groutIncomeTextView, "field 'yearTextView'", TextView.class);
    groutIncomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showGroupIncom();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.noResultLayout = Utils.findRequiredViewAsType(source, R.id.no_result_layout, "field 'noResultLayout'", LinearLayout.class);
    // The back view is only a click target, so no field is assigned to it.
    view = Utils.findRequiredView(source, R.id.backTextView, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.backOnClick();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // Read through the source view's context, and stored in pixels.
    target.dividerHeight = res.getDimensionPixelSize(R.dimen.dimen10);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnualCommissionDetailActivity target = this.target;
    // A second call throws, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLayout = null;
    target.yearTextView = null;
    target.scrollView = null;
    target.recyclerView = null;
    target.noResultLayout = null;

    // Removing the listeners keeps the views from holding the activity through the anonymous
    // classes.
    groutIncomeView.setOnClickListener(null);
    groutIncomeView = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}

/*
 * Generated binding that reads two dimension resources as whole pixel sizes into the chart's
 * margin fields. The constructor taking a View just uses that view's context.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.dallelix.insurance.R;

public class LineChartView_ViewBinding implements Unbinder {
  @Deprecated
  @UiThread
  public LineChartView_ViewBinding(LineChartView target, View source) {
    this(target, source.getContext());
  }

  @UiThread
  public LineChartView_ViewBinding(LineChartView target, Context context) {
    Resources res = context.getResources();
    target.chartMarginTop = res.getDimensionPixelSize(R.dimen.dimen20);
    target.titleMarginBottom = res.getDimensionPixelSize(R.dimen.dimen10);
  }

  @Override
  public void unbind() {
    // Only resource values were bound; there are no views or listeners to clear.
  }
}

/*
 * Looks up the five required views of MainActivity's bottom tab bar under source and stores them
 * in the activity's fields; unbind sets them back to null. No listener is attached here, since
 * MainActivity registers itself on bottomLayout later. unbind may run only once, because the
 * cleared target makes a second call throw.
 */
package com.dallelix.insurance.modules.appmain.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.SingleSeleactLinearLayout;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.tabViewHome = Utils.findRequiredView(source, R.id.tab_home, "field 'tabViewHome'");
    target.tabViewAttendance = Utils.findRequiredView(source, R.id.tab_attendance, "field 'tabViewAttendance'");
    target.tabViewStudy = Utils.findRequiredView(source, R.id.tab_study, "field 'tabViewStudy'");
    target.tabViewMine = Utils.findRequiredView(source, R.id.tab_mine, "field 'tabViewMine'");
    // This lookup also checks the view's type, so the field can be used as a
    // SingleSeleactLinearLayout without a cast.
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.tab_bottom_layout, "field 'bottomLayout'", SingleSeleactLinearLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A null target means these bindings were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabViewHome = null;
    target.tabViewAttendance = null;
    target.tabViewStudy = null;
    target.tabViewMine = null;
    target.bottomLayout = null;
  }
}

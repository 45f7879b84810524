/*
 * Connects the four view fields of CustomerSearchResultActivity to views in a source hierarchy,
 * and clears them again. The constructor looks each one up by id with the required-view helpers,
 * which throw an exception naming the field when a view is missing or has the wrong type. unbind
 * nulls the same fields and drops the target, so a second call returns at once.
 */
package com.dallelix.insurance.modules.customercenter.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.dallelix.insurance.R;

public class CustomerSearchResultActivity_ViewBinding implements Unbinder {
  private CustomerSearchResultActivity target;

  @UiThread
  public CustomerSearchResultActivity_ViewBinding(CustomerSearchResultActivity target,
      View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.quickSideBarTipsView = Utils.findRequiredViewAsType(source, R.id.quickSideBarTipsView, "field 'quickSideBarTipsView'", QuickSideBarTipsView.class);
    target.quickSideBarView = Utils.findRequiredViewAsType(source, R.id.quickSideBarView, "field 'quickSideBarView'", QuickSideBarView.class);
    // emptyView is a plain View, so the untyped lookup is enough.
    target.emptyView = Utils.findRequiredView(source, R.id.curtomer_none_view, "field 'emptyView'");
  }

  @Override
  public void unbind() {
    CustomerSearchResultActivity target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;

    // release the bound views
    target.recyclerView = null;
    target.quickSideBarTipsView = null;
    target.quickSideBarView = null;
    target.emptyView = null;
  }
}

/*
 * Connects noDataView and relationNetworkLayout of CustomerRelationNetworkFragment to their views
 * by id, and clears them on unbind.
 */
package com.dallelix.insurance.modules.customercenter.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.RelationNetworkLayout;

public class CustomerRelationNetworkFragment_ViewBinding implements Unbinder {
  private CustomerRelationNetworkFragment target;

  @UiThread
  public CustomerRelationNetworkFragment_ViewBinding(CustomerRelationNetworkFragment target,
      View source) {
    this.target = target;

    // Both lookups are required and typed: a missing id or wrong view class throws, naming the
    // field.
    target.noDataView = Utils.findRequiredViewAsType(source, R.id.no_data, "field 'noDataView'", TextView.class);
    target.relationNetworkLayout = Utils.findRequiredViewAsType(source, R.id.reationNetworkLayout, "field 'relationNetworkLayout'", RelationNetworkLayout.class);
  }

  @Override
  public void unbind() {
    CustomerRelationNetworkFragment target = this.target;
    // Unbinding twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noDataView = null;
    target.relationNetworkLayout = null;
  }
}

/*
 * Connects the four view fields of CustomerRelationListFragment to views looked up by id in its
 * layout, and clears them again on unbind.
 */
package com.dallelix.insurance.modules.customercenter.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.HQRecyclerView;

public class CustomerRelationListFragment_ViewBinding implements Unbinder {
  private CustomerRelationListFragment target;

  @UiThread
  public CustomerRelationListFragment_ViewBinding(CustomerRelationListFragment target,
      View source) {
    this.target = target;

    // Each lookup is required: a missing id or wrong view type throws, with the field named in the
    // message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", HQRecyclerView.class);
    target.bottomTextView = Utils.findRequiredViewAsType(source, R.id.bottom_text, "field 'bottomTextView'", TextView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.no_data, "field 'emptyView'");
    target.scrollView = Utils.findRequiredView(source, R.id.scroolView, "field 'scrollView'");
  }

  @Override
  public void unbind() {
    CustomerRelationListFragment target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.bottomTextView = null;
    target.emptyView = null;
    target.scrollView = null;
  }
}

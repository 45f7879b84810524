/*
 * Extends the base binding with the detail indicator view. The superclass binds the shared
 * TextViews first, then this constructor binds nextView; unbind clears nextView before delegating
 * to the base unbind.
 */
package com.dallelix.insurance.modules.income.view;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class GroupIncomeSubGroupItem_ViewBinding extends AbsGroupIncomeItemView_ViewBinding {
  private GroupIncomeSubGroupItem target;

  @UiThread
  public GroupIncomeSubGroupItem_ViewBinding(GroupIncomeSubGroupItem target, View source) {
    super(target, source);

    this.target = target;

    target.nextView = Utils.findRequiredView(source, R.id.item_show_detail, "field 'nextView'");
  }

  @Override
  public void unbind() {
    GroupIncomeSubGroupItem target = this.target;
    // Throws on a second call, before the base unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nextView = null;

    super.unbind();
  }
}

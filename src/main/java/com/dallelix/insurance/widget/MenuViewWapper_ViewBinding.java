/*
 * Links a MenuViewWapper's inner MenuView and its delete and add icons to the matching ids in a
 * source view, and clears them again on unbind.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class MenuViewWapper_ViewBinding implements Unbinder {
  private MenuViewWapper target;

  @UiThread
  public MenuViewWapper_ViewBinding(MenuViewWapper target, View source) {
    this.target = target;

    // Each lookup is required and typed, so a missing id or a wrong view class fails during
    // binding.
    target.menuView = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menuView'", MenuView.class);
    target.deleteView = Utils.findRequiredViewAsType(source, R.id.menu_del, "field 'deleteView'", ImageView.class);
    target.addView = Utils.findRequiredViewAsType(source, R.id.menu_add, "field 'addView'", ImageView.class);
  }

  @Override
  public void unbind() {
    MenuViewWapper target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuView = null;
    target.deleteView = null;
    target.addView = null;
  }
}

/*
 * Links a MenuView's icon and name views to the matching ids in a source view; unbind clears both
 * and is allowed only once.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;

public class MenuView_ViewBinding implements Unbinder {
  private MenuView target;

  @UiThread
  public MenuView_ViewBinding(MenuView target, View source) {
    this.target = target;

    // The icon must be a SimpleDraweeView, since MenuView sets Fresco controllers and image
    // resources on it.
    target.menuIconView = Utils.findRequiredViewAsType(source, R.id.menu_icon, "field 'menuIconView'", SimpleDraweeView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.menu_text, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    MenuView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuIconView = null;
    target.textView = null;
  }
}

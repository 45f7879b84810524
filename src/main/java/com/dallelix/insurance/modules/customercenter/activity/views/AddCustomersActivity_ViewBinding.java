/*
 * Assigns the three view fields of AddCustomersActivity by id from a view hierarchy and clears
 * them on unbind. The constructor throws through Utils.findRequiredViewAsType when a view is
 * missing or has the wrong type. unbind works once, because it nulls the stored activity and a
 * second call throws.
 */
package com.dallelix.insurance.modules.customercenter.activity.views;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;

public class AddCustomersActivity_ViewBinding implements Unbinder {
  /**
   * Held only so that unbind can reach the target; it is null once unbound.
   */
  private AddCustomersActivity activity;

  @UiThread
  public AddCustomersActivity_ViewBinding(AddCustomersActivity target, View source) {
    this.activity = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.headerImageView, "field 'imageView'", SimpleDraweeView.class);
    target.addTextView = Utils.findRequiredViewAsType(source, R.id.add_text, "field 'addTextView'", TextView.class);
    target.remarkEditText = Utils.findRequiredViewAsType(source, R.id.remark, "field 'remarkEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    AddCustomersActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;
    target.imageView = null;
    target.addTextView = null;
    target.remarkEditText = null;
  }
}

/*
 * Binds CustomerRelationActivity's two ButterKnife fields. The constructor finds addContact and
 * transform in source, cast to their expected widget types, and unbind nulls them, throwing if it
 * is called a second time.
 */
package com.dallelix.insurance.modules.customercenter.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class CustomerRelationActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which marks the bindings as cleared.
     */
    private CustomerRelationActivity target;

    @UiThread
    public CustomerRelationActivity_ViewBinding(CustomerRelationActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is not of the given
        // class.
        target.addContactView = Utils.findRequiredViewAsType(source, R.id.addContact, "field 'addContactView'", TextView.class);
        target.transformImageButton = Utils.findRequiredViewAsType(source, R.id.transform, "field 'transformImageButton'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CustomerRelationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.addContactView = null;
        target.transformImageButton = null;
    }
}

/*
 * Fills the row holder's image, name text, date text and divider fields from views found by id in
 * the row view, and clears those fields again on unbind. Lookups use Butter Knife's required-view
 * helpers, so a missing id or a view of the wrong type fails here rather than at first use. One
 * binding serves one holder, and unbind works once because it drops the target reference.
 */
package com.dallelix.insurance.modules.customercenter.activity.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;

public class ActiveGuestListFragment$ViewHolder_ViewBinding implements Unbinder {
    private ActiveGuestListFragment.ViewHolder target;

    @UiThread
    public ActiveGuestListFragment$ViewHolder_ViewBinding(ActiveGuestListFragment.ViewHolder target, View source) {
        this.target = target;

        // The quoted field description is only used in the error message if the lookup fails.
        target.simpleDraweeView = Utils.findRequiredViewAsType(source, R.id.imageHead, "field 'simpleDraweeView'", SimpleDraweeView.class);
        target.activeNameTextView = Utils.findRequiredViewAsType(source, R.id.active_name, "field 'activeNameTextView'", TextView.class);
        target.activeDateTextView = Utils.findRequiredViewAsType(source, R.id.active_date, "field 'activeDateTextView'", TextView.class);
        target.dividerLine = Utils.findRequiredView(source, R.id.divider_line, "field 'dividerLine'");
    }

    @Override
    public void unbind() {
        ActiveGuestListFragment.ViewHolder target = this.target;
        // Because target is set to null below, a second unbind call lands here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.simpleDraweeView = null;
        target.activeNameTextView = null;
        target.activeDateTextView = null;
        target.dividerLine = null;
    }
}

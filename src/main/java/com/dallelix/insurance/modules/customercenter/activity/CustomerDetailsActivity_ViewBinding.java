/*
 * Binds CustomerDetailsActivity's ButterKnife fields. The constructor finds each required view in
 * source and assigns it to the target. It hooks policy and insured_progress to policySearch and
 * insuredProgress through debouncing listeners, and loads the active guest label from resources.
 * unbind clears all of this once, and a second call throws.
 */
package com.dallelix.insurance.modules.customercenter.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;

public class CustomerDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses it to detect that the bindings were
     * already cleared.
     */
    private CustomerDetailsActivity target;

    /**
     * These two views are kept only so unbind can detach their click listeners.
     */
    private View policyView;
    private View insuredProgressView;

    @UiThread
    public CustomerDetailsActivity_ViewBinding(final CustomerDetailsActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent; the description string names the field or
        // method in that error.
        view = Utils.findRequiredView(source, R.id.icon_user_next, "field 'showDetailView'");
        target.showDetailView = view;
        view = Utils.findRequiredView(source, R.id.callPhone, "field 'callPhoneView'");
        target.callPhoneView = view;
        view = Utils.findRequiredView(source, R.id.sendSMS, "field 'sendSMSView'");
        target.sendSMSView = view;
        view = Utils.findRequiredView(source, R.id.show_contact, "field 'showContactView'");
        target.showContactView = view;
        view = Utils.findRequiredView(source, R.id.add_contact, "field 'addContactView'");
        target.addContactView = view;
        target.customerHeaderImageView = Utils.findRequiredViewAsType(source, R.id.customer_detail_header, "field 'customerHeaderImageView'", SimpleDraweeView.class);
        view = Utils.findRequiredView(source, R.id.policy, "method 'policySearch'");
        policyView = view;
        // DebouncingOnClickListener drops repeated clicks that arrive close together before
        // calling the target method.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.policySearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.insured_progress, "method 'insuredProgress'");
        insuredProgressView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.insuredProgress();
            }
        });
        // The label is resolved through the resources of source's context.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.activeGuestNumStr = res.getString(R.string.customer_active_guest_label);
    }

    @Override
    @CallSuper
    public void unbind() {
        CustomerDetailsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the field first makes any later unbind hit the check above.
        this.target = null;

        target.showDetailView = null;
        target.callPhoneView = null;
        target.sendSMSView = null;
        target.showContactView = null;
        target.addContactView = null;
        target.customerHeaderImageView = null;

        // Listeners are removed before the references are dropped, so the views no longer call
        // into the activity.
        policyView.setOnClickListener(null);
        policyView = null;
        insuredProgressView.setOnClickListener(null);
        insuredProgressView = null;
    }
}

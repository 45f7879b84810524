/*
 * Connects the three text fields of an `AppointmentInfoLayout` to views found by id under
 * `source`, and `unbind` clears them again. Binding and unbinding both act on the target's
 * package-visible fields directly.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class AppointmentInfoLayout_ViewBinding implements Unbinder {
    private AppointmentInfoLayout target;

    @UiThread
    public AppointmentInfoLayout_ViewBinding(AppointmentInfoLayout target, View source) {
        this.target = target;

        // `findRequiredViewAsType` fails if the id is missing or the view is not a `TextView`; the
        // quoted string names the field in that error.
        target.reservationNameTextView = Utils.findRequiredViewAsType(source, R.id.reservation_name, "field 'reservationNameTextView'", TextView.class);
        target.reservationPhoneTextView = Utils.findRequiredViewAsType(source, R.id.reservation_phone, "field 'reservationPhoneTextView'", TextView.class);
        target.calledTextView = Utils.findRequiredViewAsType(source, R.id.called, "field 'calledTextView'", TextView.class);
    }

    @CallSuper
    public void unbind() {
        AppointmentInfoLayout target = this.target;
        // A second `unbind` throws, because the first one nulls `target` below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.reservationNameTextView = null;
        target.reservationPhoneTextView = null;
        target.calledTextView = null;
    }
}

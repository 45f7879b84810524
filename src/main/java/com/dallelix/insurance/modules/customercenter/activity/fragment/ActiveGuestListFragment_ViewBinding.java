/*
 * Assigns the fragment's RecyclerView field from the inflated view and nulls it on unbind. Unbind
 * may run only once, because the target reference is cleared on the first call.
 */
package com.dallelix.insurance.modules.customercenter.activity.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class ActiveGuestListFragment_ViewBinding implements Unbinder {
    private ActiveGuestListFragment target;

    @UiThread
    public ActiveGuestListFragment_ViewBinding(ActiveGuestListFragment target, View source) {
        this.target = target;

        // Fails immediately if the layout lacks this id or the view is not a RecyclerView.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ActiveGuestListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}

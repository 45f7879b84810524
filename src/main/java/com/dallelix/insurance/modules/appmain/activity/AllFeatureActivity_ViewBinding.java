/*
 * Binds the four view fields of AllFeatureActivity by id within the given root view. Each lookup
 * fails when the view is absent or has another type, and the error message names the quoted field.
 * unbind nulls the same fields and drops the activity reference, so a second unbind throws
 * IllegalStateException.
 */
package com.dallelix.insurance.modules.appmain.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.DragConstraintLayout;
import com.dallelix.insurance.widget.LinearFootLayout;

public class AllFeatureActivity_ViewBinding implements Unbinder {
    private AllFeatureActivity activity;

    @UiThread
    public AllFeatureActivity_ViewBinding(AllFeatureActivity activity, View view) {
        this.activity = activity;
        activity.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        activity.editTextView = Utils.findRequiredViewAsType(view, R.id.common_tools_edit, "field 'editTextView'", TextView.class);
        activity.toolsViewLayout = Utils.findRequiredViewAsType(view, R.id.common_tools_view_layout, "field 'toolsViewLayout'", LinearFootLayout.class);
        activity.commonLayout = Utils.findRequiredViewAsType(view, R.id.common_tools_layout, "field 'commonLayout'", DragConstraintLayout.class);
    }

    @Override
    public void unbind() {
        // The activity is read into a local so the field can be cleared first; that cleared field
        // is what makes a repeated call throw.
        AllFeatureActivity activity = this.activity;
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;

        activity.recyclerView = null;
        activity.editTextView = null;
        activity.toolsViewLayout = null;
        activity.commonLayout = null;
    }
}

/*
 * Fills WorkLogGroupFragment's no-result text and RecyclerView from the root view by id, and
 * clears both fields again on unbind.
 */
package com.dallelix.insurance.modules.worklog.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class WorkLogGroupFragment_ViewBinding implements Unbinder {
    private WorkLogGroupFragment target;

    @UiThread
    public WorkLogGroupFragment_ViewBinding(WorkLogGroupFragment target, View source) {
        this.target = target;

        // The lookup is required, so a missing id or a view of another type fails here rather than
        // later.
        target.noResultTextView = Utils.findRequiredViewAsType(source, R.id.no_result_textview, "field 'noResultTextView'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        WorkLogGroupFragment target = this.target;
        // A second unbind throws, because target is nulled the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.noResultTextView = null;
        target.recyclerView = null;
    }
}

/*
 * Wires WorkLogListFragment's add button to addWorkLog when the fragment's view is bound, and
 * removes that wiring on unbind.
 */
package com.dallelix.insurance.modules.worklog.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class WorkLogListFragment_ViewBinding implements Unbinder {
    private WorkLogListFragment target;

    private View addButton;

    @UiThread
    public WorkLogListFragment_ViewBinding(final WorkLogListFragment target, View source) {
        this.target = target;

        // Required lookup, so a layout without add_work_log fails during binding.
        addButton = Utils.findRequiredView(source, R.id.add_work_log, "method 'addWorkLog'");
        // ButterKnife's debouncing listener drops a repeated click that arrives before it
        // re-enables, so a double tap does not start two add screens.
        addButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addWorkLog();
            }
        });
    }

    @Override
    public void unbind() {
        WorkLogListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removes the listener so the button no longer calls into the fragment after unbinding.
        addButton.setOnClickListener(null);
        addButton = null;
    }
}

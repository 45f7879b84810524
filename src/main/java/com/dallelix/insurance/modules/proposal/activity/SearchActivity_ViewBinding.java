/*
 * Binds and unbinds SearchActivity's six view fields. The constructor looks up each view by id
 * under the given root and casts it to the field's type, and unbind clears all of them. Every
 * lookup is required, so a layout without one of these ids fails during construction.
 */
package com.dallelix.insurance.modules.proposal.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.HorizontalLinerLayout;
import com.dallelix.insurance.widget.SearchView;

public class SearchActivity_ViewBinding implements Unbinder {

    private SearchActivity target;

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target, View view) {
        this.target = target;
        // The description string names the field in the error thrown when the view is absent or
        // has another type.
        this.target.searchView = Utils.findRequiredViewAsType(view,R.id.titleLayout,"field 'searchView'",SearchView.class);
        this.target.historyLayout = Utils.findRequiredViewAsType(view,R.id.history_layout,"field 'historyLayout'", LinearLayout.class);
        this.target.historyItemLayout = Utils.findRequiredViewAsType(view,R.id.history_item_layout,"field 'historyItemLayout'",HorizontalLinerLayout.class);
        this.target.historyClearTextView = Utils.findRequiredViewAsType(view, R.id.clear_history, "field 'historyClearTextView'", TextView.class);
        this.target.historyEmptyView = Utils.findRequiredViewAsType(view, R.id.history_empty, "field 'historyEmptyView'", TextView.class);
        this.target.resultLayout = Utils.findRequiredViewAsType(view,R.id.result_layout,"field 'resultLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // A second unbind throws, because the first one cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.searchView = null;
        target.historyLayout = null;
        target.historyItemLayout = null;
        target.historyClearTextView = null;
        target.historyEmptyView = null;
        target.resultLayout = null;
    }
}

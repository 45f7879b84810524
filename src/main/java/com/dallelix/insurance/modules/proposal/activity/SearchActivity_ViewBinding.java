package com.dallelix.insurance.modules.proposal.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.b;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.HorizontalLinerLayout;
import com.dallelix.insurance.widget.SearchView;

public class SearchActivity_ViewBinding implements Unbinder {

    private SearchActivity target;

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target, View view) {
        this.target = target;
        this.target.searchView = b.a(view,R.id.titleLayout,"field 'searchView'",SearchView.class);
        this.target.historyLayout = b.a(view,R.id.history_layout,"field 'historyLayout'", LinearLayout.class);
        this.target.historyItemLayout = b.a(view,R.id.history_item_layout,"field 'historyItemLayout'",HorizontalLinerLayout.class);
        this.target.historyClearTextView = b.a(view, R.id.clear_history, "field 'historyClearTextView'", TextView.class);
        this.target.historyEmptyView = b.a(view, R.id.history_empty, "field 'historyEmptyView'", TextView.class);
        this.target.resultLayout = b.a(view,R.id.result_layout,"field 'resultLayout'", FrameLayout.class);
    }
}

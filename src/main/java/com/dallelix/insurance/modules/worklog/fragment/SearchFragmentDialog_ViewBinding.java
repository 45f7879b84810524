/*
 * Connects SearchFragmentDialog's views to its fields by id and routes their events to its
 * methods, then undoes all of it in unbind. The constructor runs once per bound view tree. unbind
 * clears the fields and listeners, and throws if it is called a second time.
 */
package com.dallelix.insurance.modules.worklog.fragment;

import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class SearchFragmentDialog_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the bindings as cleared.
     */
    private SearchFragmentDialog target;

    /**
     * Views that carry listeners are kept so unbind can remove those listeners.
     */
    private View searchEditView;
    private View cancelView;
    private View parentView;

    @UiThread
    public SearchFragmentDialog_ViewBinding(final SearchFragmentDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an IllegalStateException naming the field and method when the id
        // is missing from the layout.
        view = Utils.findRequiredView(source, R.id.search_edit, "field 'searchEditText' and method 'onEditorAction'");
        target.searchEditText = Utils.castView(view, R.id.search_edit, "field 'searchEditText'",EditText.class);
        searchEditView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Returns the dialog's result, so the dialog decides whether the action is
                // consumed.
                return target.onEditorAction(textView, actionId, event);
            }
        });

        view = Utils.findRequiredView(source, R.id.cancel_textView, "field 'cancelTextView' and method 'onCancelClick'");
        target.cancelTextView = Utils.castView(view, R.id.cancel_textView, "field 'cancelTextView'",TextView.class);
        cancelView = view;
        // DebouncingOnClickListener ignores clicks that come in rapid succession, so a quick
        // double tap dismisses only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onCancelClick();
            }
        });
        target.searchResultLayout = Utils.findRequiredViewAsType(source, R.id.search_result_layout, "field 'searchResultLayout'", LinearLayout.class);
        target.nothingLayout = Utils.findRequiredViewAsType(source, R.id.no_result_layout, "field 'nothingLayout'",LinearLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.result_layout, "field 'scrollView'" , NestedScrollView.class);

        // A tap on the parent layout calls onCancelClick just as the cancel text does.
        view = Utils.findRequiredView(source,R.id.parent_layout, "field 'parentLayout' and method 'onCancelClick'");
        target.parentLayout = Utils.castView(view,R.id.parent_layout,"field 'parentLayout'",LinearLayout.class);
        parentView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            public void doClick(View v){
                target.onCancelClick();
            }
        });
    }

    @Override
    public void unbind() {
        SearchFragmentDialog target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are set to null so the dialog keeps no references to the views after unbinding.
        target.searchEditText = null;
        target.cancelTextView = null;
        target.searchResultLayout = null;
        target.nothingLayout = null;
        target.recyclerView = null;
        target.scrollView = null;
        target.parentLayout = null;

        ((TextView) searchEditView).setOnEditorActionListener(null);
        searchEditView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        parentView.setOnClickListener(null);
        parentView = null;
    }
}

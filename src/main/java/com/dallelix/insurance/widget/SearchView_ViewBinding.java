/*
 * Connects a SearchView's search field and cancel view to the view's fields and handlers, and
 * later undoes that connection. The constructor finds both views in the source hierarchy and
 * stores them in the target and in local fields. It then attaches an editor-action listener and a
 * debounced click listener, each forwarding to the target. unbind clears the target's fields,
 * detaches both listeners and drops the stored views.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class SearchView_ViewBinding implements Unbinder
{
    private SearchView target;

    private View searchEditView;

    private View cancelView;

    @UiThread
    public SearchView_ViewBinding(final SearchView target, View source)
    {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from source; the description string only
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.search_edit, "field 'searchText' and method 'onEditorAction'");
        target.searchText = Utils.castView(view, R.id.search_edit, "field 'searchText'", ClearEditText.class);
        searchEditView = view;
        ((TextView)view).setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                // The target's return value decides whether the editor action counts as handled.
                return target.onEditorAction(textView, actionId, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.search_cancle, "field 'textView' and method 'onCancel'");
        target.textView = Utils.castView(view, R.id.search_cancle, "field 'textView'", TextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            public void doClick(View clicked)
            {
                target.onCancel();
            }
        });
    }

    public void unbind()
    {
        SearchView target = this.target;
        // The first call nulls target, so a second unbind on the same binding throws instead of
        // clearing again.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchText = null;
        target.textView = null;

        ((TextView)searchEditView).setOnEditorActionListener(null);
        searchEditView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}

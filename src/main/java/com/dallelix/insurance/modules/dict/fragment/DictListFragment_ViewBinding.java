/*
 * Attaches DictListFragment's views from an inflated layout and detaches them again. The
 * constructor finds the required search field and list, stores them in the fragment's fields, and
 * adds a text watcher that calls onSearchTextChange after each edit. unbind clears those fields
 * and removes the watcher, and may be called only once per binding, because a second call throws.
 */
package com.dallelix.insurance.modules.dict.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class DictListFragment_ViewBinding implements Unbinder {
  private DictListFragment target;

  private View searchView;
  private TextWatcher searchWatcher;

  @UiThread
  public DictListFragment_ViewBinding(final DictListFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error raised when the layout lacks this view.
    view = Utils.findRequiredView(source, R.id.dict_search, "field 'dictSearchTextView' and method 'onSearchTextChange'");
    target.dictSearchTextView = Utils.castView(view, R.id.dict_search, "field 'dictSearchTextView'", TextView.class);
    // The view and watcher are kept so that unbind can remove exactly this listener.
    this.searchView = view;
    this.searchWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        target.onSearchTextChange(s);
      }
    };
    ((TextView) view).addTextChangedListener(searchWatcher);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    final DictListFragment target = this.target;
    // Clearing target first marks this binding as spent, so a repeated unbind fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dictSearchTextView = null;
    target.recyclerView = null;

    ((TextView) searchView).removeTextChangedListener(searchWatcher);
    searchWatcher = null;
    searchView = null;
  }
}

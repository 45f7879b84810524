/*
 * A search bar with an edit field and a cancel button; it passes IME searches and cancel clicks to
 * an OnSearchListener and hides the soft keyboard on both. Search history is saved and queried
 * through the ProposalDataSource that HQAppManager returns for "proposal_module". initView must
 * inflate the layout before ButterKnife.bind, because binding looks up the cancel button and edit
 * field in the inflated views. setHint and setSearchText write to the bound edit field, so they
 * need a completed initView.
 */
package com.dallelix.insurance.widget;

import rx.schedulers.Schedulers;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.proposal.data.ProposalDataSource;
import com.dallelix.insurance.modules.proposal.entry.SearchHistory;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class SearchView extends ConstraintLayout {

  @BindView(R.id.search_cancle) TextView textView;
  @BindView(R.id.search_edit) ClearEditText searchText;

  private OnSearchListener searchListener;
  private String searchKeyword;
  private ProposalDataSource proposalModule;
  private InputMethodManager inputMethodManager;
  private String hint;

  public SearchView(Context context) {
    super(context);
    initView(context);
  }

  public SearchView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    inflate(context, R.layout.view_search_layout, this);
    // The background comes from the divider_color resource.
    setBackground(new ColorDrawable(getResources().getColor(R.color.divider_color)));

    ButterKnife.bind(this);
    proposalModule =
        (ProposalDataSource)HQAppManager.getModuleDataControl("proposal_module");
    inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  @OnEditorAction(R.id.search_edit)
  public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
    // Only the IME search action is handled and consumed; other actions return false so the
    // default editor handling runs. The trimmed keyword is passed on even when it is empty.
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      String keyword = view.getText().toString().trim();
      if (inputMethodManager != null) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
      if (searchListener != null) {
        searchListener.onSearch(keyword);
      }
      return true;
    }
    return false;
  }

  /**
   * Notifies the listener first, then hides the keyboard using this view's window token, since no
   * edit view is passed in.
   */
  @OnClick(R.id.search_cancle)
  public void onCancel() {
    if (searchListener != null) {
      searchListener.onCancel();
    }
    if (inputMethodManager != null) {
      inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }
  }

  public void setOnSearchListener(OnSearchListener listener) {
    searchListener = listener;
  }

  public void setSearchKeyword(String keyword) {
    searchKeyword = keyword;
  }

  public String getHint() {
    return hint;
  }

  /**
   * The hint is kept for getHint and also shown in the edit field.
   */
  public void setHint(String hint) {
    this.hint = hint;
    searchText.setHint(hint);
  }

  public void setSearchText(String text) {
    searchText.setText(text);
  }

  /**
   * Saves value (the text searched) under keyword (the search type) through saveEntry(type,
   * content). It runs in onNext after observeOn; any error reaches the empty onError and is not
   * reported.
   */
  public void queryProposal(final String keyword, final String value) {
    // The emitted keyword is ignored; onNext uses the captured parameters, and observeOn puts
    // saveEntry on the io scheduler instead of the calling thread.
    Observable.just(keyword).observeOn(Schedulers.io()).subscribe(new Subscriber() {
      @Override public void onCompleted() {

      }

      @Override public void onError(Throwable e) {

      }

      @Override public void onNext(Object o) {
        proposalModule.saveEntry(keyword, value);
      }
    });
  }

  /**
   * Runs the query on the caller's thread and returns its result directly.
   */
  public List<SearchHistory> searchEntries(String value) {
    return proposalModule.queryEntries(value);
  }

  public interface OnSearchListener {
    void onSearch(String keyword);
    void onCancel();
  }
}

/*
 * Search screen for proposals. It shows stored keyword history for the type passed in, runs a
 * search when the user submits text or taps a history entry, and shows results in an embedded
 * proposal list fragment. onCreate reads the intent extras, binds views and creates the
 * ProposalSearchPresenter. It then loads history on an IO thread and shows it on the main thread.
 * The presenter field is set only through setPresenter. History chips and the clear link share one
 * throttled click handler, call, which dispatches on view id. Leaving through cancel returns
 * RESULT_OK with a hasChange flag taken from the result fragment.
 */
package com.dallelix.insurance.modules.proposal.activity;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.proposal.ProposalContract;
import com.dallelix.insurance.modules.proposal.entry.SearchHistory;
import com.dallelix.insurance.modules.proposal.fragment.ProposalListFragment;
import com.dallelix.insurance.modules.proposal.presenter.ProposalSearchPresenter;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.widget.HorizontalLinerLayout;
import com.dallelix.insurance.widget.SearchView;
import com.dallelix.insurance.widget.dialog.NoticeDialog;
import com.minofen.appbasemodule.utils.ViewClicks;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class SearchActivity extends ActivityBase implements ProposalContract.SearchPageView, SearchView.OnSearchListener, rx.functions.Action1<View>{

    @BindView(R.id.titleLayout) SearchView searchView;
    @BindView(R.id.history_layout) LinearLayout historyLayout;
    @BindView(R.id.history_item_layout) HorizontalLinerLayout historyItemLayout;
    @BindView(R.id.clear_history) TextView historyClearTextView;
    @BindView(R.id.history_empty) TextView historyEmptyView;
    @BindView(R.id.result_layout) FrameLayout resultLayout;
    private InputMethodManager inputMethodManager;
    private String searchType;
    private ProposalListFragment resultFragment;
    private NoticeDialog clearHistoryDialog;
    private ProposalContract.SearchPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag needs API 23. LAYOUT_FULLSCREEN draws content under the status
        // bar, which addStatusBarPadding then compensates for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        searchType = getIntent().getStringExtra("type");
        String searchHint = getIntent().getStringExtra("hint");
        String searchHelp = getIntent().getStringExtra("help");
        // The optional extra is handed to the presenter as its open type.
        String openType = getIntent().getStringExtra("extra");
        showActionBar(false);
        setContentView(R.layout.activity_search_layout);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Binding must come before any use of the @BindView fields below.
        ButterKnife.bind(this);
        addStatusBarPadding();
        searchView.setHint(searchHint);
        searchView.setOnSearchListener(this);
        historyEmptyView.setText(searchHelp);
        // The instance is not kept here; the presenter field is filled only when setPresenter is
        // called, and that call also starts it.
        new ProposalSearchPresenter(this, searchType, openType);
        // Clicks on the clear link are throttled and delivered to call(View).
        ViewClicks.throttledClicks(new View[]{historyClearTextView}).subscribe(this);
        // History is read on the IO scheduler and applied on the main thread. On error the stack
        // trace is printed and no history state is set.
        Observable.just(searchType)
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<String, List<SearchHistory>>() {
                    @Override
                    public List<SearchHistory> call(String s) {
                        return searchHistory(s);
                    }

                    public List<SearchHistory> searchHistory(String searchType) {
                        // Runs on the IO scheduler, so searchEntries is called off the main
                        // thread.
                        return searchView.searchEntries(searchType);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SearchHistory>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<SearchHistory> entries) {
                        showHistory(entries);
                    }

                    public void showHistory(List<SearchHistory> histories) {
                        setHistoryList(histories);
                    }
                });

    }

    private void addStatusBarPadding() {
        // The status bar height is added to the existing top padding; for example, 8 px of padding
        // and a 63 px bar give 71 px. Calling this twice would add the height twice.
        int offset = StatusBarUtil.getStatusBarHeight(this);
        ViewGroup parent = (ViewGroup) searchView.getParent();
        searchView.setPadding(searchView.getPaddingLeft(), searchView.getPaddingTop() + offset,
                searchView.getPaddingRight(), searchView.getPaddingBottom());
    }

    private void onViewClick(View view){
        int id = view.getId();
        // Any view that is neither the clear link nor the cancel button is treated as a history
        // chip whose tag holds its SearchHistory.
        if (id != R.id.clear_history && id != R.id.search_cancle){
            Object item = view.getTag();
            // Views without a SearchHistory tag are ignored, and the instanceof test also rejects
            // null.
            if (item != null && item instanceof SearchHistory){
                String keyword = ((SearchHistory) item).keyword;
                searchView.setSearchText(keyword);
                presenter.searchHistoryItem(keyword);
                if (inputMethodManager != null){
                    inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }
            }
        }else if (id == R.id.clear_history){
            showClearHistoryDialog();
        }else if (id == R.id.search_cancle){
            Intent intent = new Intent();
            // Without a result fragment no search has run, so hasChange is false.
            boolean hasChange = resultFragment == null ? false :  resultFragment.isDataChanged();
            intent.putExtra("hasChange", hasChange);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void showClearHistoryDialog() {
        // The dialog is created once and reused. The OK listener is set again on every show,
        // replacing the previous one.
        if (null == clearHistoryDialog){
            clearHistoryDialog =  new NoticeDialog(this, R.style.dialog_normal);
        }
        clearHistoryDialog.setOkListener(new NoticeDialog.OnOkListener() {
            @Override
            public void onOkClicked() {
                presenter.clearHistory();
            }
        });
        clearHistoryDialog.show();
    }

    @Override
    public void setPresenter(ProposalContract.SearchPresenter presenter) {
        this.presenter = presenter;
        // start() is called immediately on every setPresenter call.
        this.presenter.start();
    }

    @Override
    public void setHistoryList(List<SearchHistory> view) {
        // A null list and an empty list both show the help text instead of chips, and both hide
        // the results area.
        if (view == null || view.isEmpty()){
            showHistoryEmptyState(true);
        }else {
            showHistoryEmptyState(false);
            showHistoryItems(view);
        }
    }

    @Override
    public void search(String keyword) {
        // The first search creates the fragment with the keyword as an argument, and later
        // searches reuse it through search(keyword).
        if (resultFragment == null){
            resultFragment = new ProposalListFragment();
            Bundle args = new Bundle();
            args.putString("keyword", keyword);
            resultFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.result_layout, resultFragment).commit();
        }else {
            resultFragment.search(keyword);
        }
        // Both history views are hidden whichever branch ran, so the results take their place.
        historyLayout.setVisibility(View.GONE);
        historyEmptyView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getHint() {
        return searchView.getHint().toString();
    }

    @Override
    public void close() {
        finish();
    }

    private void showHistoryItems(List<SearchHistory> histories){
        // Existing chips are removed first, so repeated calls do not duplicate entries.
        historyItemLayout.removeAllViews();
        for (SearchHistory history : histories){
            TextView itemView = (TextView) View.inflate(this, R.layout.view_item_search_history_item, null);
            itemView.setText(history.keyword);
            itemView.setTag(history);
            historyItemLayout.addView(itemView);
            // Each chip gets its own throttled subscription to the same handler.
            ViewClicks.throttledClicks(itemView).subscribe(this);
        }
    }

    private void showHistoryEmptyState(boolean empty){
        historyLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        historyEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // Results are always hidden here, so showing history or the empty state replaces any
        // visible results.
        resultLayout.setVisibility(View.GONE);
    }

    @Override
    public void call(View view) {
        onViewClick(view);
    }

    @Override
    public void onSearch(String text) {
        // Empty text skips queryProposal but is still passed to the presenter.
        if (!TextUtils.isEmpty(text)){
            searchView.queryProposal(searchType, text);
        }
        presenter.searchHistoryItem(text);
    }

    @Override
    public void onCancel() {
        // Gives the same result as the cancel-button path in onViewClick: RESULT_OK with the
        // hasChange flag.
        Intent intent = new Intent();
        boolean hasChange = resultFragment == null ? false :  resultFragment.isDataChanged();
        intent.putExtra("hasChange", hasChange);
        setResult(RESULT_OK, intent);
        finish();
    }
}

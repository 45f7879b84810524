/*
 * Shows a full-screen search dialog for work logs. The keyboard's search key sends the trimmed
 * keyword to the presenter, which pages back results as maps from a yyyy-MM-dd date key to that
 * day's work log summaries. Results pile up in resultMap, whose sorted keys feed the adapter, one
 * row per day, with a year title where the year changes. Scrolling near the end asks for the next
 * page unless isLoading, driven by the presenter through setRefreshing, is set. setPresenter must
 * be called before any search; tapping a log opens its detail screen and reloads through the
 * presenter when that screen returns OK.
 */
package com.dallelix.insurance.modules.worklog.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.dallelix.insurance.BasePresenter;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.worklog.WorkLogContract;
import com.dallelix.insurance.modules.worklog.activity.WorkLogAddActivity;
import com.dallelix.insurance.modules.worklog.bean.WorkLogProfile;
import com.dallelix.insurance.widget.WorkLogListItem;
import com.dallelix.insurance.widget.dialog.LoadingDialog;
import com.za.res.PageTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragmentDialog extends AppCompatDialogFragment implements WorkLogContract.WorkLogListView, WorkLogListItem.OnItemActionListener {

    private static final String TAG = "SearchFragmentDialog";

    /**
     * Set from outside through setPresenter; every search, page request and reload goes through
     * it.
     */
    private WorkLogContract.WorkLogEditPresenter presenter;
   private LoadingDialog loadingDialog;
   /**
    * Parses the date keys of resultMap; a key in any other format makes parseYear return -1.
    */
   private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private InputMethodManager inputMethodManager;

    /**
     * Collects every page of the current search and is cleared only when a new search starts.
     */
    private Map<String, List<WorkLogProfile>> resultMap = new HashMap<>();
    /**
     * Page of the latest request: starts at 0, is set to 1 by each new search and goes up by one
     * per load-more request.
     */
    private int pageNum =  0;
    private String keyword;
    /**
     * True while the presenter reports a request in progress; it blocks load-more requests from
     * scrolling.
     */
    private boolean isLoading = false;

    @BindView(R.id.search_edit)
    EditText searchEditText;
    @BindView(R.id.cancel_textView)
    TextView cancelTextView;
    @BindView(R.id.search_result_layout)
    LinearLayout searchResultLayout;
    @BindView(R.id.no_result_layout)
    LinearLayout nothingLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.result_layout)
    NestedScrollView scrollView;
    @BindView(R.id.parent_layout)
    LinearLayout parentLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the dialog title bar; the window feature has to be requested before content is
        // attached.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the root's layout parameters are not applied here; onStart
        // sizes the window instead.
        View view = inflater.inflate(R.layout.dialog_work_log_search, null);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,R.style.work_log_search_dialog);
        inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onStart() {
        // Makes the dialog window fill the screen and sit at the bottom; the second width
        // assignment replaces the pixel width with MATCH_PARENT.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width =getResources().getDisplayMetrics().widthPixels;;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // showWorkLogs and LoadMoreListener both use this adapter, so results can only be shown
        // after this point.
        adapter = new ResultAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreListener());
        // Turns the keyboard's action key into a search key, which onEditorAction listens for.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

    }



    @OnEditorAction(R.id.search_edit)
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event){

        // Only the search action is handled and consumed; other actions return false so the text
        // field handles them as usual.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            keyword = view.getText().toString().trim();
            if(null != inputMethodManager){
                // Hides the keyboard before the request so the results are not covered.
                inputMethodManager.hideSoftInputFromWindow( getView().getWindowToken(), 0);
            }
            requestSearch();
            return true;
        }
        return false;
    }

    /**
     * Both the cancel text and a tap on the parent layout close the dialog.
     */
    @OnClick({R.id.cancel_textView, R.id.parent_layout})
    public void onCancelClick(){
        dismiss();
    }



    /**
     * Restarts at page 1 with 20 results per page, without the earlier search's results.
     * Clearing isLoading lets scrolling request further pages again.
     */
    private void requestSearch(){
        pageNum = 1;
        isLoading = false;
        resultMap.clear();
        presenter.submitRecord(keyword,20,pageNum);
    }

    private ResultAdapter adapter;

    public void setPresenter(WorkLogContract.WorkLogEditPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showWorkLogs(Map<String, List<WorkLogProfile>> dataMap) {
        // The views switch to the result layout before the null check, so a null map still hides
        // the no-result view.
        scrollView.setVisibility(View.VISIBLE);
        nothingLayout.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.VISIBLE);
        if(null == dataMap){
            return;
        }
        // putAll merges by date key, so a day that comes back on a later page replaces that day's
        // earlier list rather than adding to it.
        resultMap.putAll(dataMap);
        // The whole key list is sorted again and redrawn on each page.
        adapter.dates = sortedDateKeys();
        adapter.notifyDataSetChanged();

    }

    // Newer years first; dates within the same year in ascending order
    private List<String> sortedDateKeys(){
        List<String> keys = new ArrayList<>();
        keys.addAll(resultMap.keySet());
        Collections.sort(keys,new Comparator(){
            @Override
            public int compare(Object o1,Object o2){
                String date1 = (String)o1;
                String date2 = (String)o2;
                return compareDates(date1,date2);
            }

            public int compareDates(String date1,String date2){
                int year1 = parseYear(date1);
                int year2 = parseYear(date2);

                if(year1 == year2){
                    // Same-year keys compare as text, which matches calendar order for zero-padded
                    // yyyy-MM-dd strings.
                    return  date1.compareTo(date2);
                }
                // Years compare as numbers, larger first; a key that fails to parse gets year -1
                // and so sorts after every valid year.
                return year2- year1;
            }
        });
        return  keys;
    }

    /**
     * Returns the year of a yyyy-MM-dd key, or -1 after printing the stack trace when the key does
     * not parse.
     */
    private int parseYear(String date){
        try {
            Date dateTime = dateFormat.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTime);
            return  calendar.get(Calendar.YEAR);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Shows one row per date key, and each row draws that day's work logs from resultMap.
     */
    class ResultAdapter extends RecyclerView.Adapter {

        List<String> dates  = new ArrayList<>();
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // createItemView always builds a WorkLogViewHolder, so this cast holds.
            bindItem((WorkLogListFragment.WorkLogViewHolder)holder, position);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            // Each attached row is given full width and content height through its parent; a row
            // without a parent is left as it is.
            adjustItemLayout((WorkLogListFragment.WorkLogViewHolder)holder);
        }

        public WorkLogListFragment.WorkLogViewHolder createItemView(ViewGroup parent, int viewType) {
            WorkLogListItem workLogListItem = new WorkLogListItem(parent.getContext());
            workLogListItem.setListener(SearchFragmentDialog.this);
            // Search rows hide the add action, and onAddClick does nothing here.
            workLogListItem.setAddVisible(false);
            return new WorkLogListFragment.WorkLogViewHolder(workLogListItem);
        }

        public void bindItem(WorkLogListFragment.WorkLogViewHolder  holder, int position){
            String dateStr = dates.get(position);

            Calendar calendar = Calendar.getInstance();
            try {
                // If parsing fails, the calendar keeps the current time.
                calendar.setTime(dateFormat.parse(dateStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.itemView.setUserId(keyword);
            // The row receives null when no list is stored for the key.
            holder.itemView.setData(calendar,null ==  resultMap ? null : resultMap.get(dateStr));
            holder.itemView.setLeftDividerVisible(false);
            updateDateHeader(holder.itemView,position);
        }

        public void adjustItemLayout(WorkLogListFragment.WorkLogViewHolder holder){
            ViewGroup parent = (ViewGroup)holder.itemView.getParent();
            if(null != parent){
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parent.updateViewLayout(holder.itemView,layoutParams);
            }
        }


        @Override
        public int getItemCount() {
            return dates.size();
        }

        /**
         * Hides the divider on the last row of each year and shows a year title only on the first
         * row of each year. The final row compares with itself and keeps its divider. For two keys
         * in one year followed by one in an earlier year: row 0 has a title and a divider, row 1
         * has neither, and row 2 has a title and a divider.
         */
        private void updateDateHeader(WorkLogListItem listItem, int position){
            int current = parseYear(dates.get(position));
            int previous =position  > 0 ?  parseYear(dates.get(position -1)) : -1;
            int next = position == getItemCount() - 1 ? current : parseYear(dates.get(position + 1));
            if(current != next){
                listItem.setDividerVisible(false);
            }else{
                listItem.setDividerVisible(true);
            }

            if(current != previous){
                listItem.setTitleBackgroundColor(Color.WHITE);
                // The title is the year number followed by the character 年.
                listItem.setTitle(String.valueOf(current) + "年");
            }else{
                listItem.setTitleVisible(false);
            }
        }
    }

    @Override
    public void showNothingFound() {
        scrollView.setVisibility(View.VISIBLE);
        searchResultLayout.setVisibility(View.GONE);
        nothingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // The presenter's refresh flag also serves as the load-more guard.
        isLoading = isRefreshing;
    }

    @Override
    public void setEmptyState(boolean isEmpty) {
        // true shows a loading dialog, reusing one that is already showing; false dismisses it if
        // it is showing.
        if (isEmpty) {
            if (null == loadingDialog || !loadingDialog.isShowing()) {
                // A dialog that exists but is hidden is replaced by a new one.
                loadingDialog = new LoadingDialog(getContext());
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else{
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onDetailClick(WorkLogProfile workLog) {
        Intent intent = new Intent(getContext(), WorkLogAddActivity.class);
        intent.putExtra("id", null == workLog ? null : workLog.id);
        // No presenter team member gives edit mode, and a team member gives review mode; a null
        // workLog sends a null id and mode.
        intent.putExtra("mode", null == workLog ? null : (null == presenter.getTeamMember() ?  "edit_work_log" : "review_work_log"));
        // onActivityResult matches this request code, 1300.
        startActivityForResult(intent, 1300);
    }

    @Override
    public void onAddClick(Calendar date) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause, so each visible period is recorded once.
        PageTracker.getInstance().onPageStart(this);
        PageTracker.getInstance().autoTrackFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.getInstance().onPageEnd(this);
    }

    class LoadMoreListener extends RecyclerView.OnScrollListener{
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if(isLoading){
                return;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            // Asks for the next page once the last visible row is within five of the end. With 20
            // date keys, position 15 gives 20, which is not more than 20; position 16 gives 21 and
            // requests page 2. Each scroll event that meets this while isLoading is false raises
            // pageNum again.
            if(lastVisibleItem + 5 > adapter.getItemCount()){
                pageNum++;
                presenter.submitRecord(keyword,20,pageNum);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1300 && resultCode == Activity.RESULT_OK) {
            // A confirmed change on the detail screen reloads through the presenter rather than
            // repeating the search.
            presenter.loadWorkLog();
        }
    }
}

/*
 * Shows one month's annual commission records in a paged list, fetched by a presenter that calls
 * back into this view. onCreate takes the month from the "calendar" intent extra or defaults to
 * last month, then asks the presenter for it. The year label opens a year-month picker that edits
 * the same calendar and requests again. The loading flag is set before each request and cleared by
 * setData, updateData or showNoDate, and it blocks the picker meanwhile. Scrolling near the list
 * end requests more pages until isLastPage reports the last one.
 */
package com.dallelix.insurance.modules.income.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.income.IncomeContract;
import com.dallelix.insurance.modules.income.bean.AnnualCommission;
import com.dallelix.insurance.modules.income.presenter.AnnualCommissionListPresenter;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.widget.DividerDecoration;
import com.dallelix.insurance.widget.dialog.DayHidingDatePickerDialog;
import com.minofen.appbasemodule.utils.ZALog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description : 年化保费详情
 */

public class AnnualCommissionDetailActivity extends ActivityBase implements IncomeContract.AnnualCommissionView {

    @BindView(R.id.titleLayout)
    RelativeLayout titleLayout;
    @BindView(R.id.groutIncomeTextView)
    TextView yearTextView;

    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.no_result_layout)
    LinearLayout noResultLayout;

    private IncomeContract.AnnualCommissionPresenter presenter;
    /**
     * A single M prints the month without a leading zero, so month 3 appears as 3 and not 03.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月");
    /**
     * True while a month request is pending; showGroupIncom ignores taps until a view callback
     * clears it.
     */
    private boolean loading = false;
    /**
     * The selected month; the picker callback changes this one instance in place and then passes
     * it to the presenter.
     */
    private Calendar calendar;

    private List<AnnualCommission> commissions = new ArrayList<>();
    private CommissionAdapter adapter;
    /**
     * Set through isLastPage; once true, LoadMoreListener stops asking for more pages.
     */
    private boolean lastPage = false;

    @BindDimen(R.dimen.dimen10)
    int dividerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annual_commission_detail);
        showActionBar(false);
        ButterKnife.bind(this);
        // Null when the extra is absent, which leads to the default below.
        calendar = (Calendar) getIntent().getSerializableExtra("calendar");
        if (calendar == null) {
            calendar = Calendar.getInstance();

            // Defaults to one month before now; in January this rolls back to December of the year
            // before.
            calendar.add(Calendar.MONTH, -1);

        }
        initViews();
        presenter = new AnnualCommissionListPresenter(this);
        // Set before the request so the picker cannot open until the presenter answers.
        loading = true;
        presenter.onMonthChanged(calendar);
    }

    private void initViews() {
        // The title bar's top margin is set to the status bar height so it sits below the status
        // bar.
        int margin = StatusBarUtil.getStatusBarHeight(this);
        ViewGroup parent = (ViewGroup) titleLayout.getParent();
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) titleLayout.getLayoutParams();
        lp.topMargin = margin;
        // updateViewLayout makes the parent apply the changed params.
        parent.updateViewLayout(titleLayout, lp);
        updateYearLabel();

        scrollView.setSmoothScrollingEnabled(false);
        scrollView.scrollTo(0, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommissionAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreListener());
        recyclerView.addItemDecoration(new DividerDecoration(getResources(), R.color.divider_color,getResources().getDimensionPixelSize(R.dimen.dimen10), 1));
    }

    @OnClick(R.id.backTextView)
    public void backOnClick() {
        finish();
    }

    @OnClick(R.id.groutIncomeTextView)
    public void showGroupIncom() {
        // Ignoring taps during a load keeps the calendar from changing under a request in flight.
        if (loading) {
            return;
        }
        // The lower bound is 1 January 2016; the time of day stays at the current time because
        // only year, month and day are set.
        Calendar calendarMin = Calendar.getInstance();
        calendarMin.set(Calendar.YEAR, 2016);
        calendarMin.set(Calendar.MONTH, Calendar.JANUARY);
        calendarMin.set(Calendar.DAY_OF_MONTH, 1);
        ZALog.i("min：" + dateFormat.format(calendarMin.getTime()));

        // The upper bound is 23:59:59 on the last day of the current month, so the whole current
        // month can be picked; getActualMaximum gives 30 for a 30-day month.
        Calendar max = Calendar.getInstance();

        max.set(Calendar.HOUR_OF_DAY, 23);
        max.set(Calendar.MINUTE, 59);
        max.set(Calendar.SECOND, 59);
        max.set(Calendar.DAY_OF_MONTH, max.getActualMaximum(Calendar.DAY_OF_MONTH));


        ZALog.i("max:" + dateFormat.format(max.getTime()));

        DayHidingDatePickerDialog dl = new DayHidingDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new
                DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        // 先置为1号，避免目标月份天数不足时日期滚到下个月
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        // Restores the old day, capped at the target month's length: day 31 moved
                        // into a 30-day month becomes 30.
                        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        updateYearLabel();
                        loading = true;
                        presenter.onMonthChanged(calendar);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                max.getTimeInMillis(), calendarMin.getTimeInMillis(), DayHidingDatePickerDialog.MODE_HIDE_DAY);
        dl.show();
    }


    @Override
    public void setPresenter(IncomeContract.AnnualCommissionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDialog(boolean show) {
        showProgressDialog(show);
    }

    public void showMessage(String msg) {
        showToastMessage(msg);
    }

    @Override
    public void showNoDate() {
        // Clears loading and replaces the list with the empty-state layout.
        loading = false;
        scrollView.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setData(List<AnnualCommission> commissions) {
        loading = false;
        // Clearing first turns the append in updateData into a full replacement; updateData also
        // notifies the adapter.
        this.commissions.clear();
        updateData(commissions);
        scrollView.setVisibility(View.VISIBLE);
        noResultLayout.setVisibility(View.GONE);
    }

    @Override
    public void updateData(List<AnnualCommission> commissions) {
        // The adapter reads this same list, so notifyDataSetChanged is needed to show the appended
        // page.
        this.commissions.addAll(commissions);
        loading = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void isLastPage(boolean last) {
        lastPage = last;
    }

    private void updateYearLabel() {
        yearTextView.setText(dateFormat.format(calendar.getTime()));
    }

    class LoadMoreListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Returns -1 when no item is fully visible.
            int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
            if (!lastPage) {
                // Asks for the next page when the last fully visible position is within five of
                // the end: with 20 items, position 16 gives 21 > 20. The test runs again on every
                // scroll callback, so it can fire more than once.
                if (lastItem + 5 > commissions.size()) {
                    presenter.loadNextPage();
                }
            }
        }
    }

    /**
     * Reads the activity's commissions list directly, so its item count and rows follow every
     * change to that list.
     */
    class CommissionAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return commissions.size();
        }

        public ViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
            // With a null parent, the layout root's XML layout attributes are not applied as
            // layout params.
            View itemView = View.inflate(parent.getContext(), R.layout.item_annual_commission_detail, null);
            return new ViewHolder(itemView);
        }

        public void bindItem(ViewHolder holder, int position) {
            AnnualCommission payDetail = commissions.get(position);
            holder.titleTextView.setText(payDetail.riskName);
            holder.policyNumberTextView.setText(payDetail.contNo);
            holder.insuredTextView.setText(payDetail.appntName);
            holder.effectiveTextView.setText(payDetail.cvaliDate);
            // A yuan sign is put in front of the field's string form, with no number formatting.
            holder.firstPermiumTextView.setText("¥" + payDetail.prem);
            holder.annualCommissionTextView.setText("¥" + payDetail.fyc);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView titleTextView;
        @BindView(R.id.policy_number)
        TextView policyNumberTextView;
        @BindView(R.id.insured_text)
        TextView insuredTextView;
        @BindView(R.id.effective_date_text)
        TextView effectiveTextView;
        @BindView(R.id.first_permium_text)
        TextView firstPermiumTextView;
        @BindView(R.id.annual_commission_text)
        TextView annualCommissionTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding the holder also connects taps on the title to clickTitle through the
            // generated holder binding.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.title)
        public void clickTitle() {
            // Shows the row's title text in a short toast.
            Toast.makeText(this.itemView.getContext(), titleTextView.getText(), Toast.LENGTH_SHORT).show();
        }
    }
}

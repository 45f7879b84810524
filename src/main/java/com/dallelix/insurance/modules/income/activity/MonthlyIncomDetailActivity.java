/*
 * Shows one month's income: pretax and actual amounts, annual commission, a list of income
 * entries, a distribution pie chart and national and city ranking rings. EarningsPresenter loads
 * data for the selected month and pushes it into the view setters. Picking a month from the title
 * text changes selectedMonth in place and asks the presenter to reload. The chart and each ring
 * animate once per data set, the first time they are on screen, which is checked both when data
 * arrives and on every scroll.
 */
package com.dallelix.insurance.modules.income.activity;

import rx.android.schedulers.AndroidSchedulers;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.income.IncomeContract;
import com.dallelix.insurance.modules.income.bean.Entry;
import com.dallelix.insurance.modules.income.presenter.EarningsPresenter;
import com.dallelix.insurance.modules.income.view.IncomDetailItemView;
import com.dallelix.insurance.modules.income.view.IncomePiechatViewLayout;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.widget.ChartView;
import com.dallelix.insurance.widget.CircleProgressBar;
import com.dallelix.insurance.widget.dialog.DayHidingDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class MonthlyIncomDetailActivity extends ActivityBase implements NestedScrollView.OnScrollChangeListener, IncomeContract.IncomeDetailView{
    @BindView(R.id.right_menu_text)
    TextView rightMenuTextView;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    @BindView(R.id.titleLayout)
    RelativeLayout titleLayout;
    @BindView(R.id.pretax_text)
    TextView pretaxTextView;
    @BindView(R.id.real_amount_text)
    TextView realAmountTextView;
    @BindView(R.id.annual_commission_amount)
    TextView annualCommisionTextView;
    @BindView(R.id.detail_layout)
    View detailLayout;
    @BindDimen(R.dimen.income_detail_margin_top)
    int incomeDetailMarginTop;

    @BindArray(R.array.income_distribution_colors)
    int[] distributionColors;
    @BindView(R.id.income_distribution)
    IncomePiechatViewLayout incomeDistributionView;
    @BindView(R.id.city_progress)
    CircleProgressBar cityProgressBar;
    @BindView(R.id.national_progress)
    CircleProgressBar nationalProgressBar;
    @BindView(R.id.national_rankings_text)
    TextView nationalRankingsTextView;
    @BindString(R.string.income_national_rankings_desc)
    String nationalDesc;
    @BindView(R.id.city_rankings_text)
    TextView cityRankingsTextView;
    @BindString(R.string.income_city_rankings_desc)
    String citywideDesc;
    @BindView(R.id.income_detail_layout)
    LinearLayout incomeDetailLayout;
    @BindView(R.id.detail_label)
    TextView detailLebel;
    @BindString(R.string.income_year_income_label)
    String yearIncomLabel;
    @BindView(R.id.no_result_layout)
    View noResultLayout;
    @BindView(R.id.next_view)
    View nextView;


    /**
     * Formats year and month with no leading zero on the month, for the title text.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年M月");
    /**
     * One mutable Calendar is shared by the title, the presenter requests and the annual-detail
     * intent, so all three show the same month.
     */
    private Calendar selectedMonth;

    private IncomeContract.IncomeDetailPresenter presenter;

    /**
     * These flags make each animation one-shot; the data setters clear them and the visibility
     * checks set them.
     */
    private boolean distributionDrawn = false;
    private boolean nationalBarAnimated = false;
    private boolean cityBarAnimated = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_income);
        showActionBar(false);
        selectedMonth = (Calendar) getIntent().getSerializableExtra("calendar");
        // Without a calendar extra the screen opens on the month before now; Calendar.add rolls
        // January back to December of the previous year.
        if(selectedMonth == null) {
            selectedMonth = Calendar.getInstance();
            selectedMonth.add(Calendar.MONTH,-1);
        }
        // Binding must happen before initViews, because it reads titleLayout and
        // rightMenuTextView.
        ButterKnife.bind(this);

        initViews();

        presenter = new EarningsPresenter(this);
        presenter.onDateSelected(selectedMonth);
        presenter.setDistributionColors(distributionColors);
        // The listener is registered last, so scroll-driven animation checks only run once the
        // presenter exists.
        scrollView.setOnScrollChangeListener(this);
    }

    private void initViews() {
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        ViewGroup parent = (ViewGroup) titleLayout.getParent();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleLayout.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        parent.updateViewLayout(titleLayout,layoutParams);
        updateMonthLabel();
        scrollView.setSmoothScrollingEnabled(true);
    }

    @OnClick(R.id.backTextView)
    public void backOnClick(){
        finish();
    }

    @OnClick(R.id.right_menu_text)
    public void showGroupIncom(){
        Calendar minDate = Calendar.getInstance();
        minDate.set(Calendar.YEAR,2016);
        minDate.set(Calendar.MONTH,0);
        minDate.set(Calendar.DAY_OF_MONTH,1);
        // The upper bound is the last second of the current month's last day, so the current month
        // can still be picked.
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.HOUR_OF_DAY,23);
        maxDate.set(Calendar.MINUTE,59);
        maxDate.set(Calendar.SECOND,59);
        maxDate.set(Calendar.DATE,maxDate.getActualMaximum(Calendar.DATE));
        new DayHidingDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Year and month change; the day is kept, capped at the new month's length. The
                // label is refreshed before the presenter reloads.
                int day = selectedMonth.get(Calendar.DAY_OF_MONTH);
                // The day is moved to 1 before the year and month change; otherwise day 31
                // followed by choosing February would overflow into March.
                selectedMonth.set(Calendar.DAY_OF_MONTH,1);
                selectedMonth.set(Calendar.YEAR,year);
                selectedMonth.set(Calendar.MONTH,monthOfYear);
                selectedMonth.set(Calendar.DAY_OF_MONTH,Math.min(day,selectedMonth.getActualMaximum(Calendar.DAY_OF_MONTH)));
                updateMonthLabel();
                presenter.onDateSelected(selectedMonth);
            }
        }, selectedMonth.get(Calendar.YEAR),
                selectedMonth.get(Calendar.MONTH),
                selectedMonth.get(Calendar.DAY_OF_MONTH),
                maxDate.getTimeInMillis(),
                minDate.getTimeInMillis(),
                DayHidingDatePickerDialog.MODE_HIDE_DAY)
                .show();
    }

    @OnClick(R.id.detail_layout)
    public void showAnnual(){
        Intent intent = new Intent(this,AnnualCommissionDetailActivity.class);
        // The key "calendar" is the one this activity reads in onCreate.
        intent.putExtra("calendar",selectedMonth);
        startActivity(intent);
    }

    @Override
    public void setPresenter(IncomeContract.IncomeDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDialog(boolean show) {
        showProgressDialog(show);
    }

    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Runs on every scroll event; the flags stop an animation from restarting once it has
        // played.
        startChartAnimationIfVisible();
        startRankingAnimationIfVisible();
    }

    @Override
    public void showError(boolean isNoData) {
        // isNoData true swaps the whole content for the no-result layout, and false restores it.
        scrollView.setVisibility(isNoData? View.GONE:View.VISIBLE);
        noResultLayout.setVisibility(isNoData? View.VISIBLE:View.GONE);
    }


    @Override
    public void setPretaxIncome(String text) {
        pretaxTextView.setText(text);
    }

    @Override
    public void setActualIncome(String text) {
        realAmountTextView.setText(text);
    }

    @Override
    public void setAnnualCommision(String text) {
        annualCommisionTextView.setText("¥"+text);
    }

    @Override
    public void setIncomeDetail(List<Entry> incomeDetail) {
        // Old rows are removed first, so repeated loads replace the list rather than add to it.
        incomeDetailLayout.removeAllViews();
        // A null list becomes an empty array, so the observable completes without adding any rows.
        Entry[] entries = new Entry[incomeDetail == null ? 0 : incomeDetail.size()];
        if(incomeDetail!=null) incomeDetail.toArray(entries);
        // Each entry becomes one row, in list order; a null entry gives none.
        Observable.from(entries).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {}
            // Errors are ignored, so a failure partway through leaves only the rows added so far.
            @Override
            public void onError(Throwable e) {}
            @Override
            public void onNext(final Object value) {
                onEntry((Entry) value);
            }

            public void onEntry(Entry value){
                if (value != null) addIncomeDetail(value);
            }
        });
    }

    @Override
    public void setIncomeDistribution(List<ChartView.ChartEntry> entries) {
        // Cleared before setting new data so the chart replays for the new month.
        distributionDrawn = false;
        incomeDistributionView.setData(entries);

        startChartAnimationIfVisible();
    }

    @Override
    public void setNationalRankings(int percent) {
        nationalBarAnimated = false;
        nationalProgressBar.setProgress(percent);
        // The description resource is formatted with the same percent that drives the ring.
        nationalRankingsTextView.setText(String.format(nationalDesc,percent));

        startRankingAnimationIfVisible();
    }

    @Override
    public void setCityRankings(int percent) {
        cityBarAnimated = false;
        cityProgressBar.setProgress(percent);
        cityRankingsTextView.setText(String.format(citywideDesc,percent));

        // Each ring checks its own flag, so refreshing the city ranking does not replay the
        // national ring.
        startRankingAnimationIfVisible();
    }

    @Override
    public void showDetailButton(boolean canShow) {
        // A disabled layout no longer responds to taps, so showAnnual cannot be reached.
        detailLayout.setEnabled(canShow);
        // INVISIBLE keeps the arrow's space so the row layout does not shift.
        nextView.setVisibility(canShow? View.VISIBLE: View.INVISIBLE);
    }

    @Override
    public void setAlreadyWithdraw(String alreadyWithdraw) {
        detailLebel.setText(String.format(yearIncomLabel,alreadyWithdraw));
    }

    /**
     * Builds a row with the entry key as label and "¥" plus value as text; for example, with three
     * entries the first has no top margin and the next two get incomeDetailMarginTop.
     */
    private void addIncomeDetail(Entry incomeDetail){
        IncomDetailItemView itemView = new IncomDetailItemView(this);
        itemView.setIconVisible(false);
        itemView.setLabel(incomeDetail.key);
        itemView.setText("¥"+incomeDetail.value);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if(incomeDetailLayout.getChildCount()!=0)
            layoutParams.topMargin = incomeDetailMarginTop;
        incomeDetailLayout.addView(itemView,layoutParams);
    }

    private void startChartAnimationIfVisible() {
        ChartView pieChart = incomeDistributionView.getPieChart();
        // getGlobalVisibleRect is true when any part of the chart is on screen, so the animation
        // starts as soon as it scrolls partly into view.
        if(pieChart.getGlobalVisibleRect(new Rect()) && !distributionDrawn) {
            pieChart.startAnimation();
            distributionDrawn = true;
        }
    }

    private void startRankingAnimationIfVisible() {
        // The rect is reused for both rings because only the boolean result is needed.
        Rect rect = new Rect();
        if(nationalProgressBar.getGlobalVisibleRect(rect) && !nationalBarAnimated) {
            nationalProgressBar.startProgressAnimation();
            nationalBarAnimated = true;
        }

        if(cityProgressBar.getGlobalVisibleRect(rect) && !cityBarAnimated) {
            cityProgressBar.startProgressAnimation();
            cityBarAnimated = true;
        }
    }

    /**
     * Called on start and after each picker choice, before the presenter reloads.
     */
    private void updateMonthLabel(){
        rightMenuTextView.setText(monthFormat.format(selectedMonth.getTime()));
    }
}

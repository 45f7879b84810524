/*
 * Shows this year's income as the month-income view that YearCumulaPresenter drives. On creation
 * it asks the presenter for data for the current date, then receives the total, the chart entries
 * and the list of months. Tapping a month hands its yearMon to the presenter, which may call back
 * showMonthDetail to open that month's detail screen.
 */
package com.dallelix.insurance.modules.income.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.income.IncomeContract;
import com.dallelix.insurance.modules.income.bean.MonthIncome;
import com.dallelix.insurance.modules.income.presenter.YearCumulaPresenter;
import com.dallelix.insurance.widget.ChartView;
import com.dallelix.insurance.widget.LineChartView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 本年收入：this year's income, its total, a chart of the twelve months and the months with
 * income, newest first; a month opens its detail. The month-income view YearCumulaPresenter drives.
 */
public class YearIncomeActivity extends ActivityBase implements IncomeContract.MonthIncomeView, View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView totalTextView;
    private LineChartView chartView;
    private ListView monthListView;
    private View noDataView;
    /**
     * One adapter lives as long as the screen; later loads only replace its list.
     */
    private final MonthAdapter adapter = new MonthAdapter();

    private IncomeContract.MonthIncomePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionBar(false);
        setContentView(R.layout.activity_year_income);

        totalTextView = findViewById(R.id.year_income_total);
        chartView = findViewById(R.id.year_income_chart);
        monthListView = findViewById(R.id.year_income_months);
        noDataView = findViewById(R.id.year_income_no_data);
        monthListView.setAdapter(adapter);
        monthListView.setOnItemClickListener(this);
        findViewById(R.id.year_income_back).setOnClickListener(this);

        // presenter is assigned only through setPresenter, so the loadMonthIncome call below
        // relies on this constructor having called it.
        new YearCumulaPresenter(this);
        // Passes the current date. Which year's data this loads is decided by the presenter.
        presenter.loadMonthIncome(Calendar.getInstance());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.year_income_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's current list, so a click maps to the month shown in that
        // row.
        presenter.selectMonth(adapter.getItem(position).yearMon);
    }

    @Override
    public void setPresenter(IncomeContract.MonthIncomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDialog(boolean showDialog) {
        showProgressDialog(showDialog);
    }

    @Override
    public void hideMonthIncome() {
        // Clears the rows as well as hiding the list, so the adapter keeps nothing from an earlier
        // load.
        adapter.setMonths(new ArrayList<MonthIncome>());
        monthListView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMonthIncome(List<MonthIncome> incomeData) {
        // The given list is stored as the adapter's list without copying, and the rows are
        // redrawn.
        adapter.setMonths(incomeData);
        monthListView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
    }

    /**
     * The month's detail, as the overview opens it.
     */
    @Override
    public void showMonthDetail(Calendar month) {
        // Uses the same "calendar" extra that the overview screen passes.
        Intent intent = new Intent(this, MonthlyIncomDetailActivity.class);
        intent.putExtra("calendar", month);
        startActivity(intent);
    }

    @Override
    public void setTotal(String total) {
        totalTextView.setText(total);
    }

    @Override
    public void setYearCumula(List<ChartView.ChartEntry> cumula) {
        chartView.setData(cumula);
    }

    @Override
    public void showMessage(String message) {
        showToastMessage(message);
    }

    /**
     * A row a month: its label (e.g. 03月) and income.
     */
    private class MonthAdapter extends BaseAdapter {
        private List<MonthIncome> months = new ArrayList<>();
        /**
         * Groups thousands and keeps two decimals. Example: 12345.6 formats as 12,345.60, shown as
         * ¥12,345.60 where the default locale groups with commas.
         */
        private final DecimalFormat moneyFormat = new DecimalFormat(",##0.00");

        void setMonths(List<MonthIncome> months) {
            this.months = months;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public MonthIncome getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, otherwise inflates a new one. The child
            // views are looked up again on every call.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_year_income_month, parent, false);
            MonthIncome month = getItem(position);
            ((TextView) view.findViewById(R.id.year_income_month)).setText(presenter.getMonthLabel(month.yearMon));
            ((TextView) view.findViewById(R.id.year_income_month_income)).setText("¥" + moneyFormat.format(month.monthEarning));
            // The month label comes from the presenter, so rows can render only after setPresenter
            // has run.
            return view;
        }
    }
}

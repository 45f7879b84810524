/*
 * Shows the agent's income summary as the view a MyEarningsPresenter fills. The presenter sets the
 * month, total, annual commission and month income, and decides whether the team entry shows. Taps
 * open the year screen, the month and annual-commission details for the previous month, or the
 * team screen. The presenter is stopped when the screen is destroyed.
 */
package com.dallelix.insurance.modules.income.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.income.IncomeContract;
import com.dallelix.insurance.modules.income.presenter.MyEarningsPresenter;

import java.util.Calendar;

/**
 * 我的收入：累计收入（本年收入的入口）、上月初年度佣金、上月收入，团队收入入口。
 * The figures are those of the month before the current one, as loaded by MyEarningsPresenter.
 */
public class MyIncomeActivity extends ActivityBase implements IncomeContract.IncomeMainView, View.OnClickListener {

    private TextView monthTextView;
    private TextView amountIncomeTextView;
    private TextView annualCommissionTextView;
    private TextView monthIncomeTextView;
    private View groupIncomeView;

    private IncomeContract.IncomeMainPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionBar(false);
        setContentView(R.layout.activity_my_income);

        monthTextView = findViewById(R.id.my_income_month);
        amountIncomeTextView = findViewById(R.id.my_income_amount);
        annualCommissionTextView = findViewById(R.id.my_income_annual_commission);
        monthIncomeTextView = findViewById(R.id.my_income_month_income);
        groupIncomeView = findViewById(R.id.my_income_group);

        findViewById(R.id.my_income_back).setOnClickListener(this);
        findViewById(R.id.my_income_year_layout).setOnClickListener(this);
        findViewById(R.id.my_income_month_layout).setOnClickListener(this);
        findViewById(R.id.my_income_annual_layout).setOnClickListener(this);
        groupIncomeView.setOnClickListener(this);

        // presenter is assigned only through setPresenter, so the start call below relies on this
        // constructor having called it.
        new MyEarningsPresenter(this);
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_income_back:
                finish();
                break;
            case R.id.my_income_year_layout:
                startActivity(new Intent(this, YearIncomeActivity.class));
                break;
            case R.id.my_income_month_layout:
                openWithMonth(MonthlyIncomDetailActivity.class);
                break;
            case R.id.my_income_annual_layout:
                openWithMonth(AnnualCommissionDetailActivity.class);
                break;
            case R.id.my_income_group:
                // No extras: the team screen then loads the agent's own team.
                startActivity(new Intent(this, GroupIncomeActivity.class));
                break;
        }
    }

    /**
     * The detail screens open on the same month the overview shows: the one before the current.
     */
    private void openWithMonth(Class<?> target) {
        // Example: in March the extra holds a Calendar in February of the same year. In January,
        // add rolls back to December of the previous year.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        Intent intent = new Intent(this, target);
        // The Calendar travels as a Serializable extra, so the detail screen receives a copy.
        intent.putExtra("calendar", calendar);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Guards against a presenter that was never set.
        if (presenter != null) {
            presenter.stop();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(IncomeContract.IncomeMainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String message) {
        showToastMessage(message);
    }

    @Override
    public void showDialog(boolean showDialog) {
        showProgressDialog(showDialog);
    }

    @Override
    public void setMonth(int month) {
        // The month number fills the string resource's format argument.
        monthTextView.setText(getString(R.string.income_my_income_month, month));
    }

    @Override
    public void setAmountIncome(String amountIncome) {
        amountIncomeTextView.setText(amountIncome);
    }

    @Override
    public void setAnnualCommission(String commission) {
        annualCommissionTextView.setText(commission);
    }

    @Override
    public void setMonthIncome(String monthIncome) {
        monthIncomeTextView.setText(monthIncome);
    }

    @Override
    public void showGroupIncome(boolean show) {
        // GONE, so a hidden team entry takes no layout space.
        groupIncomeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}

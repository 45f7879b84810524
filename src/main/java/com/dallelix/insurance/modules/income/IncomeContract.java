/*
 * Declares paired view and presenter interfaces for five income screens: the main summary, income
 * detail, monthly income, annual commission and group income. Each view extends BaseView typed
 * with its matching presenter, so the compiler binds each view to its presenter. Each presenter
 * extends BasePresenter and adds only the calls its view makes back to it. Money amounts reach
 * views as Strings, while months, rankings, types and levels are ints.
 */
package com.dallelix.insurance.modules.income;

import com.dallelix.insurance.BasePresenter;
import com.dallelix.insurance.BaseView;
import com.dallelix.insurance.modules.income.bean.AnnualCommission;
import com.dallelix.insurance.modules.income.bean.Entry;
import com.dallelix.insurance.modules.income.bean.GroupInfo;
import com.dallelix.insurance.modules.income.bean.MonthIncome;
import com.dallelix.insurance.widget.ChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public interface IncomeContract {

    interface IncomeMainView extends BaseView<IncomeMainPresenter> {
        void showMessage(String message);

        void showDialog(boolean showDialog);

        void setMonth(int month);

        void setAmountIncome(String amountIncome);

        void setAnnualCommission(String commission);

        void setMonthIncome(String monthIncome);

        void showGroupIncome(boolean show);
    }

    /**
     * Adds nothing beyond BasePresenter, so the main view makes no screen-specific calls back to
     * its presenter.
     */
    interface IncomeMainPresenter extends BasePresenter {

    }

    interface IncomeDetailView extends BaseView<IncomeDetailPresenter> {
        void setActualIncome(String actualIncome);

        void setPretaxIncome(String pretaxIncome);

        void setAlreadyWithdraw(String alreadyWithdraw);

        void setIncomeDetail(List<Entry> amount);

        void setIncomeDistribution(List<ChartView.ChartEntry> incomeDistribution);

        void showDialog(boolean showDialog);

        /**
         * Rankings are passed as ints, unlike the String amounts set elsewhere on this view.
         */
        void setNationalRankings(int nationalRanking);

        void setCityRankings(int cityRankings);

        void showError(boolean show);

        void setAnnualCommision(String amount);

        void showDetailButton(boolean show);
    }

    /**
     * The chart colours arrive as an array, and a single date arrives as a Calendar.
     */
    interface IncomeDetailPresenter extends BasePresenter {
        void setDistributionColors(int[] colors);

        void onDateSelected(Calendar calendar);
    }

    /**
     * The month shown in detail arrives as a Calendar, while the list of months arrives as
     * MonthIncome items.
     */
    interface MonthIncomeView extends BaseView<MonthIncomePresenter> {

        void showDialog(boolean showDialog);

        void hideMonthIncome();

        void showMonthIncome(List<MonthIncome> incomeData);

        void showMonthDetail(Calendar month);

        void setTotal(String total);

        void setYearCumula(List<ChartView.ChartEntry> cumula);

        void showMessage(String message);
    }

    interface MonthIncomePresenter extends BasePresenter {
        /**
         * The presenter takes a month in two forms: a String in selectMonth and getMonthLabel, and
         * a Calendar in loadMonthIncome. Implementations convert between the two.
         */
        void selectMonth(String month);

        void loadMonthIncome(Calendar month);

        String getMonthLabel(String month);
    }

    interface AnnualCommissionView extends BaseView<AnnualCommissionPresenter> {
        void showDialog(boolean showDialog);

        void setData(List<AnnualCommission> data);

        void updateData(List<AnnualCommission> data);

        /**
         * Tells the view whether another page exists. Pair it with the presenter's loadNextPage so
         * the view stops asking after the last page.
         */
        void isLastPage(boolean isLast);

        void showNoDate();

    }

    interface AnnualCommissionPresenter extends BasePresenter {
        void loadNextPage();

        /**
         * The month arrives as a Calendar, but IncomeRepository.getAnnualCommission takes the
         * month as a String, so the presenter formats it before querying.
         */
        void onMonthChanged(Calendar calendar);
    }

    interface GroupIncomeView extends BaseView<GroupIncomePresenter> {
        void setBackText(String text);

        void setCurrentGroup(GroupInfo group);

        void setTitle(String title);

        void setType(int type);

        void setMonth(int month);

        void setSubGroupList(List<GroupInfo> subGroupList);

        void showNoData();

        void showDialog(boolean show);

        /**
         * Both group label setters carry an int level alongside the text.
         */
        void setBredGroupLabel(String label,int level);

        void setSubGroupLabel(String label,int level);

        void setShowError();
    }

    interface GroupIncomePresenter extends BasePresenter {
        /**
         * The return type is the concrete ArrayList rather than List, so implementations must hold
         * or build that exact type.
         */
        ArrayList<GroupInfo> getGroups();
    }
}

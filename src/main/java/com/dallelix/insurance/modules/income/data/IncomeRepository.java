/*
 * Declares the income data queries as RxJava 1 Observables: earnings, personal earnings, yearly
 * cumulative income, paged annual commission and team income. Extending ModuleLifecycle lets the
 * income module return it from getExtension.
 */
package com.dallelix.insurance.modules.income.data;

import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.income.bean.AnnualCommission;
import com.dallelix.insurance.modules.income.bean.Earnings;
import com.dallelix.insurance.modules.income.bean.GroupIncomeDTO;
import com.dallelix.insurance.modules.income.bean.MyEarnings;
import com.dallelix.insurance.modules.income.bean.YearCumula;

import java.util.List;

import rx.Observable;

public interface IncomeRepository extends ModuleLifecycle {
    Observable<Earnings> getEarnings(String staffNo);
    Observable<MyEarnings> getMyEarnings(String staffNo);
    Observable<YearCumula> getYearCumula(String staffNo);
    /**
     * The month is a String, and pageNum with pageSize select a single page of results.
     */
    Observable<List<AnnualCommission>> getAnnualCommission(String month, int pageNum, int pageSize);
    Observable<GroupIncomeDTO> getGroupIncome(String staffNo,String subStaffNo);
}

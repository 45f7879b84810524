/*
 * Yearly cumulative income: per-month earnings entries plus the year's total.
 */
package com.dallelix.insurance.modules.income.bean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

/**
 * 年度累计
 */
public class YearCumula extends DataBaseItem {

    public List<MonthIncome> map;
    public double totalEarnings;
}

/*
 * One month's earning amount paired with its year-month label.
 */
package com.dallelix.insurance.modules.income.bean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class MonthIncome extends DataBaseItem {
    public double monthEarning;
    public String yearMon;
}

package com.dallelix.insurance.modules.income.bean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

/**
 * Income summary for one staff number. The three list fields hold Entry key/value string pairs,
 * not typed records.
 */
public class Earnings extends DataBaseItem {
    public double actualEarning;//              实际收入
    public double alreadyWithdraw;//           	已提现
    public double cityRanking;//               	市级排名
    public double countryRanking;//             全国排名
    public double firstYearCommi;//大于1个月	首年育成佣金
    public List<Entry> earningDetail;         //收入明细（大于2个月）
    public List<Entry> earningDistribution;//	收入分配(大于2个月)
    public List<Entry> map;//	key 品牌 value 月份(大于1个月)
    public double monthEarning;//	月收入
    public double totalEarnings	;//累计收入
    public String staffNo;//	工号
    public String yearMon;//	年月，格式为YYYYMM(大于1个月)
}

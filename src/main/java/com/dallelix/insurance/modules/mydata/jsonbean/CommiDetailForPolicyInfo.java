/*
 * One month's commission detail: the queried month, its policy list and two money totals. Both
 * total getters clamp to zero and cut to two decimals, so callers always get an amount ready to
 * display.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class CommiDetailForPolicyInfo extends DataBaseItem {

    private static final String CACHE_KEY = "com.dallelix.insurance.modules.mydata.jsonbean.CommiDetailForPolicyInfo";

    public static String STATE_NO = "0";
    public static String STATE_YES = "1";

    private int isCurrentYear;// 是否为当年
    private String detailMonth;//查询月份
    private List<PolicyInfoListInfo> policyInfoList;//保单列表
    private BigDecimal commiAmountTotal;// 当月佣金总额
    private BigDecimal withdrawLimitTotal;// 当月爆发总额

    public int getIsCurrentYear() {
        return isCurrentYear;
    }

    public String getDetailMonth() {
        return (detailMonth == null ? "" : detailMonth);
    }

    /**
     * May return null when no list was set; callers must check before iterating.
     */
    public List<PolicyInfoListInfo> getPolicyInfoList() {
        return policyInfoList;
    }

    public BigDecimal getWithdrawLimitAmount() {
        // Null, zero and negative totals all become 0.00; a positive value is truncated, not
        // rounded, so 12.349 gives 12.34.
        if (withdrawLimitTotal != null && withdrawLimitTotal.compareTo(BigDecimal.ZERO) > 0) {
            return withdrawLimitTotal.setScale(2, RoundingMode.DOWN);
        } else {
            return new BigDecimal(0).setScale(2, RoundingMode.DOWN);
        }
    }

    public BigDecimal getCommiAmount() {
        // Same rule as getWithdrawLimitAmount: for example -3.5 gives 0.00 and 7.999 gives 7.99.
        if (commiAmountTotal != null && commiAmountTotal.compareTo(BigDecimal.ZERO) > 0) {
            return commiAmountTotal.setScale(2, RoundingMode.DOWN);
        } else {
            return new BigDecimal(0).setScale(2, RoundingMode.DOWN);
        }
    }

}

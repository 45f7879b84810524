/*
 * Withdrawal rules and account data for the current user: fees, free and charged amount ranges,
 * the daily free count and amount limits. Getters hand back the stored values with light defaults,
 * so all fee calculation and limit checks happen in the caller. Range fields marked 万元 are in
 * units of ten thousand yuan, while chargeFee is in yuan, so callers must convert before comparing
 * them with an amount in yuan.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class WithdrawInfo extends DataBaseItem {

    /**
     * Withdrawal target codes kept as the strings "1" to "3".
     */
    public static String TYPE_YUE = "1";// 提现到余额有现金券本金
    public static String TYPE_HQ = "2";// 提现到横琴币本金
    public static String TYPE_FREE = "3";// 提现到免费提现金额

    private String fee;//手续费
    private String feeRate;//手续费
    private int freeStart;//免费提现范围起始范围(万元)
    private int freeEnd;//免费提现范围结束范围(万元)
    private int chargeStart;//收费提现范围起始范围(万元)
    private int chargeEnd;//收费提现范围结束范围(万元)
    private int chargeFee;//收费提现范围手续费(元)
    private String stableStart;//提现范围起始范围(万元)
    private String stableFee;//提现范围手续费(元)
    private int intervalStart;//收费提现金额产生手续费(元)
    private int intervalEnd;//收费提现金额产生手续费(元)
    private String bankCode;//提现银行
    private String bankAccount;//银行账号
    /**
     * Both counts default to 0; comparing them, such as 2 used against 3 free, is left to the
     * caller.
     */
    private int currentCount;// 已提现次数
    private int freeCount;// 每天免费提现次数    
    /**
     * 可提金额是否有最小额度限制
     */
    private String minAmount;
    /**
     * 可提金额是否有最大额度限制
     */
    private String amountLimitOne;
    /**
     * 按时间段设置最大提现额度 如： 2000/10000,3000/20000.3000的意思是两天不能超过3000提现额度，20000的意思是3天不能超过2万的提现额度
     */
    private String amountLimitDate;
    /**
     * 提现是否按比例交易手续费
     */
    public String feeType;

    public String getFeeType() {
        // Unlike the other String getters, this returns null when no fee type was set.
        return this.feeType;
    }

    public String getFee() {
        // A missing fee reads as "0" so it can be parsed directly, whereas feeRate and the limit
        // getters return "".
        return this.fee == null ? "0" : this.fee;
    }

    public String getBankCode() {
        return this.bankCode == null ? "" : this.bankCode;
    }

    public String getBankAccount() {
        return this.bankAccount == null ? "" : this.bankAccount;
    }

    public int getCurrentCount() {
        return this.currentCount;
    }

    public int getFreeCount() {
        return this.freeCount;
    }

    public String getMinAmount() {
        return this.minAmount == null ? "" : this.minAmount;
    }

    public String getAmountLimitOne() {
        return this.amountLimitOne == null ? "" : this.amountLimitOne;
    }

    public String getAmountLimitDate() {
        return this.amountLimitDate == null ? "" : this.amountLimitDate;
    }

    public String getFeeRate() {
        return this.feeRate == null ? "" : this.feeRate;
    }

    public int getFreeStart() {
        // A 0 here can mean either an unset value or a real lower bound of 0.
        return freeStart;
    }

    public int getFreeEnd() {
        return freeEnd;
    }

    public int getChargeStart() {
        return chargeStart;
    }

    public int getChargeEnd() {
        return chargeEnd;
    }

    public int getChargeFee() {
        return chargeFee;
    }

    public String getStableStart() {
        return stableStart == null ? "" : stableStart;
    }

    public String getStableFee() {
        return stableFee == null ? "" : stableFee;
    }

    public int getIntervalStart() {
        return intervalStart;
    }

    public int getIntervalEnd() {
        return intervalEnd;
    }
}

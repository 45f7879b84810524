/*
 * One balance entry with a type, description, amount, date and numeric state. getAmount always
 * gives a two-decimal value, and getBalanceStateStr maps the state code to its Chinese label using
 * the STATUS_ constants.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class YuEDtoInfo extends DataBaseItem {

      private final static String CACHE_KEY = "com.dallelix.insurance.modules.mydata.jsonbean.YuEDtoInfo";

      /**
       * These codes are compared with balanceState; 0 to 5 are the only values given a meaning
       * here.
       */
      public static int STATUS_EFFECT = 0;// 已生效
      public static int STATUS_FREEZE = 1;// 冻结中
      public static int STATUS_CLSD = 2;// 已结算
      public static int STATUS_SUCCESS = 3;// 提现成功
      public static int STATUS_FALSE = 4;// 提现失败
      public static int STATUS_DOING = 5;// 提现中

      private String detailType;// 收益种类(1:冻结佣金收益, 2:金融服务收益)
      private String detailContent;// 描述
      private BigDecimal amount;// 金额
      private String detailTime;// 日期
    private int balanceState;// 资金状态(0:已生效, 1:冻结中, 2:已结算

    public String getDetailType() {
        return this.detailType == null ? "" : this.detailType;
    }

    public String getDetailContent() {
        return this.detailContent == null ? "" : this.detailContent;
    }

    public BigDecimal getAmount() {
        // Null becomes 0.00; other values are truncated toward zero, so 5.678 gives 5.67.
        return (amount == null ? BigDecimal.ZERO : amount).setScale(2, RoundingMode.DOWN);
    }

      public String getDetailTime() {
            return this.detailTime == null ? "" : this.detailTime;
      }

      public int getBalanceState() {
            return balanceState;
      }

      public String getBalanceStateStr() {
            // Starts empty, so STATUS_EFFECT (0) and any code outside 1 to 5 both return "".
            String stateText = "";
            if (balanceState == STATUS_FREEZE) {
                  stateText = "冻结中";
            } else if (balanceState == STATUS_CLSD) {
                  stateText = "已结算";
            } else if (balanceState == STATUS_SUCCESS) {
                  stateText = "提现成功";
            } else if (balanceState == STATUS_FALSE) {
                  stateText = "提现失败";
            } else if (balanceState == STATUS_DOING) {
                  stateText = "提现中";
            }
            return stateText;
      }
}

/*
 * Holds one month of balance detail: the month string, a current-year flag and that month's
 * entries, with getters that never return null for the month or the list. A static helper builds
 * the fixed detail-type filter options as key/value maps.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 余额明细：一个月份下的收支记录
 */
public class YuEInfo extends DataBaseItem {

    private String detailMonth;// 月份 yyyy-MM
    private int isCurrentYear;// 是否为当年(1:当年)
    private List<YuEDtoInfo> balanceDetailList;// 当月明细

    public String getDetailMonth() {
        return detailMonth == null ? "" : detailMonth;
    }

    public int getIsCurrentYear() {
        return isCurrentYear;
    }

    public List<YuEDtoInfo> getBalanceDetailList() {
        if (balanceDetailList == null) {
            // Created once and stored, so later calls return the same list and anything added
            // through it stays.
            balanceDetailList = new ArrayList<>();
        }
        return balanceDetailList;
    }

    /**
     * 明细类型筛选项，key 为请求的 detailType，value 为显示文字
     */
    public static List<Map<String, String>> getTypeList() {
        // New list and maps are built on every call, so callers may change them without affecting
        // later calls.
        List<Map<String, String>> types = new ArrayList<>();
        types.add(typeItem("0", "全部类型"));
        types.add(typeItem("1", "冻结佣金收益"));
        types.add(typeItem("2", "金融服务收益"));
        return types;
    }

    private static Map<String, String> typeItem(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        map.put("value", value);
        return map;
    }
}

package com.dallelix.insurance.modules.income.bean;

import com.dallelix.insurance.modulebase.DataBaseItem;

/**
 * 年度首年度佣金请求条件
 */
public class AnnualCommissionRequest extends DataBaseItem {
    /**
     * Query for one month of commission rows, fetched page by page.
     */
    public String month;//	String	月份
    public int pageNum;//	int	当前页
    public int pageSize;//	int	每页数量
}

/*
 * Carries the page, date range, user code, title and current-user flag for one work log list
 * request.
 */
package com.dallelix.insurance.modules.worklog.bean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class RequestWorkListRequest extends DataBaseItem{
    public int pageNum;

    public int pageSize;

    public String startDate;

    public String endDate;

    public String userCode;

    public String title;

    public String isCurrentUser;
}

/*
 * Holds one editable work log entry: its type, time span, customer, goal, place, images and
 * remark. A copy constructor duplicates another entry. setAllDay and isAllDay map the full-day
 * flag to the strings Y and N. isEmpty tells whether any content has been filled in.
 */
package com.dallelix.insurance.modules.worklog.bean;

import android.text.TextUtils;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

public class WorkLog extends DataBaseItem {

    public static final String FULL_DAY_YES = "Y";//全天
    public static final String FULL_DAY_NO = "N";//不是全天

    public String id;
    public String title;
    public String noteType;
    public String isFullDay;
    public String startDate;
    public String endDate;
    public String customer;
    public String customerPhone;
    public String goal;//目标
    public String noteAddress;
    public String location;
    public String locationDesc1;
    public String locationDesc2;
    public List<String> imageUrl;
    public String remark;

    public WorkLog(){

    }

    /**
     * A null source leaves every field null. Otherwise fields are copied one by one, but imageUrl
     * refers to the same list object as the source, so changes to its contents show in both.
     */
    public WorkLog(WorkLog workLog){
        if(workLog == null){
            return;
        }
        this.id =workLog.id ;
        this.title = workLog.title;
        this.noteType = workLog.noteType;
        this.isFullDay = workLog.isFullDay;
        this.startDate = workLog.startDate;
        this.endDate = workLog.endDate;
        this.customer = workLog.customer;
        this.customerPhone = workLog.customerPhone;
        this.goal = workLog.goal;
        this.noteAddress = workLog.noteAddress;
        this.location = workLog.location;
        this.locationDesc1 = workLog.locationDesc1;
        this.locationDesc2 = workLog.locationDesc2;
        this.imageUrl = workLog.imageUrl;
        this.remark = workLog.remark;
    }

    public void setAllDay(boolean isAllDay){
        if(isAllDay){
            isFullDay = FULL_DAY_YES;
        }else{
            isFullDay = FULL_DAY_NO;
        }
    }


    public boolean isAllDay(){
        return FULL_DAY_YES.equals(isFullDay);
    }

    /**
     * Requires isFullDay to equal N exactly. A fresh WorkLog with a null flag is therefore not
     * empty until setAllDay(false) is called. The id, dates, noteAddress and the two location
     * descriptions are not checked.
     */
    public boolean isEmpty(){
        return TextUtils.isEmpty(title)
                && TextUtils.isEmpty(noteType)
                && FULL_DAY_NO.equals(isFullDay)
                && TextUtils.isEmpty(customer)
                && TextUtils.isEmpty(customerPhone)
                && TextUtils.isEmpty(goal)
                && TextUtils.isEmpty(location)
                && (null == imageUrl || imageUrl.isEmpty())
                && TextUtils.isEmpty(remark);
    }
}

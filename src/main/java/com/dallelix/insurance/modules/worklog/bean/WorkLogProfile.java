/*
 * Summarizes one work log for list display. Its start time, in epoch milliseconds, is formatted as
 * date and time text. Its note type picks a display color from the work_log_type data dictionary,
 * and that color is worked out once and kept in the color field.
 */
package com.dallelix.insurance.modules.worklog.bean;

import android.graphics.Color;

import com.dallelix.insurance.modulebase.DataBaseItem;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;
import com.minofen.appbasemodule.datadictionary.HQDataDicManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class WorkLogProfile extends DataBaseItem{

    public String id;

    public int noteType;

    public String title;

    public long startDate;

    /**
     * -1 marks the color as not yet computed. No palette entry equals -1 (opaque white), so a
     * computed value is always kept.
     */
    private int color = -1;


    /**
     * Uses the device's default time zone, so the same startDate can give a different day in
     * another zone.
     */
    public String getDate(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDate);
        return simpleDateFormat.format(calendar.getTime());
    }

    public String getTime(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDate);
        return simpleDateFormat.format(calendar.getTime());
    }

    public int getColor(){
        if(color != -1){
            return color;
        }
        // noteType is compared as decimal text, so noteType 3 matches an item whose type is "3".
        // The matching item's ext value must be a constant name such as BLUE. With no list or no
        // match, the color stays GRAY.
        List<HQDataDicItem> list = HQDataDicManager.instance.getTypeListItem("work_log_type");
        WorkLogTypeColor workLogTypeColor = WorkLogTypeColor.GRAY;
        int size = null == list ? 0 : list.size();
        for(int i = 0; i <size; i++){
            HQDataDicItem item = list.get(i);
            if(item.getType().equals(String.valueOf(noteType))){
                workLogTypeColor = WorkLogTypeColor.valueOf(item.getExtValue());
                if( null == workLogTypeColor){
                    workLogTypeColor = WorkLogTypeColor.GRAY;
                }
                break;
            }
        }
        color = workLogTypeColor.color;
        return color;
    }


    enum WorkLogTypeColor{
        ORANGE(Color.rgb(255,153,8)),
        BLUE(Color.rgb(0,164,255)),
        GREEN(Color.rgb(0,209,194)),
        PURPLE(Color.rgb(182,138,255)),
        GRAY(Color.rgb(190,190,190));

        private int color;

        WorkLogTypeColor(int color){
            this.color = color;
        }

    }
}

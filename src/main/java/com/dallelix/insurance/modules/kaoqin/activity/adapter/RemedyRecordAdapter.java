/*
 * Fills list rows with remedy records: setRecords swaps in a list and triggers a redraw, then
 * getView binds one recycled row per record, turning integer sign-state and result codes into
 * labels and a color. A month header shows only on the first row of each month, found by
 * rescanning the list from the top for every row drawn.
 */
package com.dallelix.insurance.modules.kaoqin.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.kaoqin.jsonbean.RemedyRecord;
import com.dallelix.insurance.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class RemedyRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Starts as an empty list so getCount and getView work before setRecords is first called.
     */
    private List<RemedyRecord> records = new ArrayList<>();
    Context context;
    public RemedyRecordAdapter(Context context){
        inflater=LayoutInflater.from(context);
        this.context = context;
    }
    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemedyViewHolder holder;
        View view;
        // A new row caches its views in a holder kept as the view's tag; a recycled row gets that
        // holder back, so no view lookups run on reuse.
        if(convertView == null){
            holder = new RemedyViewHolder();
            view = inflater.inflate(R.layout.record_item,null);
            view.setTag(holder);
            holder.monthLabel = view.findViewById(R.id.month_str);
            holder.dateView = view.findViewById(R.id.sn_date);
            holder.signStateView = view.findViewById(R.id.sign_state);
            holder.timeView = view.findViewById(R.id.sn_tv);
            holder.resultView = view.findViewById(R.id.remedyResult);
        }else{
            holder = (RemedyViewHolder)convertView.getTag();
            view = convertView;
        }
        String dateStr = DateTimeUtils.formatMillis("MM/dd",records.get(position).getRemedyDate());
        holder.dateView.setText(dateStr);
        String timeStr = DateTimeUtils.formatMillis("MM/dd HH:mm", records.get(position).getNeedRemedyTime());
        holder.timeView.setText(timeStr);
        holder.signStateView.setText(getSignStateText(records.get(position).getSignState()));
        holder.resultView.setText(getRemedyResultText(records.get(position).getRemedyResult()));
        holder.resultView.setTextColor(getRemedyResultColor(records.get(position).getRemedyResult()));
        //设置月份
        String month = DateTimeUtils.formatMillis("MM", records.get(position).getNeedRemedyTime());
        // The row's own record always matches its month, so the result here is an index at or
        // before position, never -1.
        int monthPos = findMonthPosition(month);
        //如果为第一提示位置，添加月份
        if(position == monthPos){
            holder.monthLabel.setVisibility(View.VISIBLE);
            // parseInt drops the leading zero, so "03" becomes 3; for rows in March, March and
            // April the scan gives 0, 0 and 2, so only rows 0 and 2 show a header.
            holder.monthLabel.setText(Integer.parseInt(month)+"月");
        }else{
            // The header is hidden explicitly because a recycled row may still carry one from the
            // record it showed before.
            holder.monthLabel.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Matches only the two-digit month, not the year, and returns -1 when no record matches.
     */
    public int findMonthPosition(String month){
        for (int i=0;i<getCount(); i++){
            if(month.equalsIgnoreCase(DateTimeUtils.formatMillis("MM",records.get(i).getNeedRemedyTime()))){
                return i;
            }
        }
        return -1;
    }

    public void setRecords(List<RemedyRecord> records){
        // Stores the caller's list itself, not a copy.
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * Any code other than 0, 1 or 2 returns 0, which as an ARGB color is fully transparent.
     */
    public int getRemedyResultColor(int result){
        if(result ==  0)return context.getResources().getColor(R.color.green);
        if(result == 1) return context.getResources().getColor(R.color.grey);
        if(result == 2) return context.getResources().getColor(R.color.red);
        return 0;
    }

    public String getSignStateText(int state){
        if(state == 0)return "未签到";
        if(state == 1)return "已签到";
        if(state == 2)return "迟到";
        return "";
    }

    public String getRemedyResultText(int result){
        if(result == 0) return "已通过";
        if(result == 1) return "审批中";
        if(result ==2) return "已拒绝";
        return "";
    }

    class RemedyViewHolder{
        public TextView monthLabel;
        public TextView dateView;
        public TextView signStateView;
        public TextView timeView;
        public TextView resultView;
    }
}

/*
 * Lists account records, with each row showing the remark, a signed amount and a formatted time.
 * setRecords swaps in the list and refreshes, and getView reads the record at each position
 * directly from that list.
 */
package com.dallelix.insurance.modules.mydata.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.mydata.jsonbean.RecordInfo;
import com.dallelix.insurance.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    /**
     * Starts empty, so getCount is zero before setRecords is called; a null list set later also
     * counts as zero.
     */
    private List<RecordInfo> records = new ArrayList<>();

    public RecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        return records == null ? 0 : records.size();
    }

    /**
     * Returns no item and a fixed id, so callers cannot look records up through the adapter.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = convertView;

        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.hq_subitem, null);
            holder.titleTv = v.findViewById(R.id.title_tv);
            holder.hqbTv = v.findViewById(R.id.hqb_tv);
            holder.timeTv = v.findViewById(R.id.time_tv);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        RecordInfo rInfo = records.get(position);
        // Only positive amounts get an explicit plus sign: 5 shows as "+5", -3 as "-3" and 0 as
        // "0".
        String content = rInfo.getAmount() > 0 ? "+" + rInfo.getAmount() : rInfo.getAmount() + "";
        holder.titleTv.setText(rInfo.getRemark());
        holder.hqbTv.setText(content);
        // The raw timestamp is turned into display text by DateTimeUtils.formatDateTime.
        holder.timeTv.setText(DateTimeUtils.formatDateTime(rInfo.getOptsDateTime()));
        return v;
    }

    class ViewHolder {
        private TextView titleTv;
        private TextView hqbTv;
        private TextView timeTv;
    }

    public void setRecords(List<RecordInfo> records) {
        this.records = records;
        this.notifyDataSetChanged();
    }
}

/*
 * Shows month strings as single text rows and marks one selected row by its text color. The owner
 * supplies the strings with setMonths and the highlighted position with setSelectedIndex, and
 * getView reads both on every bind.
 */
package com.dallelix.insurance.modules.mydata.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelix.insurance.R;

import java.util.ArrayList;
import java.util.List;

public class MonthAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private List<String> months = new ArrayList<>();
    /**
     * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    public MonthAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        // A null list passed to setMonths counts as empty here.
        return months == null ? 0 : months.size();
    }

    public Object getItem(int position) {
        return months.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = convertView;

        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.item_month, null);
            holder.monthTv = v.findViewById(R.id.month_str);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.monthTv.setText(months.get(position));
        // Both branches set a color, so a recycled row never keeps the highlight of the position
        // it showed before.
        if(selectedIndex == position) {
            holder.monthTv.setTextColor(context.getResources().getColor(R.color.blue_2));
        } else {
            holder.monthTv.setTextColor(context.getResources().getColor(R.color.occContent));
        }

        return v;
    }

    class ViewHolder {
        private TextView monthTv;
    }

    /**
     * No refresh happens here; the rows redraw on a later setSelectedIndex or notifyDataSetChanged
     * call.
     */
    public void setMonths(List<String> months) {
        this.months = months;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }
}

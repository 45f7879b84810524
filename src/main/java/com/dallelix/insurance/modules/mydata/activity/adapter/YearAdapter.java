/*
 * Lists year strings and highlights one chosen row with a white background and blue text, while
 * the others get a transparent background and content color. setYears replaces the list and
 * setSelectedIndex moves the highlight, each followed by a refresh so getView re-reads both.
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

public class YearAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private List<String> years = new ArrayList<>();
    /**
     * The first year is highlighted by default until setSelectedIndex is called.
     */
    private int selectedIndex = 0;

    public YearAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        // A null list from setYears counts as empty here.
        return years == null ? 0 : years.size();
    }

    public Object getItem(int position) {
        return years.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The index is not checked against the list size; a value outside it simply leaves no row
     * highlighted.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = convertView;

        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.item_year, null);
            holder.yearTv = v.findViewById(R.id.year_str);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.yearTv.setText(years.get(position));
        // Background and text color are both reset on every bind; otherwise a recycled row could
        // keep the white highlight of another year.
        if (selectedIndex == position) {
            v.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.yearTv.setTextColor(context.getResources().getColor(R.color.blue_2));
        } else {
            v.setBackgroundColor(context.getResources().getColor(R.color.transparent2));
            holder.yearTv.setTextColor(context.getResources().getColor(R.color.occContent));
        }

        return v;
    }

    class ViewHolder {
        private TextView yearTv;
    }

    public void setYears(List<String> years) {
        this.years = years;
        this.notifyDataSetChanged();
    }
}

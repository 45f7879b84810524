/*
 * Lists selectable types, each given as a map whose "value" entry is the row text. One row is
 * marked as chosen with a colored label and a visible icon. setItems replaces the data and
 * setSelectedIndex moves the mark, and both refresh the list at once.
 */
package com.dallelix.insurance.modules.mydata.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelix.insurance.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TypeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private List<Map<String, String>> items = new ArrayList<>();
    /**
     * Starting at 0 means the first row shows as selected until another index is set.
     */
    private int selectedIndex = 0;

    public TypeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = convertView;

        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.item_type, null);
            holder.typeTv = v.findViewById(R.id.type_tv);
            holder.selectedIcon = v.findViewById(R.id.type_selected);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Only the "value" key of each map is read; other keys are ignored by this adapter.
        Map<String, String> map = items.get(position);
        holder.typeTv.setText((String) map.get("value"));
        // Text color and icon visibility are set in both branches, so a recycled row drops the
        // mark it showed for its previous position.
        if (selectedIndex == position) {
            holder.typeTv.setTextColor(context.getResources().getColor(R.color.blue_2));
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.typeTv.setTextColor(context.getResources().getColor(R.color.occContent));
            holder.selectedIcon.setVisibility(View.GONE);
        }

        return v;
    }

    class ViewHolder {
        private TextView typeTv;
        private ImageView selectedIcon;
    }

    public void setItems(List<Map<String, String>> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }
}

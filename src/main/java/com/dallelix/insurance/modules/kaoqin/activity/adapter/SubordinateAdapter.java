/*
 * Shows one row per subordinate with an avatar loaded from an image URI through Fresco's
 * SimpleDraweeView, the name, and four attendance counts: sign days, normal, late and unsigned
 * days. setSubordinates replaces the list and triggers a redraw, and getView reuses rows through a
 * holder stored as the view's tag.
 */
package com.dallelix.insurance.modules.kaoqin.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.kaoqin.jsonbean.SubordinateDTO;

import java.util.ArrayList;
import java.util.List;

public class SubordinateAdapter extends BaseAdapter{
    /**
     * Starts empty so the adapter can be attached before data arrives; setSubordinates may later
     * set it to null, which getCount treats as zero rows.
     */
    private List<SubordinateDTO> subordinates = new ArrayList<>();
    private LayoutInflater inflater;
    Context context;

    public SubordinateAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return subordinates == null?0:subordinates.size();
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
        View view;
        SubordinateViewHolder holder;
        if(convertView == null){
            holder = new SubordinateViewHolder();
            view = inflater.inflate(R.layout.kaoqin_item,null);
            holder.icon = view.findViewById(R.id.kaoqin_icon);
            holder.name = view.findViewById(R.id.kq_name);
            holder.normal = view.findViewById(R.id.kq_normal);
            holder.late = view.findViewById(R.id.kq_late);
            holder.signDays = view.findViewById(R.id.kq_signdays);
            holder.absence = view.findViewById(R.id.kq_absence);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (SubordinateViewHolder)view.getTag();
        }
        if(subordinates != null){
            holder.icon.setImageURI(subordinates.get(position).getImgHeader());
            holder.name.setText(subordinates.get(position).getAgentName());
            // Concatenation makes each count a String, so setText shows it as text; a bare int
            // would instead be taken as a string resource ID.
            holder.signDays.setText(subordinates.get(position).signDays+"");
            holder.normal.setText(subordinates.get(position).normalDays+"");
            holder.late.setText(subordinates.get(position).lateDays+"");
            holder.absence.setText(subordinates.get(position).unsignDays+"");
        }
        return view;
    }
    public void setSubordinates(List<SubordinateDTO> subordinates){
        this.subordinates = subordinates;
        notifyDataSetChanged();
    }

    /**
     * Its fields are private, yet the enclosing adapter reads and writes them directly, as Java
     * allows within one top-level class.
     */
    class SubordinateViewHolder{
        private SimpleDraweeView icon;
        private TextView name;
        private TextView normal,late,signDays,absence;

    }
}

/*
 * Shows a grid of tag chips backed by maps with "text" and "click" keys; a "click" value of true
 * draws the chip highlighted. toggleItem flips one chip and adds its text to selectedTags or
 * removes it. setSelectedTags replaces that list and marks the matching chips. Both write into the
 * caller's maps in place and end with notifyDataSetChanged, so the grid redraws from the maps.
 */
package com.dallelix.insurance.modules.customercenter.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelix.insurance.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<String> selectedTags = new ArrayList<>();
	Context context;
	List<Map<String, Object>> items ;

	boolean checked;

/**
 * 新建一个LabelAdapter
 * @param context
 * @param arrayList
 */
	public LabelAdapter(Context context, List<Map<String, Object>> arrayList) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = arrayList;
		checked = false;
	}

	@Override
	public int getCount() {

		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call, so chips that are not selected keep the layout's
		// default background and never carry a highlight from another row.
		convertView = inflater.inflate(R.layout.customer_add_label_gridview, null);
		TextView text = convertView.findViewById(R.id.customer_add_gridview_text);

		Map<String, Object> map = new HashMap<String, Object>();

		map = items.get(position);

		text.setText((String) map.get("text"));

		for(int i=0;i<items.size();i++){
			if(i==position){
				// Each map's "click" value must be a non-null Boolean, because it is unboxed here.
				if((Boolean) map.get("click")) {
					text.setBackgroundResource(R.drawable.add_cust_tag_bg);
					text.setTextColor(convertView.getResources().getColor(R.color.white));
				}
			}
		}
		return convertView;
	}

public void toggleItem(int position) {
	Map<String, Object> map = new HashMap<String, Object>();
	map = items.get(position);
	// This reads the state before the flip: false means the chip is being selected, so its text is
	// added.
	checked = (Boolean) map.get("click");
	if(!checked) {
		selectedTags.add((String) map.get("text"));
	} else {
		// Finds an exact match first and otherwise the first stored tag that contains the chip
		// text. For example, chip "VIP" removes "VIP Gold" if plain "VIP" is not in the list.
		int index = indexOfTag((String)map.get("text"));
		if(index >= 0) {
			selectedTags.remove(index);
		}
	}

	for(Map.Entry<String,Object> temp: map.entrySet()) {
		if(temp.getKey().equals("click")) {
			// Writes the negated value back into the same map, which is shared with the list the
			// caller passed in.
			items.get(position).put(temp.getKey(), !checked);
		}
	}
	notifyDataSetChanged();
}

	private int indexOfTag(String tag) {
		int index = -1;
		if(selectedTags.contains(tag)) {
			index = selectedTags.indexOf(tag);
		} else {
			for(int i=0; i<selectedTags.size(); i++) {
				if(selectedTags.get(i).contains(tag)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	public void setSelectedTags(List<String> tagString) {
		Map<String, Object> map;
		if(tagString != null) {
			// The caller's list is adopted, not copied, so later toggles add to it and remove from
			// it directly.
			this.selectedTags = tagString;
		}
		// A null or empty list clears every chip's highlight. A null list also leaves the previous
		// selectedTags in place.
		if((tagString == null || tagString.size()==0) && items.size() >0) {
			for (int i=0; i< items.size(); i++){
				map = new HashMap<String, Object>();
				map = items.get(i);
				for(Map.Entry<String,Object> temp: map.entrySet()) {
					if(temp.getKey().equals("click")) {
						items.get(i).put(temp.getKey(), false);
					}
				}
			}
		} else if(tagString != null) {
			for(String tag:tagString) {
				for(int j = 0; j< items.size(); j++) {
					map = new HashMap<String, Object>();
					map = items.get(j);
					// A chip matches when the tag contains its text, and only the first matching
					// chip per tag is marked. For example, tag "Family" marks an earlier chip
					// "Fam" before a chip "Family". Chips that match no tag keep their current
					// state.
					if(tag.contains((String)map.get("text"))) {
						for(Map.Entry<String,Object> temp: map.entrySet()) {
							if(temp.getKey().equals("click")) {
								items.get(j).put(temp.getKey(), true);
							}
						}
						break;
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	public List<String> getSelectedTags(){
		return selectedTags;
	}
}

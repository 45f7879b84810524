/*
 * Renders two-column rows from maps keyed "left" and "right", one text per side, and reuses
 * convertView through a holder kept in the view's tag. The other adapters in this package and the
 * detail activity build these maps and hand them over through setItems.
 */
package com.dallelix.insurance.modules.mydata.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelix.insurance.R;

import java.util.List;
import java.util.Map;

public class KeyValueAdapter extends BaseAdapter {
	private List<Map<String, String>> items;
	private LayoutInflater inflater;
	private Context context;

	public KeyValueAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list stays null until the first setItems call, and until then the adapter reports no
		// rows.
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		KeyValueViewHolder holder = null;

		if (view == null) {
			holder = new KeyValueViewHolder();
			view = inflater.inflate(R.layout.item_commission_detail, null);
			holder.leftView = view.findViewById(R.id.left);
			holder.rightView = view.findViewById(R.id.right);
			view.setTag(holder);
		} else {
			holder = (KeyValueViewHolder) view.getTag();
		}

		Map<String, String> item = items.get(i);
		if (item != null) {
			holder.leftView.setText(item.get("left"));
			holder.rightView.setText(item.get("right"));
		}

		return view;
	}

	/**
	 * Holds the caller's list by reference and redraws at once.
	 */
	public void setItems(List<Map<String, String>> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	class KeyValueViewHolder {
		private TextView leftView;
		private TextView rightView;
	}
}

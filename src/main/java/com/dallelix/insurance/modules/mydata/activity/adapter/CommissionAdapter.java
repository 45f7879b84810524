/*
 * Builds rows from maps whose "type" entry picks the layout: type 0 rows show a month heading or a
 * divider line, and type 1 rows show one policy with a nested key-value list. getView inflates a
 * fresh view for every row and stores the views in the shared holder field. bindPolicy and
 * bindTitle read that field, so they only work when getView calls them right after setting it.
 */
package com.dallelix.insurance.modules.mydata.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.mydata.jsonbean.PolicyInfoListInfo;
import com.dallelix.insurance.widget.ATMostListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommissionAdapter extends BaseAdapter {

	public static int titleType = 1;
	public static int defaultType = 0;

	private List<Map<String, Object>> items = new ArrayList<>();
	private LayoutInflater inflater;
	private CommissionViewHolder holder;
	Context context;
	public int itemType = defaultType;

	public CommissionAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> item = items.get(position);
		// Each row map must carry an Integer under "type"; a missing entry fails when it is
		// unboxed.
		itemType = (Integer) item.get("type");
		View view = null;
		// Type 0 takes the title layout and any other type takes the policy layout; convertView is
		// never reused.
		if (itemType == defaultType) {
			view = inflater.inflate(R.layout.item_commission_title, null);
		} else {
			view = inflater.inflate(R.layout.item_commission, null);
		}

		holder = new CommissionViewHolder();
		if (itemType == titleType) {
			holder.contNoView = view.findViewById(R.id.contNo);
			holder.titleView = view.findViewById(R.id.title);
			holder.fycView = view.findViewById(R.id.fyc);
			holder.listView = view.findViewById(R.id.list);
			bindPolicy(item);
		} else {
			holder.lineView = view.findViewById(R.id.line);
			holder.monthView = view.findViewById(R.id.month);
			bindTitle(item);
		}

		view.setTag(holder);
		return view;
	}

	/**
	 * Expects a PolicyInfoListInfo under "dtoInfo". The heading adds the payment term in years
	 * when payIntv is positive, so 10 gives " (10年)"; otherwise it adds the single-payment label.
	 */
	public void bindPolicy(Map<String, Object> row) {
		PolicyInfoListInfo item = (PolicyInfoListInfo) row.get("dtoInfo");
		holder.contNoView.setText(item.getContNo());

		String title = item.getRiskName();
		if (item.getPayIntv() > 0) {
			title += " (" + item.getPayIntv() + "年)";
		} else {
			title += " (一次交清)";
		}

		holder.titleView.setText(title);
		holder.fycView.setText("¥ " + item.getFyc());

		// Each row gets a new nested adapter listing the policyholder, the effective date and the
		// first premium.
		KeyValueAdapter keyValueAdapter = new KeyValueAdapter(context);
		holder.listView.setAdapter(keyValueAdapter);
		List<Map<String, String>> items = new ArrayList<>();
		Map<String, String> map = new HashMap<>();
		map.put("left", "投保人");
		map.put("right", item.getAppntName());
		items.add(map);
		map = new HashMap<>();
		map.put("left", "生效日期");
		map.put("right", item.getCvaliDate());
		items.add(map);
		map = new HashMap<>();
		map.put("left", "首期保费");
		map.put("right", "¥ " + item.getPrem());
		items.add(map);
        keyValueAdapter.setItems(items);
	}

	/**
	 * An empty month string hides the month text and shows the divider line instead; any other
	 * value is shown as the heading.
	 */
	public void bindTitle(Map<String, Object> row) {
		String item = (String) row.get("month");
		if (item.equals("")) {
			holder.lineView.setVisibility(View.VISIBLE);
			holder.monthView.setVisibility(View.GONE);
		} else {
			holder.lineView.setVisibility(View.GONE);
			holder.monthView.setVisibility(View.VISIBLE);
			holder.monthView.setText(item);
		}
	}

	/**
	 * Keeps the caller's list by reference, so later changes to it appear after the next
	 * notifyDataSetChanged.
	 */
	public void setItems(List<Map<String, Object>> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	class CommissionViewHolder {
	    private TextView titleView;
		private TextView contNoView;
		private TextView fycView;
        private TextView monthView;
		private ATMostListView listView;
        private View lineView;
	}

}

/*
 * Lists PolicyInfoListInfo entries as one card each, with a nested key-value list of policy
 * fields. getView inflates a new item_commission view for every position and binds it straight
 * away, so convertView is never reused and the holder only groups the views it found.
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

public class PolicyListAdapter extends BaseAdapter {

	public static int titleType = 1;
	public static int defaultType = 0;

	private List<PolicyInfoListInfo> items = new ArrayList<>();
	private LayoutInflater inflater;
	Context context;
	public int itemType = defaultType;

	public PolicyListAdapter(Context context) {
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
		View view = null;
		view = inflater.inflate(R.layout.item_commission, null);
		PolicyViewHolder holder = new PolicyViewHolder();
        holder.contNoView = view.findViewById(R.id.contNo);
        holder.titleView = view.findViewById(R.id.title);
        holder.fycView = view.findViewById(R.id.fyc);
        holder.listView = view.findViewById(R.id.list);
        // The left label is overwritten so the amount slot reads as the withdrawable amount, which
        // fycView then takes from getWithdrawLimit rather than from getFyc.
        holder.leftView = view.findViewById(R.id.left);

		view.setTag(holder);
        holder.leftView.setText("可提现金额");
        PolicyInfoListInfo item = items.get(position);
        holder.contNoView.setText(item.getContNo());

        String title = item.getRiskName();
        // A positive payIntv is the term in years, so 20 gives " (20年)"; zero or less shows the
        // single-payment label.
        if (item.getPayIntv() > 0) {
            title += " (" + item.getPayIntv() + "年)";
        } else {
            title += " (一次交清)";
        }

        holder.titleView.setText(title);
        holder.fycView.setText("¥ " + item.getWithdrawLimit());

        // Each card gets its own nested adapter with four rows: policyholder, effective date,
        // first premium and first commission; the last row carries the fyc value that the heading
        // no longer shows.
        KeyValueAdapter keyValueAdapter = new KeyValueAdapter(context);
        holder.listView.setAdapter(keyValueAdapter);
        List<Map<String, String>> infoList = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("left", "投保人");
        map.put("right", item.getAppntName());
        infoList.add(map);
        map = new HashMap<>();
        map.put("left", "生效日期");
        map.put("right", item.getCvaliDate());
        infoList.add(map);
        map = new HashMap<>();
        map.put("left", "首期保费");
        map.put("right", "¥ " + item.getPrem());
        infoList.add(map);
        map = new HashMap<>();
        map.put("left", "初佣");
        map.put("right", "¥ " + item.getFyc());
        infoList.add(map);
        keyValueAdapter.setItems(infoList);

		return view;
	}

	/**
	 * The list is kept by reference, and a null list shows no rows.
	 */
	public void setItems(List<PolicyInfoListInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	class PolicyViewHolder {
	    private TextView titleView;
		private TextView contNoView;
		private TextView fycView;
        private TextView leftView;
        private ATMostListView listView;
	}

}

/*
 * Shows one row per month record, with its month label, total paid out, total paid in and a nested
 * list of that month's records. getView reuses convertView through the holder kept in the view's
 * tag, but it rebuilds the nested RecordAdapter on every bind.
 */
package com.dallelix.insurance.modules.mydata.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.mydata.jsonbean.HqbdetailInfo;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.widget.ATMostListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HqbDetailAdapter extends BaseAdapter {
	private List<HqbdetailInfo> items = new ArrayList<>();
	private LayoutInflater inflater;
	Context context;
	private int titleType = 1;
	private int expandType = 0;

	public HqbDetailAdapter(Context context) {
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
	public View getView(int i, View view, ViewGroup viewGroup) {
		HqbViewHolder holder = null;
		if (view == null) {
			holder = new HqbViewHolder();
			view = inflater.inflate(R.layout.hq_item, null);
			holder.listView = view.findViewById(R.id.list);
			holder.listView.setFocusable(false);
			holder.monthView = view.findViewById(R.id.month);
			holder.expendView = view.findViewById(R.id.expend);
			holder.incomeView = view.findViewById(R.id.income);
			view.setTag(holder);
		} else {
			holder = (HqbViewHolder) view.getTag();
		}

		HqbdetailInfo info = items.get(i);
		String month = info.getYearMonth();
		// Rows of the current year show only the month number: the text after the first "-" is
		// parsed, so a value ending in "-07" becomes "7月". Other rows are parsed as yyyy-MM and
		// shown with the year.
		if (info.getIsCurrentYear() == titleType) {
			if (month != null && month.contains("-")) {
				int pos = month.indexOf("-");
				int mon = Integer.parseInt(month.substring(pos + 1, month.length()));
				month = mon + "月";
			}
		} else {
			Date date = DateTimeUtils.parseWithPattern(month, "yyyy-MM");
			month = DateTimeUtils.formatMillis("yyyy年MM月", date.getTime());
		}

		holder.monthView.setText(month);
		holder.expendView.setText("支出：" + info.getTurnOutTotal());
		holder.incomeView.setText("收入：" + info.getTurnInTotal());

		// A new adapter is attached on every bind, so a recycled row never keeps the records of
		// the month it showed before.
		RecordAdapter adapter = new RecordAdapter(context);
		holder.listView.setAdapter(adapter);
		adapter.setRecords(info.getRecord());

		return view;
	}

	/**
	 * Stores the list by reference; null is allowed and counts as no rows.
	 */
	public void setItems(List<HqbdetailInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	class HqbViewHolder {
	    private TextView monthView;
		private ATMostListView listView;
		private TextView expendView;
		private TextView incomeView;
	}
}

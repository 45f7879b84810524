/*
 * Adapter for a list of sections, one `NewsInfo` per row. Each row shows the section title and a
 * nested `ATMostListView` of its entries, capped at two. A view-all button appears when a section
 * holds more than two entries. Taps on nested items and on the view-all button are forwarded to
 * listeners the caller sets. `setNews` replaces the data and redraws.
 */
package com.dallelix.insurance.modules.study.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.study.jsonbean.NewsInfo;
import com.dallelix.insurance.widget.ATMostListView;

import java.util.List;

public class AuditoriumAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<NewsInfo> news;
	/**
	 * Type codes passed to `onActionClick`: `TYPE_TRAINING` only for the one fixed section title
	 * checked in `getView`, `TYPE_OTHER` for every other title.
	 */
	private static int TYPE_TRAINING = 1;
	private static int TYPE_OTHER = 2;
	ActionClickListener actionListener;
	ItemClickListener itemClickListener;

	public AuditoriumAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setActionListener(ActionClickListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Rows read from `news` directly in `getView`, so `getItem` and `getItemId` are not used for
	 * binding.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public int getCount() {
		// A null list, before `setNews` is called, yields zero rows.
		return news == null ? 0 : news.size();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.auditorium_item, null);
			holder.listView = (ATMostListView) convertView
					.findViewById(R.id.auditorium_item_list);
			holder.titleLayout = (LinearLayout) convertView
					.findViewById(R.id.title);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.title_str);
			holder.viewAllButton = (LinearLayout) convertView
					.findViewById(R.id.btn_allView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewsInfo info = news.get(pos);
		int size = 0;
		// A null entry list counts as size 0.
		if (info.getValue() != null) {
			size = info.getValue().size();
		}
		// Pairs with the cap of two below. Three entries show two rows plus the view-all button;
		// two or fewer hide it.
		if (size > 2) {
			holder.viewAllButton.setVisibility(View.VISIBLE);
		} else {
			holder.viewAllButton.setVisibility(View.GONE);
		}
		holder.titleText.setText(info.getKey());
		// A fresh nested adapter on every bind, recycled rows included, so a reused row never
		// keeps the previous section's entries or listener.
		StudyNewsListAdapter listAdapter = new StudyNewsListAdapter(
				convertView.getContext());
		// The nested list is made non-focusable so it does not take focus inside the outer row.
		holder.listView.setFocusable(false);
		holder.listView.setAdapter(listAdapter);
		listAdapter
				.setItemClickListener(new StudyNewsListAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(String id, String type) {
						if (itemClickListener != null) {
							itemClickListener.onItemClick(id, type);
						}
					}
				});
		listAdapter.addItems(info.getValue());
		listAdapter.setMaxCount(2);
		// The listener is set again on each bind and captures this position's `info`, so a
		// recycled row reports the section it now shows.
		holder.viewAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					if(info.getKey().equals("制式培训")){
						actionListener.onActionClick(TYPE_TRAINING, info.getKey(), info.getId());
					}else{
						actionListener.onActionClick(TYPE_OTHER, info.getKey(), info.getId());
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Keeps the caller's list by reference; later changes to it need another `setNews` or a notify
	 * to appear.
	 */
	public void setNews(List<NewsInfo> news) {
		this.news = news;
		notifyDataSetChanged();
	}

	class ViewHolder {
		public LinearLayout titleLayout;
		public TextView titleText;
		public LinearLayout viewAllButton;
		public ATMostListView listView;
	}

	public static interface ActionClickListener {
		void onActionClick(int type, String title, String id);
	}

	public static interface ItemClickListener {
		void onItemClick(String id, String type);
	}
}

/*
 * Abstract base for list adapters: it keeps the caller's list by reference and answers count, item
 * and id queries from it, leaving getView to subclasses.
 */
package com.dallelix.insurance.modules.mydata.activity.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：以引用方式持有传入的数据列表。
 * 
 * @param <T>
 *            数据的类型
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected List<T> items = new ArrayList<T>();
	protected Context context;

	public BaseListAdapter(Context context, List<T> list) {
		this.context = context;
		this.items = list;
	}

	@Override
	public int getCount() {
		return items.size();
	}

    @Override
    public T getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		if (position < items.size()) {
			return items.get(position);
		}
		return null;
    }

    public List<T> getItems() {
        return items;
    }

	@Override
	public long getItemId(int position) {
		// The id of a row is simply its position.
		return position;
	}
}

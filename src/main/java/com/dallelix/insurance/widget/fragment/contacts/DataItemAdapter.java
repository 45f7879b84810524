/*
 * Base RecyclerView adapter over a list of DataBaseItem that subclasses read through getItem;
 * every add, replace or clear notifies the whole data set.
 */
package com.dallelix.insurance.widget.fragment.contacts;

import android.support.v7.widget.RecyclerView;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class DataItemAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  private ArrayList<DataBaseItem> items = new ArrayList<>();

  public DataItemAdapter(){
    // Stable ids come from each item's hashCode, so two items with equal hash codes share an id.
    setHasStableIds(true);
  }

  public void addItems(Collection<? extends DataBaseItem> dataItems) {
    if (dataItems != null) {
      this.items.addAll(dataItems);
      notifyDataSetChanged();
    }
  }

  /**
   * Passing null empties the list.
   */
  public void replaceItems(Collection<? extends DataBaseItem> dataItems) {
    clearItems();
    addItems(dataItems);
  }

  public void clearItems() {
    this.items.clear();
    notifyDataSetChanged();
  }

  public DataBaseItem getItem(int position) {
    return items.get(position);
  }

  /**
   * Returns the backing list itself, so callers see every later change to it.
   */
  public List<DataBaseItem> getItems() {
    return items;
  }

  @Override
  public long getItemId(int position) {
    // The int hash code widened to long becomes the item id.
    return getItem(position).hashCode();
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }
}

/*
 * Shows birthday records in a RecyclerView, with each row drawn by a BirthdayManagerItem view. The
 * bound position is stored as the row view's tag. The adapter itself is the one click listener for
 * all rows: it reads that tag and reports the position to an optional OnItemClickListener.
 * setCustomers replaces the list and redraws every row.
 */
package com.dallelix.insurance.modules.customercenter.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dallelix.insurance.modules.customercenter.activity.BirthdayManagerActivity;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerBirthdayInfo;

import java.util.List;

public class BirthdayAdapter extends RecyclerView.Adapter<BirthdayAdapter.ViewHolder> implements View.OnClickListener {

  public List<CustomerBirthdayInfo> customers;
  private OnItemClickListener listener;

  public BirthdayAdapter(List<CustomerBirthdayInfo> customers) {
    this.customers = customers;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    BirthdayManagerActivity.BirthdayManagerItem baseView = new BirthdayManagerActivity.BirthdayManagerItem(parent.getContext());
    RecyclerView.LayoutParams param = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    baseView.setLayoutParams(param);
    ViewHolder viewHolder = new ViewHolder(baseView);
    // One listener serves every row, because the row's position comes from the tag written in
    // onBindViewHolder, not from this holder.
    baseView.setOnClickListener(this);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    holder.bind(customers.get(position));
    // The tag is rewritten on every bind because a recycled view may now sit at a different
    // position than the one it was created for.
    holder.getItem().setTag(position);
  }

  @Override
  public int getItemCount() {
    // A null list counts as zero rows, so the adapter can be built before data arrives.
    return customers == null ? 0 : customers.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {

    private BirthdayManagerActivity.BirthdayManagerItem item;

    public ViewHolder(BirthdayManagerActivity.BirthdayManagerItem item) {
      super(item);
      this.item = item;
    }

    public void bind(CustomerBirthdayInfo customer) {
      item.setCustomer(customer);
    }

    public BirthdayManagerActivity.BirthdayManagerItem getItem() {
      return this.item;
    }
  }

  public void setCustomers(List<CustomerBirthdayInfo> customers) {
    this.customers = customers;
    this.notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    if (listener != null) {
      // The tag is always an Integer position set during binding, so it is unboxed here; for
      // example, a tap on the third row reports 2.
      int pos = (int) v.getTag();
      listener.onItemClick(v, pos);
    }
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  public interface OnItemClickListener {

    void onItemClick(View view, int position);
  }
}

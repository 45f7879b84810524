/*
 * Renders grouped customers as rows that show a name, a status icon, a phone number and a
 * birthday, using DataItemAdapter for item access. A row shows its group header only when its sort
 * key differs from the previous row's key. Its divider shows only when the next row has the same
 * key. Taps on the row layout go through ViewClicks to the given listener. The tapped view's tag
 * holds the CustomerInfo set during binding.
 */
package com.dallelix.insurance.modules.customercenter.activity.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.widget.fragment.contacts.DataItemAdapter;
import com.minofen.appbasemodule.utils.ViewClicks;

import rx.functions.Action1;

public class CustomerListAdapter extends DataItemAdapter<RecyclerView.ViewHolder> {

    private View.OnClickListener clickListener;

    public CustomerListAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_customer_item, parent, false);
        // Each newly created row view gets one subscription; the emitted object is the clicked
        // view, which is cast and handed to the listener.
        ViewClicks.throttledClicks(new View[]{view.findViewById(R.id.customer_layout_item)}).subscribe(new Action1<Object>() {
            @Override
            public void call(Object clicked) {
                handleClick((View) clicked);
            }

            public void handleClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });

        RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(view) {
        };
        return viewHolder;
    }

    /**
     * Works out header and divider visibility from neighbouring sort keys. For example, with keys
     * A, A, B: row 0 shows its header and a divider, because the next key is A. Row 1 hides its
     * header and its divider, because the next key is B. Row 2 shows its header and no divider,
     * because it is last. String.valueOf turns a null key into the text "null".
     */
    private void bindHeader(View view, int position) {
        ViewGroup header = view.findViewById(R.id.topHeader);
        View layout_item = view.findViewById(R.id.customer_layout_item);
        // The tag carries the customer so the click listener can tell which customer was tapped.
        layout_item.setTag(getItem(position));

        String curHeader = String.valueOf(((CustomerInfo) getItem(position)).getSortKey());
        TextView headerTv = header.findViewById(R.id.headerChar);
        View divider = view.findViewById(R.id.divider_line);

        headerTv.setText(curHeader);
        int preIndex = position - 1;
        int nextIndex = position + 1;

        // Row 0 has no previous row to compare with, so its header is always shown; otherwise a
        // recycled view could keep a hidden header.
        if (position == 0) {
            header.setVisibility(View.VISIBLE);
        }
        if (preIndex >= 0) {
            String firstChar = ((CustomerInfo) getItem(preIndex)).getSortKey();
            if ((firstChar == null && curHeader == null) || (!TextUtils.isEmpty(curHeader) && curHeader.equals(
                    firstChar))) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
            }
        }
        if (nextIndex < getItemCount()) {
            String nextHeader = ((CustomerInfo) getItem(nextIndex)).getSortKey();
            if (divider != null) {
                if ((nextHeader == null && curHeader == null) || (!TextUtils.isEmpty(curHeader) && !curHeader.equals(
                        nextHeader))) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View v = holder.itemView;
        TextView name = v.findViewById(R.id.customer_name);
        TextView phone = v.findViewById(R.id.customer_phonenumber);
        TextView birth = v.findViewById(R.id.customer_birthday);

        CustomerInfo customerInfo = (CustomerInfo) getItem(position);
        // The status number, turned into a string, is the cache key. setBounds is needed because
        // setCompoundDrawables draws with the drawable's bounds, here a square dimen20 pixels
        // wide.
        Drawable status = ResourceHelper.getCachedDrawable(customerInfo.getStatus() + "");
        int padding = holder.itemView.getResources().getDimensionPixelSize(R.dimen.dimen20);
        status.setBounds(0, 0, padding, padding);
        name.setCompoundDrawables(null, null, status, null);

        bindHeader(v, position);

        String nameStr = customerInfo.getName();
        String mobileStr = customerInfo.getMobile();
        long birthStr = customerInfo.getBirthday();
        phone.setText(mobileStr);
        // A birthday of 0 means none; the text is cleared so a recycled row does not keep the
        // previous customer's date.
        if (birthStr != 0) {
            birth.setText(DateTimeUtils.formatDate(birthStr));
        } else {
            birth.setText("");
        }
        name.setText(nameStr);
    }
}

/*
 * Shows one activity: image, title and description from an ActiveDetail, plus a list of its
 * customers, each drawn by an ActiveCustomerView. setDetail fills these fields and passes the
 * customer list to an inner adapter, which reads the list directly from this item. Taps on the
 * detail link and on a customer's date line go to an ActiveDetailListener when one is set.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveCustomer;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveDetail;
import com.minofen.appbasemodule.utils.ViewClicks;

import java.util.List;

import rx.functions.Action1;

public class ActiveDetailItem extends ConstraintLayout {

    @BindView(R.id.activie_image)
    SimpleDraweeView activeImageView;

    @BindView(R.id.active_title)
    TextView activeTitleTextView;

    @BindView(R.id.active_desc)
    TextView activeDescTextView;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.activeDetail)
    TextView activeDetail;

    /**
     * CustomerAdapter reads this field directly; null means an empty list.
     */
    private List<ActiveCustomer> customerList;

    private CustomerAdapter adapter;

    private ActiveDetailListener listener;

    private ActiveDetail detail;

    public ActiveDetailItem(Context context) {
        super(context);
        initView(context);
    }

    public ActiveDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActiveDetailItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.item_active_detail, this);
        ButterKnife.bind(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CustomerAdapter();
        recyclerView.setAdapter(adapter);

        ViewClicks.throttledClicks(activeDetail).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onViewClick((View) o);
            }

            public void onViewClick(View view) {
                // A tap is ignored until setListener has been called, and detail is still null if
                // setDetail has not run yet.
                if (listener != null) {
                    listener.showActivieDetail(detail);
                }
            }
        });
    }

    public void setCustomerList(List<ActiveCustomer> customerList) {
        this.customerList = customerList;
        // The adapter keeps no copy of the list, so this refresh is what makes the RecyclerView
        // show the new one.
        adapter.notifyDataSetChanged();
    }

    public void setImageUrl(String url) {
        activeImageView.setImageURI(url);
    }

    public void setTitle(String title) {
        activeTitleTextView.setText(title);
    }

    public void setDesc(String desc) {
        activeDescTextView.setText(desc);
    }

    public void setDetail(ActiveDetail detail) {
        // detail must not be null, because its fields are read immediately.
        this.detail = detail;
        setImageUrl(detail.getImageUrl());
        setTitle(detail.name);
        setDesc(detail.description);
        setCustomerList(detail.customerList);
    }

    public void setListener(ActiveDetailListener listener) {
        this.listener = listener;
    }

    /**
     * Not static, so it can read the enclosing item's customerList and listener.
     */
    class CustomerAdapter extends RecyclerView.Adapter<CustomerViewHolder> {

        @Override
        public void onBindViewHolder(CustomerViewHolder holder, int position) {
            ActiveCustomer customer = customerList.get(position);
            holder.customerView.setCustomer(customer);
            // Every row except the last shows its divider. Example: with three customers,
            // positions 0 and 1 show it and position 2 hides it.
            holder.customerView.setDividerVisible(position != getItemCount() - 1);
        }

        @Override
        public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ActiveCustomerView customerView = new ActiveCustomerView(parent.getContext());
            CustomerViewHolder viewHolder = new CustomerViewHolder(customerView);
            customerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Subscribed once per holder. getCustomer is read at tap time, so after a rebind the
            // tap reports the customer currently shown, not the one present when the holder was
            // created.
            ViewClicks.throttledClicks(customerView.activeGuestDateTextView).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    onViewClick((View) o);
                }

                public void onViewClick(View view) {
                    if (listener != null) {
                        listener.showCustomerDitail(customerView.getCustomer());
                    }
                }
            });
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of failing.
            return customerList == null ? 0 : customerList.size();
        }
    }

    static class CustomerViewHolder extends RecyclerView.ViewHolder {

        public ActiveCustomerView customerView;

        public CustomerViewHolder(ActiveCustomerView itemView) {
            super(itemView);
            customerView = itemView;
        }
    }

    /**
     * Receives the two kinds of tap that this item forwards.
     */
    public interface ActiveDetailListener {

        void showActivieDetail(ActiveDetail detail);

        void showCustomerDitail(ActiveCustomer customer);

    }

}

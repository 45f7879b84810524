/*
 * Shows the customers related to one customer as a vertical list, with an empty-state view, an
 * optional footer row, a delete action and tap-to-open details. The fragment is the view for a
 * relation presenter. That presenter is handed in through setPresenter, which starts it, and it
 * reports back through setRelationCustomers, setRelationEmpty, the loading and message methods and
 * showRelationCustomer. initViews runs from onActivityCreated, after onCreateView has bound the
 * views and read the "customer" argument. It builds the adapter, a scroll listener that asks for
 * more rows near the end, and an RxBus subscription that reloads on EmptyHolder or
 * CustomerInfoHolder events. Deletes pass through a confirmation dialog to
 * presenter.removeRelation. The host can follow empty-state changes and deletions through the two
 * listener interfaces.
 */
package com.dallelix.insurance.modules.customercenter.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.BasePresenter;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.activity.CustomerCenterActivity;
import com.dallelix.insurance.modules.customercenter.activity.CustomerDetailsActivity;
import com.dallelix.insurance.modules.customercenter.event.CustomerInfoHolder;
import com.dallelix.insurance.modules.customercenter.event.EmptyHolder;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.RelationCustomer;
import com.dallelix.insurance.modules.customercenter.presenter.RelationListPresenterImpl;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.widget.HQRecyclerView;
import com.dallelix.insurance.widget.RelationItemView;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class CustomerRelationListFragment extends BaseFragment implements CustomerContrack.RelationCustomerView, RelationItemView.OnDeleteListener, RelationItemView
        .OnItemClickListener {
    /**
     * Customer whose relations are shown. It is read from the "customer" argument in onCreateView
     * and stays null when the fragment has no arguments. It is passed to the scroll listener's
     * presenter and to removeRelation.
     */
    private CustomerInfo customerInfo;
    /**
     * Set only through setPresenter/attachPresenter. The bus handler and the delete dialog call
     * it, so it must be attached before either of them fires.
     */
    private CustomerContrack.RelationCustomerPresenter presenter;
    private RelationListAdapter adapter;
    /**
     * Host callbacks. Both may stay null, and each call site checks for that.
     */
    private OnDeleteListener deleteListener;
    private OnEmptyStateListener emptyListener;
    /**
     * Made in initViews and released in onDestroyView, so each view instance holds a single bus
     * subscription.
     */
    private Subscription busSubscription;

    @BindView(R.id.recyclerView)
    HQRecyclerView recyclerView;

    @BindView(R.id.bottom_text)
    TextView bottomTextView;

    @BindView(R.id.no_data)
    View emptyView;

    @BindView(R.id.scroolView)
    View scrollView;


    /**
     * Delegates to attachPresenter, so receiving the presenter also starts it.
     */
    @Override
    public void setPresenter(CustomerContrack.RelationCustomerPresenter presenter) {
        attachPresenter((CustomerContrack.RelationCustomerPresenter) presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment manager adds the root
        // itself. ButterKnife then fills the @BindView fields that initViews relies on.
        View root = inflater.inflate(R.layout.fragment_relation_list_layout, container, false);
        ButterKnife.bind(this, root);

        Bundle bundle = getArguments();
        if (bundle != null) {
            customerInfo = (CustomerInfo) bundle.getSerializable("customer");
        }

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By this point the bound views and customerInfo are both in place, which initViews needs.
        initViews();

    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before the view is torn down stops bus events from reaching the presenter
        // and the released views. Nulling the field lets a recreated view subscribe afresh.
        if (busSubscription != null) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
        super.onDestroyView();
    }

    private void initViews() {

        // loadMoreIfNeeded casts this layout manager to LinearLayoutManager, so it has to stay
        // one.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new RelationListAdapter();
        recyclerView.setAdapter(adapter);
        // setItemClickListener stores this fragment as the delete callback and refreshes the
        // adapter. The next line stores it as the row-click callback. Both are copied into each
        // row view when its holder is created.
        adapter.setItemClickListener(this);
        adapter.itemActionListener = this;
        // The scroll listener gets its own RelationListPresenterImpl, built from this fragment and
        // customerInfo and separate from the presenter field. Load-more requests go to that
        // instance.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(new RelationListPresenterImpl(this, customerInfo)));

        // The handler runs for every object posted to the bus and casts it to RxBus.BusEvent
        // before filtering on type.
        busSubscription = RxBus.getInstance().toObservable().subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onBusEvent((RxBus.BusEvent) o);
            }

            public void onBusEvent(RxBus.BusEvent event) {
                if (event instanceof EmptyHolder || event instanceof CustomerInfoHolder) {
                    // 收到这两类事件时重新拉取列表数据
                    presenter.loadRelationCustomers();
                }
            }
        });
    }

    /**
     * Stores the presenter and calls start() straight away; this fragment has no separate start
     * step.
     */
    public void attachPresenter(CustomerContrack.RelationCustomerPresenter presenter) {
        this.presenter = presenter;
        this.presenter.start();
    }

    @Override
    public void setRelationCustomers(List<RelationCustomer> customers) {
        // Replaces the adapter's list reference with the presenter's list, without copying it. It
        // then redraws all rows and switches from the empty view back to the list.
        adapter.items = customers;
        adapter.notifyDataSetChanged();
        showEmptyState(false);
    }

    @Override
    public void showRelationLoading(boolean requestState) {
        showProgress(requestState);
    }

    @Override
    public void showRelationMessage(String message) {
        showToast(message);
    }

    @Override
    public void hideRelationLoading() {
        // Switches to the empty state: the list and footer text are hidden, the empty view is
        // shown and the host is notified.
        showEmptyState(true);
    }

    @Override
    public void showRelationCustomer(RelationCustomer customer) {
        // The customer argument is not used. The call only forwards a no-argument onDelete to the
        // host's deleteListener when one is set.
        if (deleteListener != null) {
            deleteListener.onDelete();
        }
    }

    @Override
    public void setRelationEmpty(boolean isEmpty) {
        // Only stores the flag. getItemCount reads it, so the footer row appears or disappears at
        // the next adapter refresh, such as the one in setRelationCustomers.
        adapter.showBottom = isEmpty;
    }

    /**
     * With isEmpty true, the list and bottom text are hidden and emptyView is shown; false does
     * the reverse. The host's emptyListener, if set, receives the same flag.
     */
    private void showEmptyState(boolean isEmpty) {
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        bottomTextView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (emptyListener != null)
            emptyListener.empty(isEmpty);
    }

    /**
     * Plain holder; all row state lives in the item view itself.
     */
    static class RelationHolder extends RecyclerView.ViewHolder {

        public RelationHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each customer gets a RelationItemView row (view type 1). One footer row (view type 2)
     * follows, but only while showBottom is true and the list is non-empty. Example: 4 customers
     * with showBottom true give 5 rows, with positions 0–3 as customers and position 4 as the
     * footer.
     */
    static class RelationListAdapter extends RecyclerView.Adapter<RelationHolder> {
        private List<RelationCustomer> items;
        private boolean showBottom;
        /**
         * Holds the delete callback, set through setItemClickListener. itemActionListener holds
         * the row-click callback and is assigned directly by the fragment.
         */
        private RelationItemView.OnDeleteListener itemClickListener;
        private RelationItemView.OnItemClickListener itemActionListener;

        @Override
        public RelationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RelationHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public void onViewAttachedToWindow(RelationHolder holder) {
            attachHolder(holder);
        }

        @Override
        public void onViewRecycled(RelationHolder holder) {
            recycleHolder(holder);
        }

        @Override
        public int getItemViewType(int position) {
            // With no items, every position reports a customer row. getItemCount returns 0 in that
            // case, so no row is ever requested.
            if (items == null || items.isEmpty()) {
                return 1;
            }

            // 列表末尾的底部提示项
            if (position == items.size()) {
                return 2;
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            // A null or empty list yields no rows at all, so the footer never shows on its own.
            if (items == null || items.isEmpty()) {
                return 0;
            }

            // The extra row at index items.size() is the footer.
            if (showBottom) {
                return items.size() + 1;
            }

            return items.size();
        }

        /**
         * Any view type other than 1 builds the footer holder.
         */
        public RelationHolder createHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return createRelationHolder(parent);
            } else {
                return createBottomHolder(parent);
            }
        }

        private RelationHolder createRelationHolder(ViewGroup parent) {
            // The row view is created in code, so its size is set in attachHolder rather than
            // taken from a layout file.
            RelationItemView itemView = new RelationItemView(parent.getContext());
            RelationHolder holder = new RelationHolder(itemView);
            // Listeners are copied into the view once, at holder creation. Holders made before a
            // listener is set keep the earlier value.
            itemView.setOnDeleteListener(itemClickListener);
            itemView.setOnItemClickListener(itemActionListener);

            return holder;
        }

        private RelationHolder createBottomHolder(ViewGroup parent) {
            // Inflated with a null parent, so the layout's root size params are not applied;
            // attachHolder forces full width.
            View itemView = View.inflate(parent.getContext(), R.layout.item_relation_list_bottom, null);
            RelationHolder holder = new RelationHolder(itemView);

            return holder;
        }

        /**
         * Footer rows need no binding; only type 1 positions are bound to a customer.
         */
        public void bindHolder(RelationHolder holder, int position) {
            int viewTyle = getItemViewType(position);
            if (viewTyle == 1) {
                bindRelationHolder(holder, position);
            }
        }

        private void bindRelationHolder(RelationHolder holder, int position) {
            // position is below items.size() here, because the only position at or beyond it is
            // the footer, which has type 2.
            final RelationCustomer customer = items.get(position);
            RelationItemView item = (RelationItemView) holder.itemView;
            item.setCustomer(customer);
            item.handleTouchCancel(null);
        }

        public void attachHolder(RelationHolder holder) {
            // By attach time RecyclerView has given the view layout params, and they are
            // overwritten on every attach. All rows get full width, and only customer rows get the
            // dimen80 height, so the footer keeps its own height.
            holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (holder.itemView instanceof RelationItemView) {
                holder.itemView.getLayoutParams().height = ResourceHelper.getDimensionPixelSizeById(R.dimen.dimen80);
            }
        }

        public void setItemClickListener(RelationItemView.OnDeleteListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            notifyDataSetChanged();
        }

        public void recycleHolder(RelationHolder holder) {
            View v = holder.itemView;
            // Detaches the recycled view from any parent it is still in.
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
    }

    public static interface OnEmptyStateListener {
        void empty(boolean state);
    }

    public static interface OnDeleteListener {
        void onDelete();
    }

    /**
     * Asks its presenter for more rows when scrolling comes to rest near the end of the list.
     */
    static class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        boolean isScrolling = false;
        private ConstraintSet collapsedConstraints = new ConstraintSet();
        private ConstraintSet expandedConstraints = new ConstraintSet();

        /**
         * Number of rows from the end within which a load is triggered.
         */
        private int preloadThreshold = 5;
        private CustomerContrack.RelationCustomerPresenter presenter;

        public LoadMoreScrollListener(CustomerContrack.RelationCustomerPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            isScrolling = true;
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 拖拽时不触发加载，滚动停止后才检查是否到底部
                loadMoreIfNeeded(recyclerView);
            }
        }

        @RequiresApi(19)
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        private void loadMoreIfNeeded(RecyclerView recyclerView) {
            // findLastVisibleItemPosition also counts partly visible rows. The cast relies on the
            // LinearLayoutManager set in initViews.
            int lastCompleteVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            RelationListAdapter adapter = (RelationListAdapter) recyclerView.getAdapter();
            int count = adapter.getItemCount();
            // An empty list never triggers load-more.
            if (count == 0) {
                return;
            }

            // Example with preloadThreshold 5 and 20 rows: last visible position 15 gives 20 >= 20
            // and loads, while position 14 gives 19 and does not. The footer, when shown, is
            // included in count. This listener keeps no in-flight flag, so each stop near the end
            // calls loadMoreRelations again.
            if (lastCompleteVisibleItem + preloadThreshold >= count) {
                // 滚动到底部预加载更多
                presenter.loadMoreRelations();
            }
        }

    }

    /**
     * Asks for confirmation first. "取消" only dismisses, while the neutral "确定" button passes
     * customerInfo and the row's customer to presenter.removeRelation.
     */
    @Override
    public void onDelete(final RelationCustomer customer) {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage("确定解除跟" + customer.customerName + "的关系吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // AlertDialog closes itself after a button click, so only the remove call
                        // is needed here.
                        presenter.removeRelation(customerInfo, customer);
                    }
                }).show();
    }

    /**
     * Set by the host. showEmptyState notifies it whenever the view switches between rows and the
     * empty view.
     */
    public void setEmptyListener(OnEmptyStateListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    @Override
    public void onItemClick(RelationCustomer customer) {
        // Null customers are ignored. Details open with the customer's id as "customer_id".
        // Because the fragment's own startActivityForResult is used, the result comes back to this
        // fragment under REQUEST_CODE_DETAIL.
        if (customer != null) {
            Intent intent = new Intent(getContext(), CustomerDetailsActivity.class);
            intent.putExtra("customer_id", customer.customerId);
            startActivityForResult(intent, CustomerCenterActivity.REQUEST_CODE_DETAIL);
        }

    }

    /**
     * Host callback, triggered from showRelationCustomer.
     */
    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}

/*
 * Shows one customer's relations as a network diagram around a centre item, with a no-data text
 * when there is nothing to draw. The fragment is the view for a relation list presenter. That
 * presenter is handed in through setPresenter, started at once, and reports back through
 * setRelationList, showRelation, refreshRelations and the dialog and error methods. initViews runs
 * from onActivityCreated. It wires the child-click listener, constructs a
 * CustomerRelationPresenter for this fragment and customerInfo, and subscribes to RxBus for
 * EmptyHolder and CustomerInfoHolder events. A reload requested while the fragment is hidden is
 * held in pendingRefresh and run when the fragment is shown again.
 */
package com.dallelix.insurance.modules.customercenter.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.dallelix.insurance.modules.customercenter.presenter.CustomerRelationPresenter;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.widget.RelationDraweeView;
import com.dallelix.insurance.widget.RelationNetworkLayout;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class CustomerRelationNetworkFragment extends BaseFragment implements CustomerContrack.RelationListView, RelationNetworkLayout
        .OnChildClickListener {

    /**
     * Read from the "customer" argument; it is null when no arguments were given.
     */
    private CustomerInfo customerInfo;
    private CustomerContrack.RelationListPresenter presenter;
    private CustomerRelationListFragment.OnEmptyStateListener emptyListener;

    @BindView(R.id.no_data)
    TextView noDataView;

    @BindView(R.id.reationNetworkLayout)
    RelationNetworkLayout relationNetworkLayout;

    /**
     * Set when a reload event arrives while hidden. onHiddenChanged consumes it and onChildClick
     * clears it.
     */
    private boolean pendingRefresh = false;

    private Subscription busSubscription;

    @Override
    public void setPresenter(CustomerContrack.RelationListPresenter presenter) {
        attachPresenter((CustomerContrack.RelationListPresenter) presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_relation_network_layout, container, false);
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

        initViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a show with a pending flag reloads. The flag is cleared on every visibility change,
        // whether hidden or shown.
        if (!hidden) {
            if (pendingRefresh) {
                presenter.loadRelations();
            }
        }
        pendingRefresh = false;
    }

    private void initViews() {
        relationNetworkLayout.setOnChildClickListener(this);
        // The new presenter is not stored here; the presenter field is filled only through
        // setPresenter.
        new CustomerRelationPresenter(this, customerInfo);
        busSubscription = RxBus.getInstance().toObservable().subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onBusEvent((RxBus.BusEvent) o);
            }

            public void onBusEvent(RxBus.BusEvent event) {
                if (event instanceof EmptyHolder || event instanceof CustomerInfoHolder) {
                    if (isHidden()) {
                        // 隐藏时先记下，显示时再刷新
                        pendingRefresh = true;
                    } else {
                        // 收到这两类事件时重新拉取列表数据
                        presenter.loadRelations();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Releasing the subscription with the view stops bus events from reaching the released
        // layout, and a recreated view subscribes again.
        if (busSubscription != null) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
        super.onDestroyView();
    }

    /**
     * Stores the presenter and starts it straight away.
     */
    public void attachPresenter(CustomerContrack.RelationListPresenter presenter) {
        this.presenter = presenter;
        this.presenter.start();
    }

    @Override
    public void showRelationDialog(boolean requestState) {
        showProgress(requestState);
    }

    @Override
    public void showRelationError(String message) {
        showToast(message);
    }

    @Override
    public void setRelationList(List<RelationDraweeView.RelationItem> items) {
        // Items go to the layout as given. The no-data text is then hidden and the host is told
        // the view is not empty.
        relationNetworkLayout.setItems(items);
        showEmptyState(false);
    }

    @Override
    public void showRelation(RelationDraweeView.RelationItem center) {
        relationNetworkLayout.setCenterItem(center);
    }

    @Override
    public void refreshRelations() {
        // Switches to the no-data state and tells the host; nothing is reloaded here.
        showEmptyState(true);
    }

    /**
     * With isEmpty true, noDataView is shown and the network layout hidden; false does the
     * reverse. The host listener receives the same flag.
     */
    private void showEmptyState(boolean isEmpty) {
        noDataView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        relationNetworkLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        if (emptyListener != null) {
            emptyListener.empty(isEmpty);
        }
    }

    @Override
    public void onChildClick(View v, RelationDraweeView.RelationItem item) {
        // Clearing pendingRefresh here drops any reload queued while the fragment was hidden.
        pendingRefresh = false;
        // Only items whose tag is a RelationCustomer open details; any other item does nothing.
        if (item.tag != null && item.tag instanceof RelationCustomer) {
            Intent intent = new Intent(getContext(), CustomerDetailsActivity.class);
            intent.putExtra("customer_id", ((RelationCustomer) item.tag).customerId);
            // The result comes back to this fragment under REQUEST_CODE_DETAIL.
            startActivityForResult(intent, CustomerCenterActivity.REQUEST_CODE_DETAIL);
        }
    }

    /**
     * Uses the list fragment's listener type, so one host callback can serve both fragments.
     */
    public void setEmptyListener(CustomerRelationListFragment.OnEmptyStateListener emptyListener) {
        this.emptyListener = emptyListener;
    }

}

/*
 * Shows the customers that match a CustomerQuery passed in the intent, acting as the list view of
 * a CustomerContrack presenter. onCreate binds views, sets up the RecyclerView and the side letter
 * bar, then constructs CustomerSearchPresenter with this view and the query. The presenter field
 * is set and started only in setPresenter, and results come back through the view methods as the
 * list, result count, letter index and empty state. A CustomerInfoHolder event on RxBus reloads
 * the list while the activity lives, and tapping a row opens details or, in pick mode, the web
 * view route.
 */
package com.dallelix.insurance.modules.customercenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.activity.adapter.CustomerListAdapter;
import com.dallelix.insurance.modules.customercenter.data.CustomerDataSource;
import com.dallelix.insurance.modules.customercenter.event.CustomerInfoHolder;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerQuery;
import com.dallelix.insurance.modules.customercenter.presenter.CustomerSearchPresenter;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.util.WebViewRouter;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class CustomerSearchResultActivity extends ActivityBase implements View.OnClickListener, OnQuickSideBarTouchListener , CustomerContrack.CustomerListView {

    private CustomerDataSource moduleData;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.quickSideBarTipsView)
    QuickSideBarTipsView quickSideBarTipsView;
    @BindView(R.id.quickSideBarView)
    QuickSideBarView quickSideBarView;
    @BindView(R.id.curtomer_none_view)
    View emptyView;

    Context context;
    Activity activity;
    ActionBarPanel.PanelAdapter actionBarPanel;
    /**
     * Maps each side-bar letter to the adapter position to scroll to; setLetterList replaces the
     * whole map.
     */
    private Map<String, Integer> letterPositions = new HashMap<>();
    private CustomerContrack.CustomerListPresenter presenter;
    private List<CustomerInfo> customers = new ArrayList<>();
    private CustomerListAdapter adapter;
    private boolean isPickItem;
    private Subscription busSubscription;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_search_result);
        // Binding must happen before initRecyclerView, which uses the bound views.
        ButterKnife.bind(this);

        initRecyclerView();
        activity = this;
        context = getApplicationContext();
        showActionBar(true);
        setActionBarTitle("搜索结果(0)");
        isPickItem = getIntent().getBooleanExtra("isPickItem", false);
        moduleData = (CustomerDataSource) HQAppManager.getModuleDataControl("customercenter");
        setActionBarPanel();

        initRecyclerView();
        CustomerQuery query = (CustomerQuery) getIntent().getSerializableExtra("query");
        new CustomerSearchPresenter(this, query);
        // Every RxBus event arrives as Object and is cast to RxBus.BusEvent. Only a
        // CustomerInfoHolder triggers a reload, and that goes through the presenter field assigned
        // in setPresenter.
        Observable<?> bus = RxBus.getInstance().toObservable();
        busSubscription = bus.subscribe(new Action1<Object>() {
            @Override public void call(Object busEvent) {
                onBusEvent((RxBus.BusEvent) busEvent);
            }

            public void onBusEvent(RxBus.BusEvent busEvent) {
                if (busEvent instanceof CustomerInfoHolder) {
                    presenter.loadCustomers();
                }
            }
        });
    }

    /**
     * Unsubscribing ends the bus listener, so no reload reaches this activity after it is
     * destroyed.
     */
    @Override protected void onDestroy() {
        if (busSubscription != null) {
            busSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    public void setActionBarPanel() {
        actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable backDraw = getResources().getDrawable(com.dallelix.insurance.R.mipmap.icon_back);
        actionBarPanel.addItem(backDraw, "返回");
        actionBarPanel.setItemVisible(0, true);
        setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.PanelAdapter adapter, View view, int position) {
                if (type == ActionBarPanel.PanelType.LEFT && position == 0) {
                    activity.finish();
                }
            }
        });
    }

    private void initRecyclerView() {
        quickSideBarView.setOnQuickSideBarTouchListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CustomerListAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Rows carry their CustomerInfo as the view tag, and this cast depends on it.
        CustomerInfo info = (CustomerInfo) view.getTag();
        Intent i = new Intent(view.getContext(), CustomerDetailsActivity.class);
        if(!isPickItem){
            i.putExtra("customer_id", info.getId());
            i.putExtra("customer_type", info.getStatus());
            startActivity(i);
        }else {
            // In pick mode the customer goes to the web view route with the NEW_TASK and CLEAR_TOP
            // flags, along with the pick flag.
            WebViewRouter.instance.start(this, "com.dallelix.insurance.webview",
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, null
                    , new Pair<>("data",info)
                    , new Pair<>("isPickItem",isPickItem));
        }
    }

    @Override
    public void setPresenter(CustomerContrack.CustomerListPresenter presenter) {
        this.presenter = presenter;
        this.presenter.start();
    }

    @Override
    public void setCustomerList(List<CustomerInfo> result) {
        // The list is kept by reference and passed to the adapter, which replaces its items.
        this.customers = result;
        if (adapter != null) {
            adapter.replaceItems(this.customers);
        }
    }

    @Override
    public void showDialog(boolean b) {
        showProgressDialog(b);
    }

    @Override
    public void showMessage(String message) {
        showToastMessage(message);
    }

    @Override
    public void showNoCustomer(boolean isNoCustomer) {
        if (isNoCustomer) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            quickSideBarView.setVisibility(View.GONE);
            quickSideBarTipsView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            quickSideBarView.setVisibility(View.VISIBLE);
            quickSideBarTipsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setLetterList(List<String> letterList, Map<String, Integer> letterMap) {
        quickSideBarView.setLetters(letterList);
        letterPositions = letterMap;
    }

    @Override
    public void setResultSize(int size) {
        setActionBarTitle("搜索结果("+size+")");
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        quickSideBarTipsView.setText(letter, position, y);
        if (letterPositions.containsKey(letter)) {
            int movePosition = letterPositions.get(letter);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.findViewByPosition(movePosition);
            recyclerView.scrollToPosition(movePosition);
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        // INVISIBLE rather than GONE keeps the tip's layout space while it is hidden.
        quickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }
}

/*
 * Shows a customer list with an alphabet side bar, plus birthday, active-customer and search rows,
 * and routes taps to other screens or back to the calling activity. The nested classes
 * CustomerCenterView and AddRelationShipViewImpl register themselves on the fragment when
 * constructed and turn presenter calls into fragment setters. The fragment starts whichever
 * presenters are registered in onActivityCreated, and asks them to reload when CustomerInfoHolder
 * or CustomerQueryHolder events arrive on RxBus. While a relationship dialog is open, the root
 * view is shortened and scrolled so the tapped row stays above the dialog, and it is restored on
 * dismiss.
 */
package com.dallelix.insurance.modules.customercenter.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.dallelix.insurance.BasePresenter;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.activity.ActiveDetailListActivity;
import com.dallelix.insurance.modules.customercenter.activity.BirthdayManagerActivity;
import com.dallelix.insurance.modules.customercenter.activity.CustomerCenterActivity;
import com.dallelix.insurance.modules.customercenter.activity.CustomerDetailsActivity;
import com.dallelix.insurance.modules.customercenter.activity.CustomerSearchActivity;
import com.dallelix.insurance.modules.customercenter.activity.ImportContactsActivity;
import com.dallelix.insurance.modules.customercenter.activity.adapter.CustomerListAdapter;
import com.dallelix.insurance.modules.customercenter.activity.views.AddCustomersActivity;
import com.dallelix.insurance.modules.customercenter.event.CustomerInfoHolder;
import com.dallelix.insurance.modules.customercenter.event.CustomerQueryHolder;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerQuery;
import com.dallelix.insurance.util.NavigationBarUtil;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.widget.TabSubView;
import com.dallelix.insurance.widget.dialog.LoadingDialog;
import com.dallelix.insurance.widget.dialog.RelationShipDialog;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.utils.ViewClicks;
import com.minofen.appbasemodule.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Acts as the side-bar touch listener, so dragging over letters scrolls the list, and as a plain
 * click listener whose clicks go through handleClick.
 */
public class CustomerCenterFragment extends BaseFragment implements View.OnClickListener, OnQuickSideBarTouchListener {
    private static final String TAG = "CustomerCenterFragment";

    @BindView(R.id.customer_center_birth) TextView customer_center_birth;
    @BindView(R.id.customer_search_layout) RelativeLayout customer_center_search;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.customer_center_search) TextView customerSearchTextView;
    @BindView(R.id.quickSideBarTipsView) QuickSideBarTipsView quickSideBarTipsView;
    @BindView(R.id.quickSideBarView) QuickSideBarView quickSideBarView;
    /**
     * Shown in place of the list, side bar and tips view when setEmptyState(true) is called.
     */
    @BindView(R.id.curtomer_none_view) View emptyView;
    @BindView(R.id.active_guest_layout) RelativeLayout activeGuestLayout;    //点击跳转至活跃客户明细界面
    @BindView(R.id.active_guest_num) TextView activeGuestNumTextView;    //设置活跃客户总人数
    @BindView(R.id.birthday_manager_group) View birthdayMangerLayout;
    @BindView(R.id.scrollView) NestedScrollView scrollView;

    @BindString(R.string.customer_center) String title;
    @BindString(R.string.customer_import) String importCustomerTitle;
    @BindString(R.string.customer_center_birth_num) String birthNumStr;
    @BindString(R.string.customer_center_active_gutest_num) String activeGuestNumStr;

    /**
     * Last value passed to setActiveGuestCount; openActiveDetailList sends it on as the
     * "active_guest_num" extra.
     */
    private int activeGuestCount;
    CustomerListAdapter customerAdapter;

    /**
     * Maps a side-bar letter to an adapter position and is replaced as a whole by setLetters;
     * onLetterChanged ignores letters that are not keys here.
     */
    private Map<String, Integer> letterPositions = new HashMap<>();
    /**
     * Assigned only by the CustomerCenterView constructor and null until then, so each use here
     * checks it first.
     */
    private CustomerContrack.ActiveGuestView customerView;
    /**
     * Assigned only by the AddRelationShipViewImpl constructor; when non-null it takes precedence
     * over pick mode for row clicks and makes search start for a result.
     */
    private AddRelationShipViewImpl addRelationShipView;
    /**
     * List last passed to setCustomers; its size is the count put into the title by
     * clearActionBarPanel.
     */
    private List<CustomerInfo> customers = new ArrayList<>();
    boolean pickMode = false;    //是否是选择器模式
    /**
     * LoadingDialog created on the first showRelationDialog(true) and reused afterwards.
     */
    private LoadingDialog relationShipDialog;
    /**
     * Combined with the requested value in setBirthdayVisible; while false the birthday row stays
     * gone whatever is requested.
     */
    private boolean birthdayEnabled = true;
    /**
     * Same gate as birthdayEnabled, for the active-customer row in setActiveGuestVisible.
     */
    private boolean activeGuestEnabled = true;
    /**
     * When true, the back button and showCustomer also put result code 3000 (and a "flag" extra)
     * on the host activity.
     */
    private boolean needsResult = false;
    /**
     * Last customer row tapped; shiftRootView measures its on-screen bottom to decide how far to
     * move the layout.
     */
    private View selectedView;
    /**
     * Updated by the system UI visibility listener; passed negated as the full-screen flag when a
     * relationship dialog is built.
     */
    private boolean navigationVisible = false;
    /**
     * RxBus subscription made in bindPresenterEvents and dropped in onDestroyView.
     */
    private Subscription busSubscription;

    /**
     * The layout id is stored here so that BaseFragment's onCreateView inflates
     * activity_customer_center.
     */
    public CustomerCenterFragment() {
        setLayoutResId(R.layout.activity_customer_center);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding runs after super has inflated the view, filling the annotated views and format
        // strings through CustomerCenterFragment_ViewBinding.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before the views go away stops bus events from reaching presenters that
        // would then update destroyed views.
        if (busSubscription != null) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ZALog.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // pickMode has to be known before initViews and clearActionBarPanel, which use it to
        // decide routing and whether the import and add buttons show.
        pickMode = isPickMode();

        // initViews subscribes to the bus before the presenters start, so events they trigger are
        // not missed.
        initViews();

        // Presenters are started only for view objects that were constructed and registered on
        // this fragment beforehand.
        if (customerView != null && customerView instanceof CustomerCenterView) {
            ((CustomerCenterView) customerView).presenter.start();
        }

        if (addRelationShipView != null && addRelationShipView instanceof AddRelationShipViewImpl) {
            addRelationShipView.presenter.start();
        }


        clearActionBarPanel();

        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Only an exact match with SYSTEM_UI_FLAG_HIDE_NAVIGATION counts as hidden; any
                // other value, for example 0 or that flag combined with others, marks the
                // navigation bar visible.
                if (visibility == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                    navigationVisible = false;
                } else {
                    navigationVisible = true;
                }
            }
        });
    }

    private boolean isPickMode() {
        String action = getActivity().getIntent().getAction();
        // Picker mode holds only when the launching intent's action equals the picker action
        // string; a null or empty action gives false.
        return !StringUtils.isEmpty(action) && action.equals("com.dallelix.insurance.customer.picker");
    }

    private void initViews() {
        quickSideBarView.setOnQuickSideBarTouchListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        customerAdapter = new CustomerListAdapter(this);
        recyclerView.setAdapter(customerAdapter);

        // Taps on the search, birthday and active-customer rows are throttled and then dispatched
        // by view id in handleClick.
        ViewClicks.throttledClicks(customerSearchTextView, birthdayMangerLayout, activeGuestLayout).subscribe(new Action1<View>() {
            @Override
            public void call(View view) {
                onViewClick(view);
            }

            public void onViewClick(View view) {
                handleClick(view);
            }
        });

        bindPresenterEvents();
    }

    private void refreshCustomers() {
        // The adapter's contents are fully replaced with the current customers list, not merged.
        customerAdapter.clearItems();
        customerAdapter.addItems(customers);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the host activity, but false is returned for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    private void setActiveGuestCount(int num) {
        this.activeGuestCount = num;
        // activeGuestNumStr is a format string, so a count of 5 fills its placeholder with 5.
        activeGuestNumTextView.setText(String.format(activeGuestNumStr, num));
    }

    public void openCustomerSearch() {
        Intent intent = new Intent(getContext(), CustomerSearchActivity.class);
        // "isPickItem" passes pick mode on to the search screen, and "isQuery" is added only when
        // the relationship view is registered.
        intent.putExtra("isPickItem", pickMode);
        if (addRelationShipView != null) {
            intent.putExtra("isQuery", true);
        }
        // A result is requested with REQUEST_CODE_PICK only when a chosen customer may come back;
        // otherwise search is opened plainly.
        if (pickMode || addRelationShipView != null) {
            startActivityForResult(intent, CustomerCenterActivity.REQUEST_CODE_PICK);
        } else {
            startActivity(intent);
        }
    }

    public void openBirthdayManager() {
        Intent intent = new Intent(getContext(), BirthdayManagerActivity.class);
        startActivity(intent);
    }

    public void openActiveDetailList() {
        Intent intent = new Intent(getContext(), ActiveDetailListActivity.class);
        intent.putExtra("active_guest_num", activeGuestCount);
        startActivityForResult(intent, CustomerCenterActivity.REQUEST_CODE_ACTIVE);
    }

    private void onCustomerItemClick(View v) {
        // Each row carries its CustomerInfo as its tag. selectedView is recorded before dispatch
        // so a dialog opened by the presenter can be placed around this row.
        CustomerInfo info = (CustomerInfo) v.getTag();
        selectedView = v;

        // Routing order: relationship presenter first, then return-to-caller in pick mode,
        // otherwise the details screen.
        if (addRelationShipView != null) {
            addRelationShipView.presenter.onCustomerClick(info);
        } else if (pickMode) {
            returnPickedCustomer(info);
        } else {
            openCustomerDetails(info);
        }
    }

    /**
     * A positive offset shifts the layout up; onDismiss passes 0, which restores it.
     */
    private void adjustScrollForPanel(int offset, boolean immersive) {
        if (offset > 0) {
            shiftRootView(offset, immersive);
        } else {
            restoreRootView();
        }
    }

    // 弹窗显示时上移根布局，使选中项不被遮挡
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void shiftRootView(int offset, boolean immersive) {
        // The navigation bar height is subtracted from the usable height only when the dialog is
        // not full screen.
        int navHeight = NavigationBarUtil.getVisibleNavigationBarHeight(getActivity());
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point(), appSize = new Point();
        display.getSize(size);
        display.getRealSize(appSize);

        View root = scrollView.getRootView();
        int visibleHeight = root.getHeight() - (immersive ? navHeight : 0);
        Rect rect = new Rect();
        // With no tapped row the rect stays all zeros, so a shift happens only if the offset alone
        // reaches the visible height.
        if (selectedView != null) {
            selectedView.getGlobalVisibleRect(rect);
        }

        // The dialog already clears the row, so the tag is set to 0 to record that there is
        // nothing to undo.
        if (rect.bottom + offset < visibleHeight) {
            root.setTag(0);
            return;
        }

        // Example: root height 1920 with no nav-bar subtraction, row bottom 1700 and dialog height
        // 600 give 2300 − 1920 = 380, so the root becomes 1540 tall and scrolls up by 380.
        int value = (rect.bottom + offset) - visibleHeight;
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.height = root.getHeight() - value;
        root.setLayoutParams(params);
        root.scrollBy(0, value);

        // Storing the shift on the root view lets restoreRootView scroll back by exactly this
        // amount.
        root.setTag(value);
    }

    // 恢复根布局高度及滚动位置
    private void restoreRootView() {
        View root = scrollView.getRootView();

        int value = 0;
        // Before any shift the tag is null, so the value stays 0 and no scroll is made.
        if (root.getTag() != null) {
            value = (Integer) root.getTag();
        }

        ViewGroup.LayoutParams params = root.getLayoutParams();
        // −1 is MATCH_PARENT, giving the root back its full height.
        params.height = -1;
        root.setLayoutParams(params);
        if (value != 0) {
            root.scrollBy(0, -value);
        }
    }

    private void handleClick(View v) {
        Log.i(TAG, "performClick\t" + v);
        int id = v.getId();
        // Ids not listed below are ignored.
        switch (id) {
            case R.id.customer_center_search: {
                openCustomerSearch();
                break;
            }

            case R.id.birthday_manager_group: {
                openBirthdayManager();
                break;
            }

            case R.id.active_guest_layout: {
                openActiveDetailList();
                break;
            }
            // Customer rows from the list, whose tag holds the CustomerInfo.
            case R.id.customer_layout_item: {
                onCustomerItemClick(v);
                break;
            }
        }
    }

    @Override
    public void clearActionBarPanel() {
        // Runs only when CustomerCenterView is registered; the title shows the customer count (0
        // for a null list), and the import and add buttons are hidden in pick mode.
        if (customerView != null) {
            setActionBarVisible(true);
            customerView.setPageIndex(customers == null ? 0 : customers.size());
            customerView.setRefreshing(!pickMode);
        }
    }

    private void returnPickedCustomer(CustomerInfo info) {
        // A row without CustomerInfo returns nothing and leaves the activity open.
        if (info == null) {
            return;
        }

        Intent data = new Intent();
        data.putExtra("data", info);
        // The caller gets RESULT_OK with the customer under "data", and this screen closes.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private void openCustomerDetails(CustomerInfo info) {
        if (info == null) {
            return;
        }

        Intent intent = new Intent(getContext(), CustomerDetailsActivity.class);
        // The details screen gets the id, the status as "customer_type", and the whole
        // CustomerInfo; its result comes back under REQUEST_CODE_DETAIL.
        intent.putExtra("customer_id", info.getId());
        intent.putExtra("customer_type", info.getStatus());
        intent.putExtra("customer_info", info);
        startActivityForResult(intent, CustomerCenterActivity.REQUEST_CODE_DETAIL);
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        quickSideBarTipsView.setText(letter, position, y);

        // Only letters present in letterPositions move the list; other letters only update the
        // tips bubble.
        if (letterPositions.containsKey(letter)) {
            int pos = letterPositions.get(letter);

            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            View top = lm.findViewByPosition(pos);
            Rect rect1 = new Rect();
            Rect rect2 = new Rect();
            // The scroll view's and the row's on-screen rects are compared to see whether the row
            // is fully in view.
            scrollView.getGlobalVisibleRect(rect1);
            top.getGlobalVisibleRect(rect2);

            // The row is off screen if its bottom is below the scroll view's bottom, or if its top
            // (bottom minus height) is above the scroll view's top; it is then scrolled to its
            // top, offset by the RecyclerView's top within the scroll content.
            if (rect1.bottom < rect2.bottom
                    || rect2.bottom - top.getHeight() < rect1.top) {
                scrollView.scrollTo(0, top.getTop() + recyclerView.getTop());
            }
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        // The tips bubble shows only while a finger is on the side bar.
        int visibility = touching ? View.VISIBLE : View.INVISIBLE;
        quickSideBarTipsView.setVisibility(visibility);
    }

    public void setBirthdayCount(int num) {
        // The null check skips the update when the views are not bound.
        if (customer_center_birth != null) {
            customer_center_birth.setText(String.format(birthNumStr, num));
        }
    }

    public void setCustomers(List<CustomerInfo> customers) {
        this.customers = customers;
        refreshCustomers();
    }

    public void setEmptyState(boolean b) {
        // true shows the empty view and hides the list, side bar and tips; false does the reverse.
        if (b) {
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

    public void setBirthdayVisible(boolean b) {
        // The row shows only if both the request and birthdayEnabled are true.
        if (b && birthdayEnabled) {
            birthdayMangerLayout.setVisibility(View.VISIBLE);
        } else {
            birthdayMangerLayout.setVisibility(View.GONE);
        }
    }

    public void setSearchVisible(boolean b) {
        if (b) {
            customer_center_search.setVisibility(View.VISIBLE);
        } else {
            customer_center_search.setVisibility(View.GONE);
        }
    }

    public void setActiveGuestVisible(boolean b) {
        // The row shows only if both the request and activeGuestEnabled are true.
        if (b && activeGuestEnabled) {
            activeGuestLayout.setVisibility(View.VISIBLE);
        } else {
            activeGuestLayout.setVisibility(View.GONE);
        }
    }

    public void showRelationDialog(boolean show) {
        if (show) {
            if (relationShipDialog == null) {
                relationShipDialog = new LoadingDialog(getContext());
            }

            relationShipDialog.show();
        } else {
            if (relationShipDialog != null) {
                relationShipDialog.dismiss();
            }
        }
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void setLetters(List<String> l, Map<String, Integer> p) {
        quickSideBarView.setLetters(l);
        // Letters and their positions are replaced together, so the side bar and the scroll lookup
        // stay in step.
        letterPositions = p;
    }

    public void setImportTitle() {
        setActionBarTitle2(importCustomerTitle);
    }

    public void setTitleWithCount(int n) {
        // title is a format string filled with n; for example, 12 customers put 12 into the title.
        if (title != null) {
            setActionBarTitle2(String.format(title, n));
        }
    }

    public void openImportContacts() {
        // Import and add share REQUEST_CODE_ADD, so the caller cannot tell the two results apart
        // by request code.
        startActivityForResult(new Intent(getContext(), ImportContactsActivity.class), CustomerCenterActivity.REQUEST_CODE_ADD);
    }

    public void openAddCustomer() {
        startActivityForResult(new Intent(getContext(), AddCustomersActivity.class), CustomerCenterActivity.REQUEST_CODE_ADD);
    }

    private void bindPresenterEvents() {
        // Only RxBus.BusEvent items from the shared bus reach onBusEvent.
        busSubscription = RxBus.getInstance().toObservable().ofType(RxBus.BusEvent.class).subscribe(new Action1<RxBus.BusEvent>() {
            @Override
            public void call(RxBus.BusEvent busEvent) {
                onBusEvent(busEvent);
            }

            public void onBusEvent(RxBus.BusEvent e) {
                // A CustomerInfoHolder reloads both lists: the main view refreshes, and the
                // relationship view re-queries with a null query.
                if (e instanceof CustomerInfoHolder) {
                    if (customerView != null) {
                        customerView.loadGuests();
                    }

                    if (addRelationShipView != null) {
                        addRelationShipView.queryCustomers(null);
                    }
                }

                // A CustomerQueryHolder passes its query to the relationship view only; the main
                // list is left unchanged.
                if (e instanceof CustomerQueryHolder) {
                    if (addRelationShipView != null) {
                        addRelationShipView.queryCustomers(((CustomerQueryHolder) e).customerQuery);
                    }
                }
            }
        });
    }

    public void setBirthdayEnabled(boolean enabled) {
        // Only the enabled state changes here, not visibility and not the birthdayEnabled field.
        birthdayMangerLayout.setEnabled(enabled);
    }

    private void setActiveGuestEnabled(boolean enabled) {
        activeGuestLayout.setEnabled(enabled);
    }

    public void onTaskAction(String sourceKey, Bundle data) {
        // sourceKey must not be null; keys other than the two compared here do nothing.
        if (sourceKey.equals("task.ibaotianxia.woyaozhaodaoni")) {
            openAddCustomer();
        } else if (sourceKey.equals("task.ibaotianxia.woyaokandaoni")) {
            openImportContacts();
        }
    }

    /**
     * Implements the relationship presenter's view contract on top of the fragment, and also
     * listens to RelationShipDialog for selection, show and dismiss so the layout can be moved
     * around the dialog.
     */
    public static class AddRelationShipViewImpl implements CustomerContrack.AddRelationShipView, RelationShipDialog.OnRelationSelectedListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
        private CustomerCenterFragment fragment;
        private CustomerContrack.AddRelationShipPresenter presenter;
        /**
         * Callback given to showDictionaryPicker; onRelationSelected passes the chosen item to it.
         */
        private TabSubView.OnItemSelectedListener callback;
        /**
         * Dialog recorded when a relation is picked, so showAddLoading can close it.
         */
        private RelationShipDialog relationShipDialog;

        @Override
        public void setPresenter(CustomerContrack.AddRelationShipPresenter presenter) {
            bindPresenter((CustomerContrack.AddRelationShipPresenter) presenter);
        }

        /**
         * Registering on the fragment makes this instance the target for row clicks and bus
         * events; a later instance replaces an earlier one.
         */
        public AddRelationShipViewImpl(CustomerCenterFragment fragment) {
            this.fragment = fragment;

            if (fragment != null) {
                fragment.addRelationShipView = this;
            }
        }

        public void bindPresenter(CustomerContrack.AddRelationShipPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void showDictionaryPicker(String title, List<HQDataDicItem> dataDicItems, HQDataDicItem item, TabSubView.OnItemSelectedListener callback) {
            this.callback = callback;

            // The dialog is full screen when the navigation bar is hidden, and this object gets
            // its show and dismiss callbacks.
            RelationShipDialog.createBuilder(fragment.getContext())
                    .setTitle(title)
                    .setItems(dataDicItems)
                    .setSelectedItem(item)
                    .setListener(this)
                    .setFullScreen(!fragment.navigationVisible)
                    .setOnShowListener(this)
                    .setOnDismissListener(this)
                    .show();
        }

        @Override
        public void showAddLoading() {
            // Nothing is dismissed until a relation has been selected at least once.
            if (relationShipDialog != null) {
                relationShipDialog.dismiss();
            }
        }

        @Override
        public void hideAddDialog() {
            // Each override from here on forwards to a single fragment setter; for example,
            // hideAddDialog hides the birthday row and clearAddForm hides the active-customer row.
            fragment.setBirthdayVisible(false);
        }

        @Override
        public void clearAddForm() {
            fragment.setActiveGuestVisible(false);
        }

        @Override
        public void setAddCustomerList(List<CustomerInfo> info) {
            fragment.setCustomers(info);
        }

        @Override
        public void showAddDialog(boolean show) {
            fragment.setEmptyState(show);
        }

        @Override
        public void setAddRefreshing(boolean ref) {
            fragment.setSearchVisible(ref);
        }

        @Override
        public void setAddEnabled(boolean enabled) {
            fragment.showRelationDialog(enabled);
        }

        @Override
        public void showAddError(String err) {
            fragment.showMessage(err);
        }

        @Override
        public void setAddLetterList(List<String> letters, Map<String, Integer> positions) {
            fragment.setLetters(letters, positions);
        }

        @Override
        public void showAddMessage(String msg) {
            fragment.setActionBarTitle2(msg);
        }

        public void queryCustomers(CustomerQuery q) {
            // The presenter must be bound first; a null query asks for the list again without
            // filtering.
            presenter.queryCustomerList(q);
        }

        @Override
        public void submitAdd() {
            // Left panel: one back item. Right panel: one add item, made visible.
            ActionBarPanel.PanelAdapter leftAdapter = new ActionBarPanel.PanelAdapter(fragment.getContext(), ActionBarPanel.PanelType.LEFT);
            leftAdapter.addItem(fragment.getResources().getDrawable(R.mipmap.icon_back), "返回");

            ActionBarPanel.PanelAdapter rightAdapter = new ActionBarPanel.PanelAdapter(fragment.getContext(), ActionBarPanel.PanelType.RIGHT);
            rightAdapter.addItem(fragment.getResources().getDrawable(R.mipmap.icon_user_add), null);
            rightAdapter.setItemVisible(0, true);

            fragment.setActionBarPanel2(leftAdapter, rightAdapter, new ActionBarPanel.PanelAdapter.ItemClickListener() {
                @Override
                public void onItemClick(ActionBarPanel.PanelType panel, ActionBarPanel.PanelAdapter adapter, View view, final int position) {
                    if (panel == ActionBarPanel.PanelType.LEFT) {
                        if (position == 0) {
                            // Result 3000 is set only when needsResult is true; the activity
                            // finishes in every case.
                            if (fragment.needsResult) {
                                fragment.getActivity().setResult(3000);
                            }

                            fragment.getActivity().finish();
                        }
                    } else {
                        // Any right-panel tap opens the add-customer screen.
                        fragment.openAddCustomer();
                    }
                }
            });
        }

        @Override
        public void showCustomer(CustomerInfo info) {
            Activity activity = fragment.getActivity();
            Intent intent = new Intent();

            // Result code 3000 is set in every case; the "flag" extra is added only when
            // needsResult is true.
            if (fragment.needsResult) {
                intent.putExtra("flag", 3000);
            }

            activity.setResult(3000, intent);
            activity.finish();
        }

        @Override
        public void onRelationSelected(RelationShipDialog dialog, HQDataDicItem item) {
            // The dialog is kept so that showAddLoading can dismiss it later.
            this.relationShipDialog = dialog;
            if (callback != null) {
                callback.onItemSelected(item);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            RelationShipDialog rsd = ((RelationShipDialog) dialog);

            // An offset of 0 makes adjustScrollForPanel restore the root view.
            int extraHeight = 0;
            boolean immersive = !rsd.isFullScreen();
            fragment.adjustScrollForPanel(extraHeight, immersive);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // Only a RelationShipDialog moves the layout, by the height of its content view.
            if (dialog instanceof RelationShipDialog) {
                RelationShipDialog rsd = ((RelationShipDialog) dialog);

                int extraHeight = rsd.getContentView().getHeight();
                boolean immersive = !rsd.isFullScreen();
                fragment.adjustScrollForPanel(extraHeight, immersive);
            }
        }
    }

    /**
     * Implements the active-guest presenter's view contract on top of the fragment, forwarding
     * each call to one fragment method and building the action-bar panel.
     */
    public static class CustomerCenterView implements CustomerContrack.ActiveGuestView {
        private CustomerContrack.ActiveGuestPresenter presenter;
        private CustomerCenterFragment fragment;

        /**
         * Registering makes this instance the one used by clearActionBarPanel and by bus reloads.
         */
        public CustomerCenterView(CustomerCenterFragment fragment) {
            this.fragment = fragment;

            if (fragment != null) {
                fragment.customerView = this;
            }
        }

        @Override
        public void setPresenter(CustomerContrack.ActiveGuestPresenter presenter) {
            bindPresenter((CustomerContrack.ActiveGuestPresenter) presenter);
        }

        public void bindPresenter(CustomerContrack.ActiveGuestPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void setGuestCount(int count) {
            // Each override forwards to a single fragment method; for example, setFooterVisible
            // changes only the birthday row's enabled state, and setEmptyState toggles the
            // active-customer row.
            fragment.setActiveGuestCount(count);
        }

        @Override
        public void setFooterVisible(boolean b) {
            fragment.setBirthdayEnabled(b);
        }

        @Override
        public void setSelectedGuest(int birthCount) {
            fragment.setBirthdayCount(birthCount);
        }

        @Override
        public void setGuestCustomers(List<CustomerInfo> customers) {
            fragment.setCustomers(customers);
        }

        @Override
        public void showGuestDialog(boolean b) {
            fragment.setEmptyState(b);
        }

        @Override
        public void showGuestLoading(boolean b) {
            fragment.setBirthdayVisible(b);
        }

        @Override
        public void setEditable(boolean b) {
            fragment.setSearchVisible(b);
        }

        @Override
        public void setMoreVisible(boolean b) {
            fragment.showRelationDialog(b);
        }

        @Override
        public void showGuestError(String e) {
            fragment.showMessage(e);
        }

        @Override
        public void setGuestLetters(List<String> list, Map<String, Integer> letters) {
            fragment.setLetters(list, letters);
        }

        @Override
        public void clearGuests() {
            fragment.setImportTitle();
        }

        @Override
        public void setPageIndex(int i) {
            fragment.setTitleWithCount(i);
        }

        @Override
        public void setEmptyState(boolean b) {
            fragment.setActiveGuestVisible(b);
        }

        @Override
        public void setRefreshing(boolean b) {
            // The back item is on the left. On the right, import is at position 0 and add at
            // position 1; both are shown only when b is true, which clearActionBarPanel passes as
            // !pickMode.
            ActionBarPanel.PanelAdapter leftAdapter = new ActionBarPanel.PanelAdapter(fragment.getContext(), ActionBarPanel.PanelType.LEFT);
            leftAdapter.addItem(fragment.getResources().getDrawable(R.mipmap.icon_back), "返回");

            ActionBarPanel.PanelAdapter rightAdapter = new ActionBarPanel.PanelAdapter(fragment.getContext(), ActionBarPanel.PanelType.RIGHT);
            Resources r = fragment.getResources();
            Drawable importDrawable = r.getDrawable(R.mipmap.icon_user_import);
            Drawable addDrawable = r.getDrawable(R.mipmap.icon_user_add);

            rightAdapter.addItem(importDrawable, null);
            rightAdapter.addItem(addDrawable, null);
            rightAdapter.setItemVisible(0, b);
            rightAdapter.setItemVisible(1, b);

            fragment.setActionBarPanel2(leftAdapter, rightAdapter, new ActionBarPanel.PanelAdapter.ItemClickListener() {
                @Override
                public void onItemClick(ActionBarPanel.PanelType panel, ActionBarPanel.PanelAdapter adapter, View view, final int position) {
                    if (panel == ActionBarPanel.PanelType.LEFT) {
                        if (position == 0) {
                            if (fragment.needsResult) {
                                fragment.getActivity().setResult(3000);
                            }

                            fragment.getActivity().finish();
                        }
                    } else {
                        // The right-panel position (0 for import, 1 for add) is passed to the
                        // presenter, which picks the action.
                        presenter.onGuestSelected(position);
                    }
                }
            });
        }

        @Override
        public void refreshGuests() {
            // refreshGuests opens contact import and resetGuests opens add customer, both for a
            // REQUEST_CODE_ADD result.
            fragment.openImportContacts();
        }

        @Override
        public void resetGuests() {
            fragment.openAddCustomer();
        }

        @Override
        public void loadGuests() {
            // Called from onBusEvent when a CustomerInfoHolder arrives.
            presenter.onRefresh();
        }

        @Override
        public void setGuestEnabled(boolean enabled) {
            fragment.setActiveGuestEnabled(enabled);
        }
    }
}

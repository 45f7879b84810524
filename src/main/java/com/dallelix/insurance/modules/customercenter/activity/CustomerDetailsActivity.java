/*
 * Shows one customer's details screen. onCreate reads an id, a status and a serialized
 * CustomerInfo from the intent, then asks the customercenter data source to load the customer. The
 * tabs, header, name and mobile views are built in initViews, and only once that load returns code
 * 0 with a non-null customer. A bus subscription swaps in updated customers that have the same id
 * and redraws through showCustomerInfo. It also sets customerChanged, so the back item returns a
 * refresh result. Clicks become dial, SMS, edit, relation and web intents, and the delete item
 * confirms, deletes and posts to the bus.
 */
package com.dallelix.insurance.modules.customercenter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.activity.adapter.CustomerPagerAdapter;
import com.dallelix.insurance.modules.customercenter.activity.views.AddCustomersActivity;
import com.dallelix.insurance.modules.customercenter.data.CustomerDataSource;
import com.dallelix.insurance.modules.customercenter.event.CustomerInfoHolder;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerDTO;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.customercenter.presenter.ActiveGuestListPresenterImpl;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.util.CustomerInfoMapper;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.util.WebViewRouter;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.ViewClicks;
import com.minofen.appbasemodule.utils.ZALog;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class CustomerDetailsActivity extends ActivityBase implements View.OnClickListener, CustomerContrack.CustomerInfoView {

    private TabLayout tabLayout;
    /**
     * Request code that showDetail passes to startActivityForResult when it opens
     * AddCustomersActivity.
     */
    public static final int EDIT_CUSTOMER = 23456;

    @BindView(R.id.icon_user_next)
    View showDetailView;
    @BindView(R.id.callPhone)
    View callPhoneView;
    @BindView(R.id.sendSMS)
    View sendSMSView;
    @BindView(R.id.show_contact)
    View showContactView;
    @BindView(R.id.add_contact)
    View addContactView;

    /**
     * First taken from the intent extra, then replaced by the loaded customer and later by
     * matching bus events; every click handler and showCustomerInfo read this field.
     */
    CustomerInfo customerInfo;

    @BindView(R.id.customer_detail_header)
    SimpleDraweeView customerHeaderImageView;

    /**
     * nameView and mobileView are not ButterKnife-bound; initViews assigns them, so they stay null
     * until the load succeeds.
     */
    TextView nameView;

    TextView mobileView;
    private CustomerPagerAdapter tabAdapter;
    private CustomerContrack.ActiveGuestListPresenter presenter;
    Activity hostActivity;
    /**
     * Both panels are built in setActionBarPanel; rightPanel holds a single delete item at index
     * 0.
     */
    ActionBarPanel.PanelAdapter leftPanel, rightPanel;
    /**
     * Starts from the CUSTOMER_TYPE extra (default 0), then is overwritten with getStatus() of the
     * loaded or updated customer; a value of 0 shows the delete item.
     */
    int customerType;
    /**
     * Set only by a bus event that matches the current customer id; when it is true, the back item
     * returns RESULT_CODE_REFRESH.
     */
    private boolean customerChanged = false;
    private Subscription busSubscription;
    /**
     * Intent extra keys; onCreate reads the id, type and info keys.
     */
    public static final String CUSTOMER_INFO = "customer_info";
    public static final String CUSTOMER_TYPE = "customer_type";
    public static final String CUSTOMER_ID = "customer_id";
    public static final String ACTIVE_GUEST_NUM = "active_guest_num";

    String customerId;

    /**
     * Field initializer, so the lookup runs when the activity object is constructed, before
     * onCreate; the load, delete and proposal calls all go through it.
     */
    CustomerDataSource dataControl = (CustomerDataSource) HQAppManager.getModuleDataControl("customercenter");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details);
        hostActivity = this;

        showActionBar(true);
        setActionBarTitle("客户详情");
        // Runs before the extras are read, so customerType is still 0 here and the delete item
        // starts visible. showCustomerInfo sets it again once the customer is loaded.
        setActionBarPanel();

        ButterKnife.bind(this);

        customerId = getIntent().getStringExtra(CUSTOMER_ID);
        customerType = getIntent().getIntExtra(CUSTOMER_TYPE, 0);
        // This copy only serves until the load callback overwrites it, because no view is built
        // before then.
        customerInfo = (CustomerInfo) getIntent().getSerializableExtra(CUSTOMER_INFO);

        presenter = new ActiveGuestListPresenterImpl(this);

        // The dialog is dismissed at the top of the callback, whatever code comes back.
        showProgressDialog(true);
        dataControl.loadCustomerInfo(customerId, new ModuleResultCallback() {
            @Override
            public void onResult(int code, String message, Object data, Object extraData) {
                showProgressDialog(false);
                // A code of 0 with null data closes the screen silently; a non-zero code shows the
                // message first, then closes.
                if (code == 0) {
                    customerInfo = (CustomerInfo) data;
                    if (customerInfo == null) {
                        finish();
                        return;
                    }
                    customerType = customerInfo.getStatus();
                    initViews();
                } else {
                    showToastMessage(message);
                    finish();
                }
            }

            // Passes the activity's destroyed state to the data source.
            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });

        // Events that arrive before the load finishes can update customerInfo, but they don't
        // redraw, because tabAdapter is still null then.
        subscribeEvents();
    }

    private void subscribeEvents() {
        // The subscription is kept so onDestroy can end it; every posted object is cast to
        // RxBus.BusEvent, so anything else posted on the bus throws ClassCastException here.
        busSubscription = RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object e) {
                onCustomerEvent((RxBus.BusEvent) e);
            }

            private void onCustomerEvent(RxBus.BusEvent e) {
                if (e instanceof CustomerInfoHolder) {
                    CustomerInfo contract = ( (CustomerInfoHolder) e).customerInfo;
                    // An event is applied only when it carries a customer and the current customer
                    // has a non-empty id equal to it; events for other customers are ignored.
                    if (contract != null && customerInfo != null &&
                            !TextUtils.isEmpty(customerInfo.id) && customerInfo.id.equals(contract.id)) {
                        customerChanged = true;
                        customerInfo = contract;
                        customerType = customerInfo.getStatus();
                        // Requires initViews to have run, since nameView, mobileView
                        // and tabAdapter are assigned there.
                        if (tabAdapter != null) {
                            showCustomerInfo();
                        }
                    }
                }
            }
        });
    }

    /**
     * Called once, from the successful load callback. It builds the pager and first tab, wires the
     * proposal button, finds the name and mobile views, draws the customer and routes the five
     * action views to handleClick.
     */
    private void initViews() {
        tabLayout = findViewById(R.id.tablayout);
        final ViewPager viewPager = findViewById(R.id.viewpager);

        // The adapter gets the current customer and the presenter; showCustomerInfo later pushes
        // updated customers into it.
        tabAdapter = new CustomerPagerAdapter(customerInfo, getSupportFragmentManager(), presenter);

        viewPager.setAdapter(tabAdapter);
        // Mirrors swipes onto the tab strip, which relies on tab positions matching page
        // positions.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                tabLayout.getTabAt(position).select();
            }
        });
        // The info tab goes in at index 0; setActiveGuestCount adds index 1 when the presenter
        // reports a count.
        tabLayout.addTab(tabLayout.newTab().setCustomView(new TabItemView(this)).setText(R.string.customer_info), 0);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        int buttonCreateProposalId = R.id.create_proposal;
        View createProposal = findViewById(buttonCreateProposalId);
        // This button is wired to the activity's own onClick, which forwards to handleClick, not
        // to the throttled stream below.
        createProposal.setOnClickListener(this);

        nameView = findViewById(R.id.customer_detail_name);
        mobileView = findViewById(R.id.customer_detail_mobile);

        // Must come after nameView, mobileView and tabAdapter are assigned above, since
        // showCustomerInfo writes to all three.
        showCustomerInfo();

        // The stream emits the clicked view, which is cast back and dispatched by its id in
        // handleClick.
        ViewClicks.throttledClicks(showContactView, addContactView, callPhoneView, sendSMSView, showDetailView)
                .subscribe(new Action1<Object>() {
            @Override
            public void call(Object e) {
                handleClick((View) e);
            }
        });
    }

    /**
     * Sends the whole current customer under the "MyData" key for editing.
     */
    public void showDetail() {
        Intent intent = new Intent(this, AddCustomersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("MyData", customerInfo);
        intent.putExtras(bundle);
        startActivityForResult(intent, EDIT_CUSTOMER);
    }

    public void callPhone() {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent phone = new Intent(Intent.ACTION_DIAL);
        phone.setData(Uri.parse("tel:" + customerInfo.getMobile()));
        startActivity(phone);
    }

    public void sendSms() {
        // The smsto: URI addresses the customer's mobile, and the message body starts empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + customerInfo.getMobile()));
        intent.putExtra("sms_body", "");
        startActivity(intent);
    }

    /**
     * Both relation screens receive the current customer under the "customer" extra, with request
     * codes 20001 and 2000.
     */
    public void showContact() {
        Intent intent = new Intent(this, CustomerRelationActivity.class);
        intent.putExtra("customer", customerInfo);

        startActivityForResult(intent, 20001);
    }

    public void addContact() {
        Intent intent = new Intent(this, AddRelationShipActivity.class);
        intent.putExtra("customer", customerInfo);
        startActivityForResult(intent, 2000);
    }

    /**
     * Custom tab view that inflates tab_layout and recolors its title when the tab's selected
     * state changes.
     */
    class TabItemView extends LinearLayout {

        private TextView titleView;

        public TabItemView(Context context) {
            super(context);
            initView();
        }

        public void initView() {
            CustomerDetailsActivity.this.getLayoutInflater().inflate(R.layout.tab_layout, this);
            // TabLayout writes the tab text into a custom view's android.R.id.text1 child, so
            // tab_layout must provide that id.
            titleView = findViewById(android.R.id.text1);
            setAccessibilityDelegate(new View.AccessibilityDelegate());
        }

        @Override
        public void setSelected(boolean selected) {
            if ( selected ) {
                // The color must be set before super.setSelected, so the text already has the
                // right color when the state is applied.
                titleView.setTextColor(getResources().getColor(R.color.tabSelectedTextColor));
            } else {
                titleView.setTextColor(getResources().getColor(R.color.tabTextColor));
            }
            super.setSelected(selected);
        }
    }

    /**
     * Dispatches by view id; ids not listed here are ignored.
     */
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.callPhone:
                callPhone();
                break;
            case R.id.sendSMS:
                sendSms();
                break;
            case R.id.icon_user_next:
                showDetail();
                break;
            case R.id.show_contact:
                showContact();
                break;
            case R.id.add_contact:
                addContact();
                break;
            case R.id.create_proposal:
                createProposal();
                break;
        }

    }
    @OnClick(R.id.policy)
    public void policySearch() {
        // A birthday of 0 counts as unknown and is sent as an empty string; any other value goes
        // through DateTimeUtils.formatDate.
        WebViewRouter.instance.openUrl(this, AppConfig.getSearchUrl(
                customerInfo.name, customerInfo.genderCode,
                customerInfo.birthday == 0 ? "" : DateTimeUtils.formatDate(customerInfo.birthday), customerInfo.certType, customerInfo.certNo));

    }

    @OnClick(R.id.insured_progress)
    public void insuredProgress() {
        // Unlike policySearch, this passes an empty string where the birthday goes.
        WebViewRouter.instance.openUrl(this, AppConfig.getProgressUrl(
                customerInfo.name, customerInfo.genderCode,
                "", customerInfo.certNo, customerInfo.certType));
    }

    private void showCustomerInfo() {
        CustomerInfoMapper.toCustomerDTO(customerInfo);
        // An empty header URL falls back to a default image chosen by genderCode; otherwise the
        // URL is loaded.
        if (TextUtils.isEmpty(customerInfo.getHeaderImg())) {
            customerHeaderImageView.setActualImageResource(ResourceHelper.getDefaultHeadResId(customerInfo.genderCode));
        } else {
            customerHeaderImageView.setImageURI(customerInfo.getHeaderImg());
        }
        nameView.setText(customerInfo.getName());
        mobileView.setText(customerInfo.getMobile());
        // the delete button is only shown for status 0
        boolean show = "0".equals(String.valueOf(customerType));
        // Index 0 is the delete icon, the only item in rightPanel.
        rightPanel.setItemVisible(0, show);
        tabAdapter.setCustomerInfo(customerInfo);
    }


    /**
     * Builds the back and delete items and their click handler. The back item (left index 0)
     * finishes, with a refresh result if customerChanged; any right item opens the delete
     * confirmation.
     */
    public void setActionBarPanel() {
        boolean show = "0".equals(String.valueOf(customerType));
        leftPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        rightPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.RIGHT);

        Drawable back = getResources().getDrawable(R.mipmap.icon_back);
        Drawable del = getResources().getDrawable(R.mipmap.icon_del);

        leftPanel.addItem(back, "返回");
        leftPanel.setItemVisible(0, true);

        rightPanel.addItem(del, null);
        rightPanel.setItemVisible(0, show);

        setActionBarPanel(leftPanel, rightPanel, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter panelAdapter, View view, int i) {
                if (panelType == ActionBarPanel.PanelType.LEFT) {
                    if (i == 0) {
                        // If nothing changed, no result is set here.
                        if (customerChanged) {
                            setResult(CustomerCenterActivity.RESULT_CODE_REFRESH);
                        }
                        // hostActivity is this activity, set in onCreate.
                        hostActivity.finish();
                    }
                } else if (panelType == ActionBarPanel.PanelType.RIGHT) {
                    showDeleteConfirm();
                }
            }
        });
    }

    /**
     * The dialog can't be dismissed from outside, so the user must pick cancel or delete; delete
     * sits on the neutral button.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.customer_detail_delete_confirm_message);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.customer_detail_delete_confirm_cancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        }).setNeutralButton(R.string.customer_detail_delete_confirm_ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteCustomer();
                    }
                }
        );
        builder.create().show();
    }

    /**
     * Whatever code comes back, the callback shows the message, returns a refresh result, closes
     * the screen and posts an empty CustomerInfoHolder on the bus.
     */
    private void deleteCustomer() {
        dataControl.deleteCustomerById(customerInfo.getId(), new ModuleResultCallback() {
            @Override
            public void onResult(int code, String message, Object data, Object extraData) {
                showToastMessage(message);
                setResult(CustomerCenterActivity.RESULT_CODE_REFRESH);
                finish();
                // This screen's own subscriber stays active until onDestroy, so it can receive
                // this event too; the null and id checks keep it from being applied.
                RxBus.getInstance().post(new CustomerInfoHolder());
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    /**
     * Maps the customer to a DTO and requests a proposal. On code 0, the data must be a JSON
     * string; its planId and proposalId (optString gives "" when a key is absent) build the
     * proposal URL that is opened in the web view.
     */
    private void createProposal() {
        CustomerDTO dto = CustomerInfoMapper.toCustomerDTO(customerInfo);
        showProgressDialog(true);
        dataControl.makeProposal(dto, new ModuleResultCallback() {
            @Override
            public void onResult(int code, String message, Object data, Object extraData) {
                ZALog.i(String.valueOf(data));
                showProgressDialog(false);
                if (code == 0) {
                    try {
                        JSONObject object = new JSONObject((String) data);
                        String planId = object.optString("planId");
                        String proposalId = object.optString("proposalId");

                        WebViewRouter.instance.openUrl(CustomerDetailsActivity.this, AppConfig.getProposalRecordUrl(proposalId, planId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Shown when the returned string is not valid JSON.
                        showToastMessage("数据格式不正确");
                    }
                } else {
                    showToastMessage(message);
                }
            }

            // Unlike the load and delete callbacks, this one always reports not cancelled.
            @Override
            public boolean isCancelled() {
                return false;
            }
        });
    }


    @Override
    public void setPresenter(CustomerContrack.ActiveGuestListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Filled from resources by the generated binding; it is a format string that takes the count
     * as its argument.
     */
    @BindString(R.string.customer_active_guest_label)
    String activeGuestNumStr;

    /**
     * Called by the presenter. It needs tabLayout from initViews and formats count
     * into activeGuestNumStr for the tab at index 1.
     */
    @Override
    public void setActiveGuestCount(int count) {
        tabLayout.addTab(tabLayout.newTab().setCustomView(new TabItemView(this)).setText(String.format(activeGuestNumStr, count)), 1);
    }

    @Override
    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }

    @Override
    protected void onDestroy() {
        // Stops bus delivery before the activity is torn down; the null check covers the case
        // where subscribeEvents never ran.
        if (busSubscription != null) {
            busSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}

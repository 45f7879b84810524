/*
 * Hosts the customer-center fragment in R.id.activity_base, reusing the one the fragment manager
 * has restored when there is one, and builds a presenter around it with a flag set when the
 * activity was started with the customer-picker action. Activity results and page events are
 * passed on to the fragment. The request and result codes here are shared with other screens, and
 * BirthdayManagerActivity uses REQUEST_CODE_DETAIL.
 */
package com.dallelix.insurance.modules.customercenter.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.customercenter.fragment.CustomerCenterFragment;
import com.dallelix.insurance.modules.customercenter.presenter.CustomerCenterPresenterImpl;
import com.minofen.appbasemodule.utils.StringUtils;

public class CustomerCenterActivity extends ActivityBase {
    private CustomerCenterFragment fragment;
    public static final int REQUEST_CODE_ADD = 2000;
    public static final int REQUEST_CODE_DETAIL = 2001;
    public static final int REQUEST_CODE_SERACH = 2002;
    public static final int REQUEST_CODE_PICK = 2003;
    public static final int REQUEST_CODE_ACTIVE = 2004;
    boolean isPicker = false;

    public static final int RESULT_CODE_REFRESH = 3000;
    public static final int RESULT_CODE_PICKER = 3001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPicker = isStartedAsPicker();
        Object restored = getSupportFragmentManager().findFragmentById(R.id.activity_base);
        // After the activity is recreated, the fragment manager has already restored the fragment;
        // adding a fresh one in that case would put two fragments in the container.
        boolean isNew = !(restored instanceof CustomerCenterFragment);
        fragment = isNew ? new CustomerCenterFragment() : (CustomerCenterFragment) restored;
        CustomerCenterFragment.CustomerCenterView customerCenterView = new CustomerCenterFragment.CustomerCenterView(fragment);

        // The presenter is held only in this local variable; nothing in this class keeps a
        // reference to it.
        CustomerCenterPresenterImpl presenter = new CustomerCenterPresenterImpl(customerCenterView, isPicker);
        if (isNew) {
            getSupportFragmentManager().beginTransaction().add(R.id.activity_base, fragment).commit();
        }
    }

    // 是否以选择客户的 action 启动
    private boolean isStartedAsPicker() {
        String intentPickerAction = getIntent().getAction();
        // Null or empty actions give false, and any other action gives true only when it equals
        // the picker action exactly.
        return !(StringUtils.isEmpty(intentPickerAction)) && intentPickerAction.equals("com.dallelix.insurance.customer.picker");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is only null before onCreate has assigned it.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void handlePageEvent(String action, Bundle data) {

        super.handlePageEvent(action, data);
        if (fragment != null) {
            fragment.onTaskAction(action, data);
        }
    }
}

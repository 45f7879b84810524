/*
 * Hosts a CustomerCenterFragment under tag "customer_center" and connects it to an
 * AddRelationShipPresenterImpl for the customer given in extra "customer". After a recreation the
 * fragment manager restores the fragment, so it is looked up by tag and added only when absent.
 * The view wrapper and presenter are rebuilt on every creation, so a restored fragment is wired
 * again.
 */
package com.dallelix.insurance.modules.customercenter.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.customercenter.fragment.CustomerCenterFragment;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.customercenter.presenter.AddRelationShipPresenterImpl;

/**
 * Picks another customer and a relation for the customer passed in extra "customer". It reuses
 * the customer centre list in relation mode and returns result 3000 once a relation is saved.
 */
public class AddRelationShipActivity extends ActivityBase {
    private CustomerCenterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomerInfo customerInfo = (CustomerInfo) getIntent().getSerializableExtra("customer");
        fragment = (CustomerCenterFragment) getSupportFragmentManager().findFragmentByTag("customer_center");
        // Only a fragment that was just made is added below; adding a restored one a second time
        // would put two copies under the same tag.
        boolean isNew = fragment == null;
        if (isNew) {
            fragment = new CustomerCenterFragment();
        }
        // Made on every creation, including after a recreation, so the fragment always has a live
        // presenter.
        CustomerCenterFragment.AddRelationShipViewImpl view = new CustomerCenterFragment.AddRelationShipViewImpl(fragment);
        new AddRelationShipPresenterImpl(view, customerInfo);
        if (isNew) {
            getSupportFragmentManager().beginTransaction().add(R.id.activity_base, fragment, "customer_center").commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the fragment, whatever its request code.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Provides the two pages of a customer screen: the info page at position 0 and the guest list at
 * position 1. Each new page gets the customer serialized under "data". setCustomerInfo pushes
 * updates into the info page this adapter created. instantiateItem refreshes the info page and
 * binds the guest page to the presenter whenever a page is attached.
 */
package com.dallelix.insurance.modules.customercenter.activity.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.activity.fragment.ActiveGuestListFragment;
import com.dallelix.insurance.modules.customercenter.activity.fragment.CustomerDetailsFragment;
import com.dallelix.insurance.modules.customercenter.activity.fragment.CustomerInfoFragment;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.minofen.appbasemodule.utils.ZALog;

public class CustomerPagerAdapter extends FragmentPagerAdapter {

    private CustomerContrack.ActiveGuestListPresenter callback;
    private CustomerInfo customerInfo;

    /**
     * Set only when createFragment builds the info page. An info fragment that the FragmentManager
     * reuses without calling getItem is not stored here, so it is updated through instantiateItem
     * instead.
     */
    private CustomerInfoFragment currentFragment;

    public CustomerPagerAdapter(CustomerInfo customerInfo, FragmentManager fm, CustomerContrack.ActiveGuestListPresenter callback) {
        super(fm);
        this.callback = callback;
        this.customerInfo = customerInfo;
    }

    @Override public Fragment getItem(int position) {
        ZALog.i("getItem:" + position);
        return createFragment(position);
    }

    @Override public int getCount() {
        // The pager asks only for positions 0 and 1, so createFragment is only called with those
        // values.
        return 2;
    }

    @Override public int getItemPosition(Object object) {
        return 0;
    }

    /**
     * Stores the customer for pages attached later and pushes it into the info page already
     * created by this adapter.
     */
    public void setCustomerInfo(CustomerInfo customerInfo) {
        this.customerInfo = customerInfo;
        if (currentFragment != null) {
            currentFragment.setCustomerInfo(this.customerInfo);
        }
    }

    /**
     * FragmentPagerAdapter reuses an existing fragment and calls getItem only when none is found.
     * Setting customerInfo here gives a reused info page the latest data, and the guest page, new
     * or reused, is bound to the presenter here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZALog.i("instantiateItem");
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof CustomerInfoFragment) {
            ((CustomerInfoFragment) fragment).setCustomerInfo(customerInfo);
        } else if (fragment instanceof ActiveGuestListFragment) {
            // Called each time the guest page is attached, so a reused fragment is bound to the
            // presenter again as well.
            callback.bindView((ActiveGuestListFragment) fragment);
        }
        return fragment;
    }

    private Fragment createFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = currentFragment = new CustomerInfoFragment();
                break;
            case 1:
                fragment = new ActiveGuestListFragment();
                break;
            case 2:
                fragment = new CustomerDetailsFragment();
                break;
        }
        Bundle args = new Bundle();
        // The fragment arguments require CustomerInfo to be Serializable, and these arguments come
        // back when the fragment is recreated.
        args.putSerializable("data", customerInfo);
        fragment.setArguments(args);
        return fragment;
    }
}

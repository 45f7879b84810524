/*
 * Fills the fragment's annotated view fields and format strings from the inflated layout and
 * resources, and clears the view fields again on unbind. The constructor looks up each view by id
 * and checks its type, so an absent or mismatched view fails when binding rather than later.
 * unbind drops the fragment reference and nulls every view field, but leaves the strings set.
 */
package com.dallelix.insurance.modules.customercenter.fragment;

import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.dallelix.insurance.R;

/**
 * CustomerCenterFragment's ButterKnife.bind call creates this class and gets it back as an
 * Unbinder.
 */
public class CustomerCenterFragment_ViewBinding implements Unbinder {
    private CustomerCenterFragment fragment;

    @UiThread
    public CustomerCenterFragment_ViewBinding(CustomerCenterFragment fragment, View source) {
        this.fragment = fragment;
        fragment.customer_center_birth = Utils.findRequiredViewAsType(source, R.id.customer_center_birth, "field 'customer_center_birth'", TextView.class);
        // The field customer_center_search holds the layout R.id.customer_search_layout, while
        // customerSearchTextView holds the view R.id.customer_center_search.
        fragment.customer_center_search = Utils.findRequiredViewAsType(source, R.id.customer_search_layout, "field 'customer_center_search'", RelativeLayout.class);
        fragment.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        fragment.customerSearchTextView = Utils.findRequiredViewAsType(source, R.id.customer_center_search, "field 'customerSearchTextView'", TextView.class);
        fragment.quickSideBarTipsView = Utils.findRequiredViewAsType(source, R.id.quickSideBarTipsView, "field 'quickSideBarTipsView'", QuickSideBarTipsView.class);
        fragment.quickSideBarView = Utils.findRequiredViewAsType(source, R.id.quickSideBarView, "field 'quickSideBarView'", QuickSideBarView.class);
        fragment.emptyView = Utils.findRequiredView(source, R.id.curtomer_none_view, "field 'emptyView'");
        fragment.activeGuestLayout = Utils.findRequiredViewAsType(source, R.id.active_guest_layout, "field 'activeGuestLayout'", RelativeLayout.class);
        fragment.activeGuestNumTextView = Utils.findRequiredViewAsType(source, R.id.active_guest_num, "field 'activeGuestNumTextView'", TextView.class);
        fragment.birthdayMangerLayout = Utils.findRequiredView(source, R.id.birthday_manager_group, "field 'birthdayMangerLayout'");
        fragment.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);

        // The four format strings are read once from the source view's resources and are not
        // refreshed later.
        Resources r = source.getContext().getResources();
        fragment.title = r.getString(R.string.customer_center);
        fragment.importCustomerTitle = r.getString(R.string.customer_import);
        fragment.birthNumStr = r.getString(R.string.customer_center_birth_num);
        fragment.activeGuestNumStr = r.getString(R.string.customer_center_active_gutest_num);
    }

    @Override
    public void unbind() {
        // The fragment reference is dropped and the view fields assigned on it are cleared.
        CustomerCenterFragment target = this.fragment;
        // A second unbind returns at once because the reference was already cleared.
        if (target == null) return;
        this.fragment = null;

        // After this point, fragment code that touches these fields without a null check would get
        // null.
        target.customer_center_birth = null;
        target.customer_center_search = null;
        target.recyclerView = null;
        target.customerSearchTextView = null;
        target.quickSideBarTipsView = null;
        target.quickSideBarView = null;
        target.emptyView = null;
        target.activeGuestLayout = null;
        target.activeGuestNumTextView = null;
        target.birthdayMangerLayout = null;
        target.scrollView = null;
    }
}

/*
 * Runs a customer query through the customercenter data source and passes the result to the list
 * view, with its count, an empty-state flag, and a letter index built from the data source's
 * sort-key helpers. The data control is looked up in start(), so start must run before
 * loadCustomers, which reruns the same query. Each load shows the progress dialog and hides it on
 * completion or error.
 */
package com.dallelix.insurance.modules.customercenter.presenter;

import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.data.CustomerDataSource;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerQuery;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 客户列表
 */

public class CustomerSearchPresenter implements CustomerContrack.CustomerListPresenter {
    private CustomerQuery query;
    private CustomerDataSource dataControl;
    private CustomerContrack.CustomerListView view;

    public CustomerSearchPresenter(CustomerContrack.CustomerListView view, CustomerQuery query) {
        this.view = view;
        this.query = query;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // The data control is fetched here rather than in the constructor, so dataControl is null
        // until start has run.
        dataControl = (CustomerDataSource) HQAppManager.getModuleDataControl("customercenter");
        loadCustomers2();
    }

    @Override
    public void stop() {

    }

    private void loadCustomers2() {
        view.showDialog(true);
        // The subscription is not stored, so repeated loads run side by side and each one updates
        // the view.
        dataControl.queryCustomers(query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<CustomerInfo>>() {
                    @Override
                    public void onCompleted() {
                        view.showDialog(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.showDialog(false);
                        // The throwable's own message is shown to the user as it is.
                        view.showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(List<CustomerInfo> customerList) {
                        showCustomers(customerList);
                    }
                });
    }

    private void showCustomers(List<CustomerInfo> customers) {
        // The count is set first; a null list counts as 0.
        view.setResultSize(customers == null ? 0 : customers.size());
        if (customers == null || customers.isEmpty()) {
            view.showNoCustomer(true);
        } else {
            view.showNoCustomer(false);
            view.setCustomerList(customers);
            // The sort keys and their index are both computed from the same displayed list, so the
            // letter bar lines up with the rows.
            view.setLetterList(dataControl.getSortKeys(customers), dataControl.indexSortKeys(customers));
        }
    }

    @Override
    public void loadCustomers() {
        loadCustomers2();
    }
}

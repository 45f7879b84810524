/*
 * Loads the customer center data, namely the customer list, a birthday customer count and an
 * active guest count, and shows it in one view. A flag given to the constructor selects an active
 * mode, in which editing, the empty state and guest loading are turned off and guests are cleared
 * instead of a page index being set. loadCustomerCenter runs the customer query on
 * Schedulers.computation() and zips its list with getBirthCustomerCount and getActiveCount into
 * one CustomerCenterInfo. showCustomerCenter then applies that result on the main thread. On any
 * error it is called with null, so the view still receives a complete default state.
 */
package com.dallelix.insurance.modules.customercenter.presenter;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.data.CustomerDataSource;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerCenterInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerQuery;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.Subscriber;

public class CustomerCenterPresenterImpl implements CustomerContrack.ActiveGuestPresenter {
    private CustomerContrack.ActiveGuestView view;
    private CustomerDataSource dataControl;
    /**
     * Fixed for the life of the presenter. showCustomerCenter applies the active-mode settings
     * last, so the final editable, empty-state and loading values in that mode are the active-mode
     * ones.
     */
    private boolean isActiveMode;

    public CustomerCenterPresenterImpl(CustomerContrack.ActiveGuestView view , boolean activeMode) {
        this.view = view;
        isActiveMode = activeMode;
        dataControl = (CustomerDataSource) HQAppManager.getModuleDataControl("customercenter");
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // The view starts from zero counts, with refreshing on outside active mode, before the
        // load replaces these values.
        updateCustomerCount(0);
        if (isActiveMode) {
            view.setEditable(false);
            view.setEmptyState(false);
            view.showGuestLoading(false);
        }
        view.setSelectedGuest(0);
        view.setGuestCount(0);
        view.setRefreshing(!isActiveMode);
        loadCustomerCenter();
    }

    @Override
    public void stop() {

    }

    @Override
    public void onRefresh() {
        loadCustomerCenter();
    }

    @Override
    public void onGuestSelected(int index) {
        // Only indexes 0 and 1 are handled; any other index does nothing.
        switch (index) {
            case 0:
                view.refreshGuests();
                break;
            case 1:
                view.resetGuests();
                break;
        }
    }

    private void loadCustomerCenter() {
        // The null value, typed as CustomerQuery, reaches queryCustomers as a null query.
        Observable.<CustomerQuery>just(null).observeOn(AndroidSchedulers.mainThread()).map(
                new Func1<CustomerQuery, CustomerQuery>() {
                    @Override
                    public CustomerQuery call(CustomerQuery customerQuery) {
                        view.setMoreVisible(true);
                        return customerQuery;
                    }
                }
        ).observeOn(Schedulers.computation()).flatMap(
                new Func1<CustomerQuery, Observable<List<CustomerInfo>>>() {
                    @Override
                    public Observable<List<CustomerInfo>> call(CustomerQuery customerQuery) {
                        return dataControl.queryCustomers(customerQuery);
                    }
                }
        ).zipWith(dataControl.getBirthCustomerCount() , new Func2<List<CustomerInfo>, Integer, CustomerCenterInfo>() {
            @Override
            public CustomerCenterInfo call(List<CustomerInfo> customerInfoList, Integer integer) {
                CustomerCenterInfo centerInfo = new CustomerCenterInfo();
                centerInfo.customerInfoList = customerInfoList;
                centerInfo.birthCount = integer;
                return centerInfo;
            }
        }).zipWith(dataControl.getActiveCount() , new Func2<CustomerCenterInfo, Integer, CustomerCenterInfo>() {
            @Override
            public CustomerCenterInfo call(CustomerCenterInfo info, Integer activeCount) {
                if (info == null) {
                    info = new CustomerCenterInfo();
                }
                info.activeGuestCount = activeCount;
                return info;
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CustomerCenterInfo>() {
            @Override
            public void onCompleted() {
                view.setMoreVisible(false);
            }

            @Override
            public void onError(Throwable e) {
                view.setMoreVisible(false);
                view.showGuestError(e.getMessage());
                // With null, showCustomerCenter builds a new CustomerCenterInfo with its default
                // values, turns off editing, the empty state and loading, and opens the guest
                // dialog.
                showCustomerCenter(null);
                e.printStackTrace();
            }

            @Override
            public void onNext(CustomerCenterInfo customerCenterInfo) {
                onCenterLoaded(customerCenterInfo);
            }

            public void onCenterLoaded(CustomerCenterInfo info) {
                showCustomerCenter(info);
            }
        });
    }

    private void showCustomerCenter(CustomerCenterInfo centerInfo) {
        if (centerInfo == null) {
            centerInfo = new CustomerCenterInfo();
            view.setEditable(false);
            view.setEmptyState(false);
            view.showGuestLoading(false);
            view.showGuestDialog(true);
        }
        // The footer shows only when birthCount is positive, and guests are enabled only when
        // activeGuestCount is positive. For example, a birthCount of 0 with an activeGuestCount of
        // 3 hides the footer and enables guests.
        view.setFooterVisible(centerInfo.birthCount > 0);
        view.showGuestLoading(true);
        view.setSelectedGuest(centerInfo.birthCount);
        view.setGuestEnabled(centerInfo.activeGuestCount > 0);
        view.setEmptyState(true);
        view.setGuestCount(centerInfo.activeGuestCount);

        // A null or empty list leaves editing off and opens the guest dialog. A non-empty list
        // turns editing on and sets the customers with their letter index.
        if (centerInfo.customerInfoList == null || centerInfo.customerInfoList.isEmpty()) {
            view.setEditable(false);
            view.showGuestDialog(true);
        } else {
            view.setEditable(true);
            view.showGuestDialog(false);
            view.setGuestCustomers(centerInfo.customerInfoList);
            view.setGuestLetters(dataControl.getSortKeys(centerInfo.customerInfoList) ,
                    dataControl.indexSortKeys(centerInfo.customerInfoList));
        }
        if (isActiveMode) {
            view.setEditable(false);
            view.setEmptyState(false);
            view.showGuestLoading(false);
        }
        // The count passed on is the number of loaded customers, or 0 for a null list. For
        // example, 12 customers outside active mode set the page index to 12.
        updateCustomerCount(centerInfo.customerInfoList == null ? 0 : centerInfo.customerInfoList.size());
    }

    /**
     * Outside active mode the given count is passed on as the page index. In active mode it is
     * ignored and guests are cleared.
     */
    private void updateCustomerCount(int centerInfo) {
        if (isActiveMode) {
            view.clearGuests();
        } else {
            view.setPageIndex(centerInfo);
        }
    }
}

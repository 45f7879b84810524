/*
 * Loads the active guests of one customer and shows them across two views: a list view that shows
 * the guests, the loading state and errors, and a detail view that supplies the customer's mobile
 * and name and receives the guest count. The constructor registers with the detail view and looks
 * up the CustomerDataSource stored under the key "customercenter". bindView must run before any
 * load, because the subscriber writes to the list view. Each load runs getActiveGuests on
 * Schedulers.computation() and hands the result back on AndroidSchedulers.mainThread(), where both
 * views are updated.
 */
package com.dallelix.insurance.modules.customercenter.presenter;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.data.CustomerDataSource;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveGuestInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.Subscriber;

public class ActiveGuestListPresenterImpl implements CustomerContrack.ActiveGuestListPresenter {
    /**
     * Null until bindView is called, so a load started earlier fails when it reaches the list
     * view.
     */
    private CustomerContrack.ActiveGuestListView listView;
    private CustomerContrack.CustomerInfoView detailView;
    private CustomerDataSource dataControl;

    public ActiveGuestListPresenterImpl(CustomerContrack.CustomerInfoView detailedView) {
        this.detailView = detailedView;
        detailedView.setPresenter(this);
        dataControl = (CustomerDataSource) HQAppManager.getModuleDataControl("customercenter");
    }

    @Override
    public void bindView(CustomerContrack.ActiveGuestListView view) {
        listView = view;
        listView.setPresenter(this);
    }

    @Override
    public void loadActiveGuests() {
        // The no-argument load reads the mobile and name from the detail view's current
        // CustomerInfo, so that view must already hold a customer.
        CustomerInfo info = detailView.getCustomerInfo();
        loadActiveGuests(info.mobile , info.name);
    }

    public void loadActiveGuests(final String mobile , final String name) {
        // The first map turns the loading indicator on, on the main thread. The flatMap then
        // switches to Schedulers.computation() for getActiveGuests, and the final observeOn brings
        // the result back to the main thread for the views.
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                listView.showActiveGuestLoading(true);
                return null;
            }
        }).observeOn(Schedulers.computation()).flatMap(new Func1<Object, Observable<List<ActiveGuestInfo>>>() {
            @Override
            public Observable<List<ActiveGuestInfo>> call(Object o) {
                return dataControl.getActiveGuests(mobile , name);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<ActiveGuestInfo>>() {
            @Override
            public void onCompleted() {
                listView.showActiveGuestLoading(false);
            }

            @Override
            public void onError(Throwable e) {
                listView.showActiveGuestLoading(false);
                listView.showActiveGuestError(e.getMessage());
                // After a failure the detail count is set to 0, so it does not show a number from
                // an earlier load.
                detailView.setActiveGuestCount(0);
            }

            @Override
            public void onNext(List<ActiveGuestInfo> activeGuestInfos) {
                showGuests(activeGuestInfos);
            }

            private void showGuests(List<ActiveGuestInfo> activeGuestInfos) {
                listView.setActiveGuests(activeGuestInfos);
                // A null list counts as 0; for example, a list of 3 guests sets the count to 3
                // after the list view has received it.
                detailView.setActiveGuestCount(activeGuestInfos == null ? 0 : activeGuestInfos.size());
            }
        });
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}

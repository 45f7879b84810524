/*
 * Pages through the customers related to one customer, keeps every loaded page in customerList and
 * lets one relation be deleted. start and an allowed loadMoreRelations call request page pageNum
 * of pageSize entries on Schedulers.io() and append the result on AndroidSchedulers.mainThread().
 * loadRelationCustomers resets the paging state, cancels a pending page and starts again from page
 * 1. removeRelation deletes on the server, removes the item from customerList and shows the
 * shorter list. The fields noMoreData, loading and pageNum are shared by all these calls, so a
 * change to one path affects the others.
 */
package com.dallelix.insurance.modules.customercenter.presenter;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.data.CustomerDataSource;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.RelationCustomer;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.Subscriber;

public class RelationListPresenterImpl implements CustomerContrack.RelationCustomerPresenter {
    private static final String TAG = "e";

    /**
     * Holds every page loaded since the last reset, in load order, and is the list handed to the
     * view.
     */
    private List<RelationCustomer> customerList = new ArrayList<>();
    /**
     * A page shorter than this marks the end of the data.
     */
    private int pageSize = 10;
    /**
     * Page number of the next page to request, starting at 1. It advances only when a page brings
     * at least one entry.
     */
    private int pageNum = 1;
    /**
     * noMoreData stops loadMoreRelations from asking for another page. loading keeps page requests from
     * overlapping.
     */
    private boolean noMoreData = false;
    private boolean loading = false;
    /**
     * Kept so loadRelationCustomers can cancel a page request still in flight.
     */
    private Subscription subscription;

    private CustomerContrack.RelationCustomerView view;
    private CustomerInfo customerInfo;
    private CustomerDataSource dataControl;

    public RelationListPresenterImpl(CustomerContrack.RelationCustomerView view , CustomerInfo customerInfo) {
        this.view = view;
        this.customerInfo = customerInfo;
        dataControl = (CustomerDataSource) HQAppManager.getModuleDataControl("customercenter");
        view.setPresenter(this);
    }

    @Override
    public void start() {
        loadRelationPage();
    }

    private void loadRelationPage() {
        // loading is cleared only in onPageLoaded. After a failed page it stays true, and
        // loadMoreRelations loads nothing until loadRelationCustomers resets it.
        loading = true;

        // fetchRelationPage reads pageNum when the flatMap runs on Schedulers.io(), so the page
        // requested is the value the field has at that moment.
        subscription = Observable.just(customerInfo).observeOn(AndroidSchedulers.mainThread()).map(
                new Func1<CustomerInfo, String>() {
                    @Override
                    public String call(CustomerInfo customerInfo) {
                        view.showRelationLoading(true);
                        return customerInfo.getId();
                    }
                }).observeOn(Schedulers.io()).flatMap(
                new Func1<String, Observable<List<RelationCustomer>>>() {
                    @Override
                    public Observable<List<RelationCustomer>> call(String s) {
                        return fetchRelationPage(null , pageNum);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<RelationCustomer>>() {
            @Override
            public void onCompleted() {
                view.showRelationLoading(false);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.showRelationLoading(false);
                view.showRelationMessage(e.getMessage());
            }

            @Override
            public void onNext(List<RelationCustomer> relationCustomers) {
                onPageLoaded(relationCustomers);
            }

            public void onPageLoaded(List<RelationCustomer> relationCustomers) {
                // With pageSize 10, a page of 10 entries keeps paging open and moves pageNum from
                // 1 to 2. A page of 7 is added, moves pageNum to 2 and sets noMoreData. An empty
                // or null page sets noMoreData and leaves pageNum as it is.
                if (relationCustomers == null || relationCustomers.isEmpty() || relationCustomers.size() < pageSize) {
                    noMoreData = true;
                }
                view.setRelationEmpty(noMoreData);

                if (relationCustomers != null && !relationCustomers.isEmpty()) {
                    customerList.addAll(relationCustomers);
                    pageNum ++;
                }
                // The whole accumulated list is shown, not just the new page.
                showRelations(customerList);
                loading = false;
            }
        });
    }

    private Observable<List<RelationCustomer>> fetchRelationPage(String keyWord , int pageNum) {
        return dataControl.getRelationCustomers(customerInfo.getId() , keyWord , pageSize , pageNum);
    }

    // removes the given relation on the server and from the shown list
    @Override
    public void removeRelation(CustomerInfo owner, final RelationCustomer relation) {
        // The owner argument only starts the chain. The entry deleted on the server is chosen by
        // relation.customerRelationId.
        Observable.just(owner).observeOn(AndroidSchedulers.mainThread()).map(new Func1<CustomerInfo, String>() {
            @Override
            public String call(CustomerInfo customerInfo) {
                view.showRelationLoading(true);
                return customerInfo.id;
            }
        }).observeOn(Schedulers.io()).flatMap(new Func1<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(String s) {
                return dataControl.deleteRelation(relation.customerRelationId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).flatMap(new Func1<Boolean, Observable<List<RelationCustomer>>>() {
            @Override
            public Observable<List<RelationCustomer>> call(Boolean aBoolean) {
                // List.remove(Object) drops the first element equal to relation, so the shown list
                // loses that entry without reloading any page. pageNum is left unchanged.
                if (customerList != null) {
                    // customerList is changed here on AndroidSchedulers.mainThread(), the same
                    // thread that appends pages to it.
                    customerList.remove(relation);
                }
                return Observable.just(customerList);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<RelationCustomer>>() {
            @Override
            public void onCompleted() {
                view.showRelationLoading(false);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.showRelationLoading(false);
                view.showRelationMessage(e.getMessage());
            }

            @Override
            public void onNext(List<RelationCustomer> customers) {
                onRelationsUpdated(customers);
            }

            public void onRelationsUpdated(List<RelationCustomer> customers) {
                view.showRelationMessage("删除成功");
                showRelations(customers);
                // After the list is shown again, the deleted relation itself is also passed to
                // showRelationCustomer.
                view.showRelationCustomer(relation);
            }
        });
    }

    private void showRelations(List<RelationCustomer> relationCustomers) {
        // An empty list calls hideRelationLoading instead, so after the last relation is removed,
        // setRelationCustomers is not called with the empty list.
        if (relationCustomers == null || relationCustomers.isEmpty()) {
            view.hideRelationLoading();
        } else {
            view.setRelationCustomers(relationCustomers);
        }
    }

    @Override
    public void loadRelationCustomers() {
        // All paging state is reset before the request, so the first response fills an empty
        // customerList as page 1.
        pageNum = 1;
        noMoreData = false;
        customerList.clear();
        loading = false;

        // A page still in flight is cancelled, so its result cannot be appended after the list has
        // been cleared.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        loadRelationPage();
    }

    @Override
    public void loadMoreRelations() {
        // Nothing is requested once the last page has arrived or while a page request is still
        // pending.
        if (!noMoreData && !loading) {
            loadRelationPage();
        }
    }

    @Override
    public void stop() {

    }
}

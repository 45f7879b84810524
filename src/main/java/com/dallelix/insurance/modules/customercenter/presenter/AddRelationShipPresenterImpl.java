/*
 * Lets the user pick another customer and store a relation type between that customer and the
 * current one. start resets the add form and calls queryCustomerList, which leaves the current
 * customer out of the result and shows the rest with a letter index. A click in onCustomerClick
 * joins the relation types, cached in relationList after the first successful load, with the
 * relation already stored for the pair, and then opens a picker. Choosing an item calls
 * addRelation, which saves the relation, updates the view and posts an EmptyHolder on RxBus.
 * Customer queries and saves are switched to Schedulers.io(), and results reach the view on
 * AndroidSchedulers.mainThread().
 */
package com.dallelix.insurance.modules.customercenter.presenter;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.customercenter.CustomerContrack;
import com.dallelix.insurance.modules.customercenter.data.CustomerDataSource;
import com.dallelix.insurance.modules.customercenter.event.EmptyHolder;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerQuery;
import com.dallelix.insurance.modules.customercenter.jsonbean.RelationEntry;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.widget.TabSubView;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.Subscriber;

public class AddRelationShipPresenterImpl implements CustomerContrack.AddRelationShipPresenter , Serializable {
    private CustomerContrack.AddRelationShipView view;
    private CustomerDataSource dataControl;
    /**
     * Relation types cached by loadRelationList after the first successful load; null until then.
     */
    private List<HQDataDicItem> relationList;

    /**
     * Owner side of every relation saved here. Both queryCustomerList and onCustomerClick compare
     * against it or read its id.
     */
    private CustomerInfo customerInfo;

    public AddRelationShipPresenterImpl(CustomerContrack.AddRelationShipView view, CustomerInfo customerInfo) {
        this.view = view;
        this.customerInfo = customerInfo;

        dataControl = (CustomerDataSource) HQAppManager.getModuleDataControl("customercenter");
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // The form is reset and the prompt text is shown before the first query, which passes a
        // null CustomerQuery.
        view.hideAddDialog();
        view.clearAddForm();
        view.showAddMessage("选择关系人");
        view.submitAdd();
        queryCustomerList(null);
    }

    @Override
    public void queryCustomerList(CustomerQuery query) {
        // The view calls run on the AndroidSchedulers.mainThread() scheduler. The query then runs on Schedulers.io(), and
        // the result list comes back on AndroidSchedulers.mainThread().
        Observable.just(query).observeOn(AndroidSchedulers.mainThread()).map(new Func1<CustomerQuery, CustomerQuery>() {
            @Override
            public CustomerQuery call(CustomerQuery customerQuery) {
                view.hideAddDialog();
                view.setAddEnabled(true);
                return customerQuery;
            }
        }).observeOn(Schedulers.io()).flatMap(new Func1<CustomerQuery, Observable<List<CustomerInfo>>>() {
            @Override
            public Observable<List<CustomerInfo>> call(CustomerQuery customerQuery) {
                return dataControl.queryCustomers(customerQuery);
            }
        }).flatMap(new Func1<List<CustomerInfo>, Observable<CustomerInfo>>() {
            @Override
            public Observable<CustomerInfo> call(List<CustomerInfo> customerInfos) {
                // A null list becomes an empty array, so Observable.from emits nothing and toList
                // later yields an empty list instead of failing.
                CustomerInfo[] customers = new CustomerInfo[customerInfos == null ? 0 : customerInfos.size()];
                if (customerInfos != null) {
                    customerInfos.toArray(customers);
                }
                return Observable.from(customers);
            }
        }).filter(new Func1<CustomerInfo, Boolean>() {
            @Override
            public Boolean call(CustomerInfo info) {
                // leave out the customer whose relations are being edited
                if (customerInfo != null && info.id.equals(customerInfo.id)) {
                    return false;
                }
                return true;
            }
        }).toList().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<CustomerInfo>>() {
            @Override
            public void onCompleted() {
                view.setAddEnabled(false);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.setAddEnabled(false);
                view.showAddError(e.getMessage());
            }

            @Override
            public void onNext(List<CustomerInfo> customerInfos) {
                showCustomerList(customerInfos);
            }
        });
    }

    private void showCustomerList(List<CustomerInfo> customerInfos) {
        view.hideAddDialog();

        // Both a null list and an empty list turn refreshing off and call showAddDialog(true).
        // Only a non-empty list fills the customer list and its letter index.
        if (customerInfos == null) {
            view.setAddRefreshing(false);
            view.showAddDialog(true);
            return;
        }

        if (customerInfos == null || customerInfos.isEmpty()) {
            view.setAddRefreshing(false);
            view.showAddDialog(true);
            return;
        }

        view.setAddRefreshing(true);
        view.showAddDialog(false);
        view.setAddCustomerList(customerInfos);
        // Both letter arguments are computed from the same customerInfos list that was just passed
        // to setAddCustomerList.
        view.setAddLetterList(dataControl.getSortKeys(customerInfos) ,
                dataControl.indexSortKeys(customerInfos));
    }

    private Observable<List<HQDataDicItem>> loadRelationList() {
        // Until a load succeeds, each call asks getRelationEntries again. After that, the cached
        // list is returned without a request.
        if (relationList != null) {
            return Observable.just(relationList);
        }
        return dataControl.getRelationEntries().map(new Func1<List<RelationEntry>, List<HQDataDicItem>>() {
            @Override
            public List<HQDataDicItem> call(List<RelationEntry> relationEntries) {
                // The cache is written inside map, on whatever thread getRelationEntries emits on.
                relationList = RelationEntry.transfrom(relationEntries);
                return relationList;
            }
        });
    }

    /**
     * For a target named A and an owner named B, the result is A, then 是, then B, then 的： joined
     * together. A null target or a null owner leaves out that name, but the fixed text stays.
     */
    private String buildRelationTitle(CustomerInfo target) {
        StringBuilder sb = new StringBuilder();
        if (target != null) {
            sb.append(target.name);
        }
        sb.append("是");
        if (customerInfo != null) {
            sb.append(customerInfo.name);
        }
        sb.append("的：");
        return sb.toString();
    }

    @Override
    public void onCustomerClick(final CustomerInfo customer) {
        // customerInfo must be non-null here because its id is read directly. zipWith opens the
        // picker only after both the relation list and the current tag arrive. If either fails,
        // the error message is shown.
        loadRelationList().zipWith(dataControl.getCustomerTag(customerInfo.id , customer.id).map(new Func1<String, HQDataDicItem>() {
            @Override
            public HQDataDicItem call(String s) {
                // Only the key is set, so the picker's selected item carries just the stored
                // relation key returned by getCustomerTag.
                HQDataDicItem item = new HQDataDicItem();
                item.setKey(s);
                return item;
            }
        }) , new Func2<List<HQDataDicItem>, HQDataDicItem, Map>() {
            @Override
            public Map call(List<HQDataDicItem> items, HQDataDicItem item) {
                // A raw Map carries both zipped values to the subscriber under the keys entryList
                // and selected, and showPicker reads them back with casts.
                Map map = new HashMap();
                map.put("entryList" , items);
                map.put("selected" , item);
                return map;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Map>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.showAddError(e.getMessage());
            }

            @Override
            public void onNext(Map map) {
                showPicker(map);
            }

            private void showPicker(Map map) {
                List<HQDataDicItem> items = (List<HQDataDicItem>) map.get("entryList");
                HQDataDicItem selected = (HQDataDicItem) map.get("selected");

                view.showDictionaryPicker(buildRelationTitle(customer) , items ,
                        selected , new TabSubView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(HQDataDicItem item) {
                                // The listener captures the clicked customer, so each picker saves
                                // against the customer that opened it, with the current
                                // customerInfo as the owner.
                                addRelation(customerInfo , customer , item);
                            }
                        });
            }
        });
    }

    /**
     * Sends the owner id, target id and relation key to saveRelation on the Schedulers.io() scheduler.
     * The button state is set on AndroidSchedulers.mainThread() before and after.
     */
    private void addRelation(final CustomerInfo owner , final CustomerInfo target , final HQDataDicItem relation) {
        // The just(owner) value only starts the chain. The flatMap reads owner, target and
        // relation from the method parameters.
        Observable.just(owner).observeOn(AndroidSchedulers.mainThread()).map(new Func1<CustomerInfo, CustomerInfo>() {
            @Override
            public CustomerInfo call(CustomerInfo customerInfo) {
                view.setAddEnabled(true);
                return customerInfo;
            }
        }).observeOn(Schedulers.io()).flatMap(new Func1<CustomerInfo, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(CustomerInfo customerInfo) {
                return dataControl.saveRelation(owner.getId() , target.getId() , relation.getKey());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                view.setAddEnabled(false);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.setAddEnabled(false);
                view.showAddError(e.getMessage());
            }

            @Override
            public void onNext(Boolean aBoolean) {
                onAdded(aBoolean);
            }

            // The view is updated with the success text, showAddLoading and the current customer
            // before the EmptyHolder is posted on RxBus.
            public void onAdded(Boolean aBoolean) {
                view.showAddError("添加成功");
                view.showAddLoading();
                view.showCustomer(customerInfo);
                RxBus.getInstance().post(new EmptyHolder());
            }
        });
    }

    @Override
    public void stop() {

    }
}

/*
 * Implements the customer-center data source on top of the base network module: each operation
 * builds a request object and passes it, with a ModuleResultCallback, to executeAsync. The
 * Observable methods wrap those callback calls in Observable.create and turn a result code into
 * onNext plus onCompleted, or into onError. The request starts each time such an Observable is
 * subscribed, not when the method is called. Relation lookups share one piece of state, a cache of
 * relation entries filled by the first successful fetch. getRelationDrawees zips a page of related
 * customers with those entries to build avatar items, and the sort-key helpers run locally over
 * lists already loaded.
 */
package com.dallelix.insurance.modules.customercenter.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dallelix.insurance.modulebase.BaseNetworkModule;
import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.customercenter.request.ActivityCustomerListRequest;
import com.dallelix.insurance.modules.customercenter.request.ActivityDetailRequest;
import com.dallelix.insurance.modules.customercenter.request.ContactsImportRequest;
import com.dallelix.insurance.modules.customercenter.request.CountBirthCustomersRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerAddNoCheckRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerAddRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerBirthdayListRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerCountRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerDeleteRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerDetailByOpenIdRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerDetailRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerGetDetailRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerQueryRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerRelationDeleteRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerRelationQueryRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerRelationRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerRelationSaveRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerRelationTypeRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerUpdateNoCheckRequest;
import com.dallelix.insurance.modules.customercenter.request.CustomerUpdateRequest;
import com.dallelix.insurance.modules.customercenter.request.MakeProposalRequest;
import com.dallelix.insurance.modules.customercenter.jsonbean.Active;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveDetail;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveGuestInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerDTO;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerQuery;
import com.dallelix.insurance.modules.customercenter.jsonbean.RelationCustomer;
import com.dallelix.insurance.modules.customercenter.jsonbean.RelationEntry;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.widget.RelationDraweeView;
import com.dallelix.insurance.widget.fragment.contacts.Contacts;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * Inherits executeAsync and the initialize lifecycle from BaseNetworkModule; each instance holds
 * its own relation cache, so the cache lives as long as the repository object.
 */
public class CustomerRepository extends BaseNetworkModule implements CustomerDataSource {

    /**
     * Page size used by getRelationDrawees, which asks for the first page only; being static, it
     * is shared by all instances.
     */
    private static int pageSize = 10;

    /**
     * Relation entry tree from the last successful relation-type fetch; it stays null until a
     * fetch succeeds, and once it is set getRelationEntries returns it without a request.
     */
    private List<RelationEntry> relationCache;

    @Override
    public void initialize(Context context, Module hostModule) {
        super.initialize(context, hostModule);
    }

    /**
     * Callback form of queryCustomers; the callback gets the raw result code, message and data of
     * the query request.
     */
    public void loadCustomers(final CustomerQuery customerQuery, ModuleResultCallback callback) {
        executeAsync(new CustomerQueryRequest(customerQuery), callback);
    }

    @Override
    public Observable<List<CustomerInfo>> queryCustomers(final CustomerQuery customerQuery) {
        // BackpressureMode.LATEST keeps only the newest value when the subscriber falls behind.
        return Observable.create(new Action1<Emitter<List<CustomerInfo>>>() {
            @Override
            public void call(Emitter<List<CustomerInfo>> emitter) {


                // isCancelled returns false for this callback, as it does in every wrapper in this
                // class.
                loadCustomers(customerQuery, new ModuleResultCallback() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onResult(int code, String message, Object data, Object businessData) {
                        // The cast sits inside the try, so a data object that is not a List
                        // reaches onError instead of escaping from the callback.
                        try {
                            List<CustomerInfo> customers = (List<CustomerInfo>) data;
                            // Codes 0 and 10006 both count as success and emit the list; any other
                            // code becomes an error carrying the server message.
                            if (code == 0 || code == 10006) {
                                emitter.onNext(customers);
                                emitter.onCompleted();
                            } else {
                                emitter.onError(new Exception(message));
                            }
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }
                });

            }
        }, Emitter.BackpressureMode.LATEST);

    }

    @Override
    public void loadBirthdayCustomers(ModuleResultCallback callback) {
        executeAsync(new CustomerBirthdayListRequest(), callback);
    }

    @Override
    public void loadCustomerInfo(String customerId, ModuleResultCallback callback) {
        CustomerGetDetailRequest request = new CustomerGetDetailRequest();
        request.customerId = customerId;
        // Declares CustomerInfo as the response type; getCustomer casts the callback data to that
        // class.
        request.setResponseClass(CustomerInfo.class);

        executeAsync(request, callback);
    }

    @Override
    public Observable<CustomerInfo> getCustomer(final String customerId) {
        return Observable.create(new Action1<Emitter<CustomerInfo>>() {
            @Override
            public void call(Emitter<CustomerInfo> emitter) {

                // The detail request is issued on subscription, so each subscriber triggers its
                // own lookup.
                loadCustomerInfo(customerId, new ModuleResultCallback() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onResult(int code, String message, Object data, Object businessData) {
                        // Only code 0 counts as success here, unlike the list queries, which also
                        // accept 10006.
                        if (code == 0) {
                            emitter.onNext((CustomerInfo) data);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(message));
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    public void countBirthCustomers(ModuleResultCallback callback) {
        executeAsync(new CountBirthCustomersRequest(), callback);
    }

    @Override
    public Observable<Integer> getBirthCustomerCount() {
        return Observable.create(new Action1<Emitter<Integer>>() {
            @Override
            public void call(Emitter<Integer> emitter) {

                // Each subscription issues a fresh count request.
                countBirthCustomers(new ModuleResultCallback() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onResult(int code, String message, Object data, Object businessData) {
                        int count;
                        try {
                            // The count arrives as a String; a null, non-String or non-numeric
                            // value falls back to 0, so "7" gives 7 and "abc" gives 0.
                            count = Integer.parseInt((String) data);
                        } catch (Exception e) {
                            count = 0;
                        }
                        // The fallback count is emitted on a success code as well, so a success
                        // with unreadable data shows as 0.
                        if (code == 0 || code == 10006) {
                            emitter.onNext(count);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(message));
                        }
                    }
                });

            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public void deleteCustomerById(final String customerId, ModuleResultCallback callback) {
        // Only the id is set on the request; the result goes straight to the caller's callback
        // with no interpretation here.
        CustomerDeleteRequest request = new CustomerDeleteRequest();
        request.customerId = customerId;
        executeAsync(request, callback);
    }

    @Override
    public void saveCustomer(final CustomerInfo customerInfo, ModuleResultCallback callback) {
        // The add, update, no-check update and no-check add methods differ only in the request
        // class that carries customerInfo; each passes the result straight to the caller's
        // callback.
        CustomerAddRequest request = new CustomerAddRequest();
        request.customerInfo = customerInfo;
        executeAsync(request, callback);
    }

    @Override
    public void updateCustomer(CustomerInfo customerInfo, ModuleResultCallback callback) {
        CustomerUpdateRequest request = new CustomerUpdateRequest();
        request.customerInfo = customerInfo;
        executeAsync(request, callback);
    }

    @Override
    public void updateCustomerNoCheck(CustomerInfo customerInfo, ModuleResultCallback callback) {
        CustomerUpdateNoCheckRequest request = new CustomerUpdateNoCheckRequest();
        request.customerInfo = customerInfo;
        executeAsync(request, callback);
    }

    @Override
    public void addCustomerNoCheck(CustomerInfo customerInfo, ModuleResultCallback callback) {
        CustomerAddNoCheckRequest request = new CustomerAddNoCheckRequest();
        request.customerInfo = customerInfo;
        executeAsync(request, callback);
    }

    @Override
    public void makeProposal(CustomerDTO customerDTO, ModuleResultCallback callback) {
        // The DTO goes to the request constructor; as with importContacts, the caller's callback
        // receives the raw result.
        executeAsync(new MakeProposalRequest(customerDTO), callback);
    }

    @Override
    public void importContacts(List<Contacts> contacts, ModuleResultCallback callback) {
        executeAsync(new ContactsImportRequest(contacts), callback);
    }

    //client side processing
    @Override
    public List<String> getSortKeys(List<CustomerInfo> customerInfos) {
        // Collects the distinct sort keys in the order they first appear: for keys A, A, B, C, B
        // the result is [A, B, C]. A null list gives an empty result.
        List<String> result = new ArrayList<>();
        int count = customerInfos == null ? 0 : customerInfos.size();
        for (int i = 0; i < count; i++) {
            String sortKey = customerInfos.get(i).getSortKey();
            // contains is a linear scan of the result, so the cost grows with the number of items
            // times the number of distinct keys.
            if (!result.contains(sortKey)) {
                result.add(sortKey);
            }
        }
        return result;
    }

    @Override
    public Map<String, Integer> indexSortKeys(List<CustomerInfo> customerInfos) {
        // Maps each sort key to the index of its first item: for keys A, A, B, C, B the map is
        // {A=0, B=2, C=3}, which is where each key's section starts when the list is grouped by
        // key.
        Map<String, Integer> map = new HashMap();
        int count = customerInfos == null ? 0 : customerInfos.size();
        for (int i = 0; i < count; i++) {
            String sortKey = customerInfos.get(i).getSortKey();
            // containsKey keeps the first index and skips later duplicates; a null key is stored
            // like any other, since HashMap allows one.
            if (!map.containsKey(sortKey)) {
                map.put(sortKey, i);
            }
        }
        return map;
    }


    //CUSTOMER CENTER

    public void countActives(ModuleResultCallback callback) {
        // Count request whose result getActiveCount parses.
        executeAsync(new CustomerCountRequest(), callback);
    }

    @Override
    public Observable<Integer> getActiveCount() {
        return Observable.create(new Action1<Emitter<Integer>>() {
            @Override
            public void call(Emitter<Integer> emitter) {
                countActives(new ModuleResultCallback() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onResult(int code, String message, Object data, Object businessData) {
                        int count;
                        try {
                            count = Integer.parseInt((String) data);
                        } catch (Exception e) {
                            // Same parsing as getBirthCustomerCount, except that a parse failure
                            // is logged through ZALog before falling back to 0.
                            ZALog.e(e.getLocalizedMessage());
                            count = 0;
                        }
                        if (code == 0 || code == 10006) {
                            emitter.onNext(count);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(message));
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    public void loadActiveGuests(String activityId, String activityAttendeeId, ModuleResultCallback callback) {
        // The activity id and attendee id go to the request constructor in that order.
        executeAsync(new CustomerDetailRequest(activityId, activityAttendeeId), callback);
    }

    @Override
    public Observable<List<ActiveGuestInfo>> getActiveGuests(final String activityId, final String activityAttendeeId) {
        return Observable.create(new Action1<Emitter<List<ActiveGuestInfo>>>() {
            @Override
            public void call(Emitter<List<ActiveGuestInfo>> emitter) {
                loadActiveGuests(activityId, activityAttendeeId, new ModuleResultCallback() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onResult(int code, String message, Object data, Object businessData) {
                        // As in queryCustomers, the cast is inside the try, so a wrong data type
                        // ends in onError; codes 0 and 10006 succeed.
                        try {
                            List<ActiveGuestInfo> guestInfos = (List<ActiveGuestInfo>) data;
                            if (code == 0 || code == 10006) {
                                emitter.onNext(guestInfos);
                                emitter.onCompleted();
                            } else {
                                emitter.onError(new Exception(message));
                            }
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    public void loadActiveDetails(ModuleResultCallback callback) {
        // Request for the activity detail list that getActiveDetails consumes.
        executeAsync(new ActivityCustomerListRequest(), callback);
    }

    @Override
    public Observable<List<ActiveDetail>> getActiveDetails() {
        return Observable.create(new Action1<Emitter<List<ActiveDetail>>>() {
            @Override
            public void call(Emitter<List<ActiveDetail>> emitter) {
                loadActiveDetails(new ModuleResultCallback() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onResult(int code, String message, Object data, Object businessData) {
                        try {
                            List<ActiveDetail> details = (List<ActiveDetail>) data;
                            // Same success rule as getActiveGuests: 0 or 10006 emits the list, and
                            // other codes become errors with the message.
                            if (code == 0 || code == 10006) {
                                emitter.onNext(details);
                                emitter.onCompleted();
                            } else {
                                emitter.onError(new Exception(message));
                            }
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    public void loadActive(String activityId, ModuleResultCallback callback) {
        ActivityDetailRequest request = new ActivityDetailRequest(activityId);
        // The response type is set to Active, so getActive can cast the data to it.
        request.setResponseClass(Active.class);
        executeAsync(request, callback);
    }

    @Override
    public Observable<Active> getActive(final String activityId) {
        return Observable.create(new Action1<Emitter<Active>>() {
            @Override
            public void call(Emitter<Active> emitter) {
                loadActive(activityId, new ModuleResultCallback() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onResult(int code, String message, Object data, Object businessData) {
                        // Only code 0 succeeds here; other codes become an error carrying the
                        // message.
                        if (code == 0) {
                            emitter.onNext((Active) data);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(message));
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    public void requestSaveRelation(String masterCustomerId, String slaveCustomerId, String relationCode, ModuleResultCallback callback) {
        // The arguments go to the request in master, slave, relation-code order.
        executeAsync(new CustomerRelationSaveRequest(masterCustomerId, slaveCustomerId, relationCode), callback);
    }

    @Override
    public Observable<Boolean> saveRelation(final String masterCustomerId, final String slaveCustomerId, final String relationCode) {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(Emitter<Boolean> emitter) {
                requestSaveRelation(masterCustomerId, slaveCustomerId, relationCode, new ModuleResultCallback() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onResult(int status, String message, Object data, Object businessData) {
                        // A success emits true and completes, so subscribers see either one true
                        // or an error, never false.
                        if (status == 0) {
                            emitter.onNext(true);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(message));
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    public void loadRelationCustomers(String masterCustomerId, String relationCode, int pageSize, int pageNumber, ModuleResultCallback callback) {
        // The request constructor receives pageNumber before pageSize, the reverse of this
        // method's own parameter order.
        executeAsync(new CustomerRelationQueryRequest(masterCustomerId, relationCode, pageNumber, pageSize), callback);
    }

    @Override
    public Observable<List<RelationCustomer>> getRelationCustomers(final String masterCustomerId, final String relationCode, final int pageSize, final int pageNumber) {
        return Observable.create(new Action1<Emitter<List<RelationCustomer>>>() {
            @Override
            public void call(final Emitter<List<RelationCustomer>> emitter) {
                loadRelationCustomers(masterCustomerId, relationCode, pageSize, pageNumber, new ModuleResultCallback() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onResult(int code, String message, Object data, Object oo) {
                        // Codes 0 and 10006 emit the data as the page of related customers; other
                        // codes become errors.
                        if (code == 0 || code == 10006) {
                            emitter.onNext((List<RelationCustomer>) data);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(message));
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    public void requestDeleteRelation(String customerRelationId, ModuleResultCallback callback) {
        // Deletes by the relation record's own id, not by the two customer ids.
        executeAsync(new CustomerRelationDeleteRequest(customerRelationId), callback);
    }

    @Override
    public Observable<Boolean> deleteRelation(final String customerRelationId) {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                requestDeleteRelation(customerRelationId, new ModuleResultCallback() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onResult(int code, String message, Object data, Object oo) {
                        // Only code 0 succeeds; the emitted true carries no data from the
                        // response.
                        if (code == 0) {
                            emitter.onNext(true);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(message));
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    public void loadRelationEntries(ModuleResultCallback callback) {
        // Fetches the relation-type tree that getRelationEntries caches.
        executeAsync(new CustomerRelationTypeRequest(), callback);
    }

    @Override
    public Observable<List<RelationEntry>> getRelationEntries() {
        // The cache is checked when this method is called, not at subscription, so an Observable
        // made before the first fetch completes still sends its own request.
        if (relationCache != null) {
            return Observable.just(relationCache);
        } else {
            return Observable.create(new Action1<Emitter<List<RelationEntry>>>() {
                @Override
                public void call(final Emitter<List<RelationEntry>> emitter) {
                    loadRelationEntries(new ModuleResultCallback() {
                        @Override
                        public boolean isCancelled() {
                            return false;
                        }

                        @Override
                        public void onResult(int code, String message, Object data, Object o) {
                            if (code == 0) {
                                // Only a code-0 result is cached; a failure leaves the cache null,
                                // so the next call fetches again.
                                relationCache = (List<RelationEntry>) data;
                                emitter.onNext(relationCache);
                                emitter.onCompleted();
                            } else {
                                emitter.onError(new Exception(message));
                            }
                        }
                    });
                }
            }, Emitter.BackpressureMode.LATEST);
        }
    }

    public void loadCustomerTag(String masterCustomerId, String slaveCustomerId, ModuleResultCallback callback) {
        // Request built from the master and slave customer ids.
        executeAsync(new CustomerRelationRequest(masterCustomerId, slaveCustomerId), callback);
    }

    @Override
    public Observable<String> getCustomerTag(final String masterCustomerId, final String slaveCustomerId) {
        return Observable.create(new Action1<Emitter<String>>() {
            @Override
            public void call(final Emitter<String> emitter) {
                loadCustomerTag(masterCustomerId, slaveCustomerId, new ModuleResultCallback() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onResult(int code, String message, Object data, Object o) {
                        // No code check here: the data, cast to String, is emitted and the stream
                        // completes for any result code.
                        emitter.onNext((String) data);
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public Observable<List<RelationDraweeView.RelationItem>> getRelationDrawees(final String masterCustomerId) {
        // Asks for page 1 of all relations (relation code null) with the static page size and zips
        // it with the relation entries. zipWith emits one combined list once both sources have
        // emitted, and an error from either ends the stream. When the entries are cached, only the
        // customer request goes to the network.
        return CustomerRepository.this.getRelationCustomers(masterCustomerId, null, pageSize, 1)
                .zipWith(CustomerRepository.this.getRelationEntries(), new Func2<List<RelationCustomer>, List<RelationEntry>, List<RelationDraweeView.RelationItem>>() {
                    @Override
                    public List<RelationDraweeView.RelationItem> call(List<RelationCustomer> relationCustomers, List<RelationEntry> relationEntries) {
                        // Pairs each related customer with its relation group, found through the
                        // entry tree.
                        return buildRelationDrawees(relationEntries, relationCustomers);
                    }
                });
    }

    public void loadCustomerByCode(String customerCode, ModuleResultCallback callback) {
        CustomerDetailByOpenIdRequest request = new CustomerDetailByOpenIdRequest(customerCode);
        // The customer code goes to the by-open-id request, with CustomerInfo as the response
        // type.
        request.setResponseClass(CustomerInfo.class);
        executeAsync(request, callback);
    }

    @Override
    public Observable<CustomerInfo> getCustomerByCode(final String customerCode) {
        return Observable.create(new Action1<Emitter<CustomerInfo>>() {
            @Override
            public void call(final Emitter<CustomerInfo> emitter) {
                loadCustomerByCode(customerCode, new ModuleResultCallback() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onResult(int code, String message, Object customerInfo, Object o) {
                        // Success is judged by the data type, not the result code: a CustomerInfo
                        // is emitted for any code, and anything else, null included, becomes an
                        // error with the message.
                        if (customerInfo != null && customerInfo instanceof CustomerInfo) {
                            emitter.onNext((CustomerInfo) customerInfo);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(message));
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    private List<RelationDraweeView.RelationItem> buildRelationDrawees(List<RelationEntry> relationEntries, List<RelationCustomer> result) {
        List<RelationDraweeView.RelationItem> items = new ArrayList<>();
        // A null customer list yields an empty list; otherwise each related customer becomes one
        // item in list order, and a null entry list still builds items, only without a group code.
        if (result == null) return items;
        for (RelationCustomer customer : result) {
            items.add(buildRelationDraweeByEntries(relationEntries, customer));
        }
        return items;
    }

    private RelationDraweeView.RelationItem buildRelationDrawee(RelationDraweeView.RelationTypeEnum relationTypeEnum, RelationCustomer customer) {
        RelationDraweeView.RelationItem item = new RelationDraweeView.RelationItem();
        // The label is the customer name and the tag keeps the RelationCustomer itself, so a click
        // handler can get back to the source record.
        item.info = new RelationDraweeView.RelationInfo(customer.relationName, relationTypeEnum);
        item.label = customer.customerName;
        item.tag = customer;
        // Uses the customer's image URL when it is non-empty; otherwise ResourceHelper picks an
        // icon by gender code.
        if (customer != null && !TextUtils.isEmpty(customer.customerImg)) {
            item.avatarUri = Uri.parse(customer.customerImg);
        } else {
            item.avatarUri = ResourceHelper.getRelationIconUri(customer.genderCode);
        }
        return item;
    }

    private RelationDraweeView.RelationItem buildRelationDraweeByEntries(List<RelationEntry> relationEntries, RelationCustomer customer) {
        // Maps the customer's fine-grained relation code to the code of the group that contains
        // it, then to the view's relation type enum.
        return buildRelationDrawee(RelationDraweeView.RelationTypeEnum.getRelationTypeEnum(findRelationCode(relationEntries, customer.relationCode)), customer);
    }

    private String findRelationCode(List<RelationEntry> relationEntries, String relationCode) {
        // Searches a two-level tree and returns the code of the first top-level entry whose
        // children include relationCode. With entries P (children P1, P2) and Q (child Q1), the
        // code P2 gives P. A code found nowhere, an empty code or a null entry list gives null.
        if (relationEntries != null && !TextUtils.isEmpty(relationCode)) {
            for (RelationEntry relationEntry : relationEntries) {
                if (containsRelationCode(relationEntry.children, relationCode)) {
                    return relationEntry.code;
                }
            }
        }
        return null;
    }

    private boolean containsRelationCode(List<RelationEntry> children, String relationCode) {
        // Checks only the direct children, not deeper levels; a null child list or an empty code
        // gives false.
        if (children != null && !TextUtils.isEmpty(relationCode)) {
            for (RelationEntry entry : children) {
                // equals is called on the child's code, so each child entry needs a non-null code.
                if (entry.code.equals(relationCode)) {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Declares the customer-center data operations in two styles: most queries return an rx Observable
 * that emits one result or an error, while the write and load operations report through a
 * ModuleResultCallback. The last two methods work locally on a list that is already loaded and
 * make no request. The implementation in this package sends network requests for the rest.
 */
package com.dallelix.insurance.modules.customercenter.data;

import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.customercenter.jsonbean.Active;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveDetail;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveGuestInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerDTO;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerQuery;
import com.dallelix.insurance.modules.customercenter.jsonbean.RelationCustomer;
import com.dallelix.insurance.modules.customercenter.jsonbean.RelationEntry;
import com.dallelix.insurance.widget.RelationDraweeView;
import com.dallelix.insurance.widget.fragment.contacts.Contacts;

import java.util.List;
import java.util.Map;

import rx.Observable;

public interface CustomerDataSource {

    Observable<Integer> getBirthCustomerCount();

    Observable<List<CustomerInfo>> queryCustomers(CustomerQuery customerQuery);

    Observable<CustomerInfo> getCustomer(String customerId);

    Observable<Integer> getActiveCount();

    Observable<Active> getActive(String activityId);

    Observable<List<ActiveDetail>> getActiveDetails();

    Observable<List<ActiveGuestInfo>> getActiveGuests(String activityId, String activityAttendeeId);

    Observable<Boolean> saveRelation(String masterCustomerId, String slaveCustomerId, String relationCode);

    /**
     * getRelationDrawees calls this with page 1 and a null relationCode to get the first page of
     * all relations.
     */
    Observable<List<RelationCustomer>> getRelationCustomers(String masterCustomerId, String relationCode, int pageSize, int pageNumber);

    Observable<Boolean> deleteRelation(String customerRelationId);

    /**
     * The implementation keeps the first successful result and returns it on later calls without a
     * new request.
     */
    Observable<List<RelationEntry>> getRelationEntries();

    /**
     * Combines the related customers of one master customer with the relation entries into avatar
     * items.
     */
    Observable<List<RelationDraweeView.RelationItem>> getRelationDrawees(String masterCustomerId);

    Observable<String> getCustomerTag(String masterCustomerId, String slaveCustomerId);

    Observable<CustomerInfo> getCustomerByCode(String customerCode);

    /**
     * Callback-style methods return nothing; the outcome arrives through callback.onResult as a
     * code, a message and data.
     */
    void loadBirthdayCustomers(ModuleResultCallback callback);

    void saveCustomer(CustomerInfo customerInfo, ModuleResultCallback callback);

    void updateCustomer(CustomerInfo customerInfo, ModuleResultCallback callback);

    void updateCustomerNoCheck(CustomerInfo customerInfo, ModuleResultCallback callback);

    void addCustomerNoCheck(CustomerInfo customerInfo, ModuleResultCallback callback);

    void loadCustomerInfo(String customerId, ModuleResultCallback callback);

    void makeProposal(CustomerDTO customerDTO, ModuleResultCallback callback);

    void importContacts(List<Contacts> contacts, ModuleResultCallback callback);

    void deleteCustomerById(String customerId, ModuleResultCallback callback);

    //below methods are executed at client side

    List<String> getSortKeys(List<CustomerInfo> customerInfos);

    /**
     * Gives each sort key the index of its first customer, which marks where that key's section
     * starts in a list grouped by key.
     */
    Map<String, Integer> indexSortKeys(List<CustomerInfo> customerInfos);


}

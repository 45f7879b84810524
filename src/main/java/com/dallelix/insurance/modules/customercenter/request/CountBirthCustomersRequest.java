/*
 * Request task for the count of birthday customers. Only the endpoint path is set, and parameters
 * and reply are left to the base class.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;

public class CountBirthCustomersRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String s) {
        return s + "/customer/countBirthCustomers";
    }
}

/*
 * Calls the hasJunior endpoint; only the URL path is overridden, and the task adds no parameters
 * of its own.
 */
package com.dallelix.insurance.modules.worklog.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;

public class HasJuniorTask extends HttpRequestTask{
    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl+"/junior/hasJunior";
    }
}

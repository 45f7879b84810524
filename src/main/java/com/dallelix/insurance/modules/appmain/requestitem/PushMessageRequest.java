/*
 * Targets /user/pushMessage and keeps the inherited parameters and response handling.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import com.dallelix.insurance.modulebase.HttpRequestTask;

public class PushMessageRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl+"/user/pushMessage";
    }
}

/*
 * Fetches one customer's details by openId. The openId is added to the request parameters after
 * the paging ones, the URL is the base URL plus a fixed path, and the JSON body, parsed as a list
 * of CustomerInfo, is replaced in the result by a single CustomerInfo.
 */
package com.dallelix.insurance.modules.customercenter.request

import com.google.gson.reflect.TypeToken
import com.dallelix.insurance.modulebase.HttpRequestTask
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo
import com.minofen.appbasemodule.net.RequestParam
import com.minofen.appbasemodule.network.RequestResult
import com.minofen.appbasemodule.utils.GsonUtils

/**
 * 客户中心-客户详情
 * @param openId 客户openId
 */
class CustomerDetailByOpenIdRequest(private var openId: String) : HttpRequestTask() {

    internal companion object {
        const val PATH_DETAIL = "/customer/getDetailByOpenId"
    }

    override fun addPagingParams(params: MutableList<RequestParam>?) {
        super.addPagingParams(params)
        params?.add(RequestParam("openId", openId))
    }

    /**
     * Keeps the full List<CustomerInfo> type at run time, so the parser can build CustomerInfo
     * elements.
     */
    private class CustomerInfoListType : TypeToken<List<CustomerInfo>>()
    override fun buildUrl(baseUrl: String?): String? {
        return "${baseUrl}$PATH_DETAIL"
    }

    override fun convertBody(result: RequestResult?) {
        val body = result?.data as String
        val type = CustomerInfoListType().type
        try {
            val detailList = GsonUtils.fromJsonList<CustomerInfo>(body, type)
            // The response is a list, and only its first entry is kept. A null or empty list
            // yields a blank CustomerInfo.
            val detail: CustomerInfo? = if (detailList?.isEmpty() == false) {
                detailList[0]
            } else {
                CustomerInfo()
            }
            result?.data = detail
        } catch (e: Exception) {
            e.printStackTrace()
            result?.data = CustomerInfo()
        }
    }
}

/*
 * Sends a request to a URL that is used unchanged when it is already absolute and is otherwise
 * appended to the base URL.
 */
package com.dallelix.insurance.modules.appmain.requestitem

import com.dallelix.insurance.modulebase.HttpRequestTask
import com.minofen.appbasemodule.network.RequestResult

/**
 * 根据URL规则进行请求。
 * @param url 请求接口url
 */
internal class UrlRequest(private var url: String) : HttpRequestTask() {
    override fun buildUrl(baseUrl: String?): String {
        // The "http" prefix also matches "https" URLs, so those are never joined to baseUrl.
        return if (url.startsWith("http")) {
            url
        } else {
            baseUrl + url
        }
    }

    override fun convertBody(result: RequestResult?) {
        val data = result?.data as String
        result?.data = data
    }
}

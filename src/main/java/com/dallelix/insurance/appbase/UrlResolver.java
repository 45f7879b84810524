/*
 * Prefixes AppConfig's base URL onto relative paths; null, empty and http-prefixed strings are
 * returned unchanged.
 */
package com.dallelix.insurance.appbase;

import com.minofen.appbasemodule.utils.StringUtils;

public class UrlResolver {

    public static String resolveUrl(String url) {

        if (StringUtils.isEmpty(url) || url.startsWith("http")) {
            return url;
        }

        return AppConfig.getBaseUrl() + url;
    }

}

/*
 * Holds one banner's key, value and image URL; getters return an empty string for null, and pass
 * value and imgUrl through UrlResolver.resolveUrl.
 */
package com.dallelix.insurance.modules.study.jsonbean;

import android.text.TextUtils;

import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modulebase.DataBaseItem;

public class BannerInfo extends DataBaseItem {

    public String key;
    public String value;
    public String imgUrl;

    public String getKey() {
        return key == null ? "" : key;
    }

    public String getValue() {
        return value == null ? "" : UrlResolver.resolveUrl(value);
    }

    public String getImgUrl() {
        return imgUrl == null ? "" : UrlResolver.resolveUrl(imgUrl);
    }

    /**
     * True only if all three raw fields are null or empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(key)
                && TextUtils.isEmpty(value)
                && TextUtils.isEmpty(imgUrl);
    }

}

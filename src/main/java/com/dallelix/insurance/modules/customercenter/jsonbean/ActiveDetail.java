package com.dallelix.insurance.modules.customercenter.jsonbean;

import android.text.TextUtils;

import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ActiveDetail extends DataBaseItem {
    public String id;
    public String type;
    public String name;
    public String description;// 活动描述
    public List<ActiveCustomer> customerList;
    public String imgUrl;

    // Returns null when imgUrl is null or empty, so callers must handle null. Otherwise it returns
    // imgUrl expanded by UrlResolver.resolveUrl.
    public String getImageUrl() {
        return TextUtils.isEmpty(imgUrl) ? null : UrlResolver.resolveUrl(imgUrl);
    }
}

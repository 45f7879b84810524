package com.dallelix.insurance.modules.customercenter.jsonbean;

import android.text.TextUtils;

import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modulebase.DataBaseItem;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ActiveGuestInfo extends DataBaseItem {
    public String id; // 多选中标识列表中唯一 guestID
    public String name;
    public String type;
    public String attentionTime;
    public String imgUrl;

    // Returns null for a null or empty imgUrl. Otherwise it returns the full URL from UrlResolver.
    public String getImgUrl() {
        return TextUtils.isEmpty(imgUrl) ? null : UrlResolver.resolveUrl(imgUrl);
    }
}

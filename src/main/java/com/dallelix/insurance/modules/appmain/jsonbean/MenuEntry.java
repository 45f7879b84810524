/*
 * A menu button with an id, a name, an icon and a target action, whose kind targetType selects as
 * native, web or redirect.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modulebase.DataBaseItem;

public class MenuEntry extends DataBaseItem {

    public static final String TYPE_NATIVE = "native";
    public static final String TYPE_WEBVIEW = "web";
    public static final String TYPE_REDIRECT = "redirect";

    public String menuBtnId;
    public String menuBtnName;
    /**
     * Defaults to "web" when the data sets no icon type.
     */
    public String iconType = "web";
    public String iconUrl;
    public String targetType; // native, web, redirect
    public MenuAction target;
    public boolean isAdd = false;
    public int order;

    /**
     * Matching ignores case; a null targetType makes all three checks false.
     */
    public boolean isNative() {
        return TYPE_NATIVE.equalsIgnoreCase(targetType);
    }

    public boolean isWebview() {
        return TYPE_WEBVIEW.equalsIgnoreCase(targetType);
    }

    public boolean isRedirect() {
        return TYPE_REDIRECT.equalsIgnoreCase(targetType);
    }

    public String getIconUrl() {
        // The raw iconUrl passes through UrlResolver on every call.
        return UrlResolver.resolveUrl(iconUrl);
    }

}

package com.minofen.appbasemodule.webview;

import java.io.Serializable;

/**
 * H5 页面交给原生分享的数据
 */
public class LocalShareData implements Serializable {
    /**
     * Share channels offered, as converted by ZAWebView.convertType.
     */
    public int[] typeSet;
    public String url;
    public String imageUrl;
    public String title;
    public String desc;
    /**
     * JavaScript function called with the share result.
     */
    public String callback;
    /**
     * Mini-program share: page URL for old clients and the mini-program path.
     */
    public String webPageUrl;
    public String path;
    /**
     * Type of the web page being shared ("webtype" of the hosting page).
     */
    public String shareType;
}

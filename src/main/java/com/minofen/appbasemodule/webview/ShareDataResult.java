/*
 * The outcome of a share, sent back to the page: the channel used and its result.
 */
package com.minofen.appbasemodule.webview;

/**
 * 分享结果，序列化后回传给 H5
 */
public class ShareDataResult {
    public String channel;
    public String result;
}

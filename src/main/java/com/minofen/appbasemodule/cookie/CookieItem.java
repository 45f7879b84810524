/*
 * Plain public fields with no validation; any of them may be null.
 */
package com.minofen.appbasemodule.cookie;

/**
 * 备份的 cookie
 */
public class CookieItem {
    public String name;
    public String value;
    public String domain;
}

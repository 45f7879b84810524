/*
 * A mutable record filled through setters, on top of DataBaseItem. Until they are set, the strings
 * are null and the selection flag is false; no setter checks or normalizes its argument.
 */
package com.dallelix.insurance.widget.fragment.contacts;

import com.dallelix.insurance.modulebase.DataBaseItem;

/**
 * One phone contact: display name, normalized phone, section key (A-Z or #) and whether it is selected.
 */
public class Contacts extends DataBaseItem {

    private String name;
    private String phone;
    /**
     * Stored as given; the A-Z or # value has to be computed by the caller.
     */
    private String sortKey;
    /**
     * Only changed through setSel.
     */
    private boolean sel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}

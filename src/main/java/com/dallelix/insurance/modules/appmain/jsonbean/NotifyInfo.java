/*
 * Bean for one response's notices: getNotifies returns the stored list itself, which is null until
 * one is set.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

/**
 * The notices /product/notifyProduct returned.
 */
public class NotifyInfo extends DataBaseItem {

    private List<Notify> notifies;

    public List<Notify> getNotifies() {
        return notifies;
    }

    public void setNotifies(List<Notify> notifies) {
        this.notifies = notifies;
    }
}

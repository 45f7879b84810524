/*
 * A plain pair of strings used for income breakdown lists.
 */
package com.dallelix.insurance.modules.income.bean;

import com.dallelix.insurance.modulebase.DataBaseItem;

/**
 * 收入分配详情
 */
public class Entry extends DataBaseItem {
    public String key;
    public String value;
}

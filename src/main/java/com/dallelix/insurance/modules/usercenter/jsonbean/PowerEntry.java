package com.dallelix.insurance.modules.usercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

/**
 * One granted power of the menuPower tree from /role/getPowerByCode; child holds the powers
 * nested under it.
 */
public class PowerEntry extends DataBaseItem {

    public String powerCode;
    public List<PowerEntry> child;
}

package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

/**
 * One group of the full menu (/menu/list userMenuList): its title and its buttons.
 */
public class ModuleEntry extends DataBaseItem {

    public String menuDesc;
    public List<MenuEntry> menuBtnList;

}

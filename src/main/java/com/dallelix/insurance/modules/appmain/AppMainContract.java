/*
 * Declares the MVP pairs for the app main screen. The menu presenter keeps the user's common
 * menus, and its view shows them next to every module. The module presenter chooses modules, and
 * its view reports the result.
 */
package com.dallelix.insurance.modules.appmain;

import com.dallelix.insurance.BasePresenter;
import com.dallelix.insurance.BaseView;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.modules.appmain.jsonbean.ModuleEntry;

import java.util.List;
import java.util.Set;

public interface AppMainContract {

    public interface MenuPresenter extends BasePresenter {
        List<MenuEntry> getMenuList();

        void setMenuList(List<MenuEntry> menuList);

        void addMenu(MenuEntry entry);

        void removeMenu(MenuEntry menuEntry);

    }

    /**
     * The view gets the common list, an editable copy of it, and the full list grouped as
     * ModuleEntry items, and reports the outcome of a save through saveResult.
     */
    public interface MenuView extends BaseView<MenuPresenter> {

        void showDialog(boolean show);

        void showMessage(String msg);

        void setCommonMenuList(List<MenuEntry> commonMenuList);

        void setCommonEditMenuList(List<MenuEntry> commonMenuList);

        void setAllMenuList(List<ModuleEntry> allMenuList);

        List<MenuEntry> getCommonMenuList();

        void saveResult(boolean result);
    }

    public interface ModulePresenter extends BasePresenter {
        /**
         * The opened module IDs arrive as one String, and the insurance group names arrive as a
         * set.
         */
        void selectModules(String openModuleIds, Set<String> insuranceGroups);
    }

    public interface ModuleView extends BaseView<ModulePresenter> {
        void showDialog(boolean show);

        void showMessage(String msg);

        void reset();
    }

}

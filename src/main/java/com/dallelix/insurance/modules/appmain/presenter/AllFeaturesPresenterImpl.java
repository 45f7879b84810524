/*
 * Drives the menu-editing screen. start fetches the common menu list and the module list together,
 * sorts both by order, flags module entries whose id is in the common list, and hands both lists
 * to the view. The presenter is itself the Comparator for those sorts. addMenu and removeMenu edit
 * the view's common list in place, keep the isAdd flags in step and re-render moduleList.
 * setMenuList saves a list using each entry's position as its order, and posts MenuChangedEvent
 * when the save succeeds. start must run first, because it sets dataControl.
 */
package com.dallelix.insurance.modules.appmain.presenter;

import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.AppMainContract;
import com.dallelix.insurance.modules.appmain.api.AppMainService;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.modules.appmain.jsonbean.ModuleEntry;
import com.dallelix.insurance.util.RxBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.Subscriber;

public class AllFeaturesPresenterImpl implements AppMainContract.MenuPresenter, Comparator<MenuEntry> {

    private AppMainContract.MenuView view;
    /**
     * Looked up in start, so it is null until start has run; loadMenus and setMenuList both
     * dereference it.
     */
    private AppMainService dataControl;

    /**
     * Module list from the last load; addMenu and removeMenu re-render it, and removeMenu searches
     * it by menuBtnId. It stays null until loadMenus emits.
     */
    private List<ModuleEntry> moduleList;
    /**
     * Replaced by reference in loadMenus and setMenuList, and returned as is by getMenuList, so it
     * becomes null when the service emits a null common list.
     */
    private List<MenuEntry> commonMenuList = new ArrayList<>();

    /**
     * Orders menu entries ascending by their order field; the presenter passes itself to
     * Collections.sort.
     */
    @Override
    public int compare(MenuEntry entry1, MenuEntry entry2) {
        return compareOrder(entry1, entry2);
    }

    /**
     * Sign comes from subtracting the orders: orders 3 and 5 give -2, so the entry with order 3
     * sorts first.
     */
    public int compareOrder(MenuEntry entry1, MenuEntry entry2) {
        return entry1.order - entry2.order;
    }

    /**
     * One element of the save payload: the button id plus the entry's list position as a string,
     * built in setMenuList and serialized by SaveMenuRequest.
     */
    public static class MenuItem {
        public String menuBtnId;
        public String order;
    }

    /**
     * Marker with no data, posted on RxBus only after saveMenuAsync emits true.
     */
    public static class MenuChangedEvent implements RxBus.BusEvent {

    }

    /**
     * Registers with the view right away; the service is not fetched until start.
     */
    public AllFeaturesPresenterImpl(AppMainContract.MenuView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        dataControl = (AppMainService) HQAppManager.getModuleDataControl("appmain");
        loadMenus();
    }

    private void loadMenus() {
        view.showDialog(true);
        // zipWith pairs the first emission of each source. The combiner returns only modules, so
        // the common list travels to onNext through commonMenuList.
        dataControl.observeMenuEntries()
                .zipWith(dataControl.observeModuleEntries(), new Func2<List<MenuEntry>, List<ModuleEntry>,
                        List<ModuleEntry>>() {
                    @Override
                    public List<ModuleEntry> call(List<MenuEntry> commonMenus, List<ModuleEntry> modules) {
                        // Each module's buttons are sorted by order, then flagged isAdd where the
                        // common list holds an entry with the same menuBtnId; matching is by id,
                        // not by reference.
                        if (modules != null) {
                            for (ModuleEntry module : modules) {
                                if (module.menuBtnList != null) {
                                    // 排序
                                    Collections.sort(module.menuBtnList, AllFeaturesPresenterImpl.this);
                                    markAddedEntries(module.menuBtnList, commonMenus);
                                }
                            }
                        }
                        // After sorting, every common entry is flagged as added.
                        if (commonMenus != null) {
                            Collections.sort(commonMenus, AllFeaturesPresenterImpl.this);
                            for (MenuEntry entry : commonMenus) {
                                entry.isAdd = true;
                            }
                        }
                        commonMenuList = commonMenus;
                        return modules;
                    }
                })
                .subscribe(new Subscriber<List<ModuleEntry>>() {
                    @Override
                    public void onCompleted() {
                        view.showDialog(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showDialog(false);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<ModuleEntry> modules) {
                        onMenusLoaded(modules);
                    }

                    // Sets the common list before the module list and keeps modules for later
                    // addMenu and removeMenu calls.
                    public void onMenusLoaded(List<ModuleEntry> modules) {
                        view.setCommonMenuList(commonMenuList);
                        view.setAllMenuList(modules);
                        moduleList = modules;
                    }
                });
    }

    @Override
    public void setMenuList(final List<MenuEntry> menuList) {
        view.showDialog(true);
        Observable.just(menuList)
                .flatMapIterable(new Func1<List<MenuEntry>, Iterable<MenuEntry>>() {
                    @Override
                    public Iterable<MenuEntry> call(List<MenuEntry> entries) {
                        return toIterable(entries);
                    }

                    public Iterable<MenuEntry> toIterable(List<MenuEntry> entries) {
                        // A null list becomes an empty one, so toList still emits and an empty
                        // save is sent.
                        return entries == null ? new ArrayList<MenuEntry>() : entries;
                    }
                })
                .map(new Func1<MenuEntry, MenuItem>() {
                    @Override
                    public MenuItem call(MenuEntry entry) {
                        return toMenuItem(entry);
                    }

                    public MenuItem toMenuItem(MenuEntry entry) {
                        MenuItem menuItem = new MenuItem();
                        menuItem.menuBtnId = entry.menuBtnId;
                        // indexOf returns the first equal element's index, so entries A, B, C get
                        // "0", "1", "2"; two equal entries would both get the first one's index.
                        menuItem.order = String.valueOf(menuList.indexOf(entry));
                        return menuItem;
                    }
                })
                .toList()
                .flatMap(new Func1<List<MenuItem>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(List<MenuItem> menuItems) {
                        return saveMenu(menuItems);
                    }

                    public Observable<Boolean> saveMenu(List<MenuItem> menuItems) {
                        return dataControl.saveMenuAsync(menuItems);
                    }
                })
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        view.showDialog(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hides the dialog and shows the error text; commonMenuList is left
                        // unchanged.
                        view.showDialog(false);
                        view.showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(Boolean saved) {
                        onSaved(saved);
                    }

                    // The view gets the result and menuList becomes the common list whether saved
                    // is true or false; only true posts MenuChangedEvent.
                    public void onSaved(Boolean saved) {
                        view.saveResult(saved);
                        view.setCommonMenuList(menuList);
                        commonMenuList = menuList;
                        if (saved) {
                            RxBus.getInstance().post(new MenuChangedEvent());
                        }
                    }
                });
    }

    @Override
    public void addMenu(MenuEntry entry) {
        List<MenuEntry> list = view.getCommonMenuList();
        if (list == null) {
            list = new ArrayList<>();
        }
        // With 7 entries present the add is refused with a message and nothing changes; with 6 the
        // entry is added, making 7.
        if (list.size() >= 7) {
            view.showMessage("最多添加7个菜单");
            return;
        }
        // The flag is set on the passed object only; unlike removeMenu, moduleList is not searched
        // by menuBtnId before re-rendering.
        entry.isAdd = true;
        list.add(entry);
        view.setCommonEditMenuList(list);

        // 同步图标到相应的分类
        view.setAllMenuList(moduleList);
    }

    @Override
    public void removeMenu(MenuEntry entry) {
        entry.isAdd = false;
        List<MenuEntry> list = view.getCommonMenuList();
        if (list == null) {
            // With no common list the method returns after clearing entry.isAdd, and the module
            // grid is not refreshed.
            return;
        }
        // List.remove uses equals and removes only the first equal element.
        list.remove(entry);

        // 同步图标到相应的分类
        MenuEntry target = findEntryInModules(moduleList, entry);
        if (target != null) {
            target.isAdd = false;
        }

        // 更新UI
        view.setCommonEditMenuList(list);
        view.setAllMenuList(moduleList);
    }

    @Override
    public List<MenuEntry> getMenuList() {
        return commonMenuList;
    }

    @Override
    public void stop() {

    }

    private boolean containsEntry(List<MenuEntry> menuList, MenuEntry entry) {
        return findEntry(menuList, entry) != null;
    }

    /**
     * Linear scan that returns the first element with the same menuBtnId. It returns null when
     * either argument is null or nothing matches. equals is called on each element's id, so every
     * element needs a non-null menuBtnId.
     */
    private MenuEntry findEntry(List<MenuEntry> menuList, MenuEntry entry) {
        if (menuList == null || entry == null) {
            return null;
        }
        for (MenuEntry me : menuList) {
            if (me.menuBtnId.equals(entry.menuBtnId)) {
                return me;
            }
        }
        return null;
    }

    /**
     * Stops at the first module that holds the id, so a button listed in two modules is found only
     * in the earlier one.
     */
    private MenuEntry findEntryInModules(List<ModuleEntry> modules, MenuEntry entry) {
        if (modules == null || entry == null) {
            return null;
        }
        MenuEntry target = null;
        for (ModuleEntry module : modules) {
            target = findEntry(module.menuBtnList, entry);
            if (target != null) {
                break;
            }
        }
        return target;
    }

    /**
     * Only sets isAdd to true, never clears it. Each entry scans addedList once, so the cost is
     * entries times addedList size.
     */
    private void markAddedEntries(List<MenuEntry> entries, List<MenuEntry> addedList) {
        if (entries == null || addedList == null) {
            return;
        }
        for (MenuEntry e : entries) {
            if (containsEntry(addedList, e)) {
                e.isAdd = true;
            }
        }
    }

}

/*
 * Contract for study data: banners, news pages, menus, title searches, reading counts, collections
 * and detail lookups. Each operation can report through a ModuleResultCallback, and banners, news
 * and menus also come as Observables that emit one value and complete.
 */
package com.dallelix.insurance.modules.study.data;

import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.study.jsonbean.BannerInfo;
import com.dallelix.insurance.modules.study.jsonbean.LableDto;
import com.dallelix.insurance.modules.study.jsonbean.NewsInfo;

import java.util.List;

import rx.Observable;

public interface StudyDataSource {
    /** 查询横幅*/
    Observable<List<BannerInfo>> observeBanners(String menuId);
    /**
     * Callback form of observeBanners; the Observable variant wraps this call.
     */
    void loadBanners(String menuId, ModuleLifecycle.ModuleResultCallback callback);
    /**内容列表加载*/
    Observable<List<NewsInfo>> observeNews(String menuId, int pageNo, int pageSize);
    /**
     * Takes the same paging arguments that observeNews forwards unchanged.
     */
    void queryContentByMenuId(String menuId, int pageNo, int pageSize, ModuleLifecycle.ModuleResultCallback callback);
    /**内容库搜索*/
    void queryContentByTitle(String title, int pageNo, int pageSize, ModuleLifecycle.ModuleResultCallback callback);
    /**标签获取*/
    void loadMenus(String menuType, String menuId, ModuleLifecycle.ModuleResultCallback callback);
    /**
     * Emits the menu list taken from the loaded menu response.
     */
    Observable<List<LableDto>> observeMenus(String menuType, String menuId);
    /**删除已读或收藏*/
    void deleteCollectOrHistory(String deltype, String type, List<String> ids, ModuleLifecycle.ModuleResultCallback callback);
    /** 已读状态*/
    /**内容已读过*/
    void countReading(String contentid, ModuleLifecycle.ModuleResultCallback callback);
    /**
     * Online variant of the title search, with the same paging arguments.
     */
    void queryOnlineContentByTitle(String title, int pageNo, int pageSize, ModuleLifecycle.ModuleResultCallback callback);
    /**内容详细*/
    void queryContentById(String contentid, ModuleLifecycle.ModuleResultCallback callback);
    /**
     * Sends only the content id; the outcome arrives through the callback.
     */
    void saveCollection(String contentId, ModuleLifecycle.ModuleResultCallback callback);
    /**我的收藏/浏览记录*/
    void queryCollection(String key, int pageNo, int pageSize, ModuleLifecycle.ModuleResultCallback callback);

}

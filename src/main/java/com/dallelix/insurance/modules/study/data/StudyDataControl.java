/*
 * Network-backed study data source. Each query fills a request object with its parameters and
 * hands it, with the caller's callback, to executeAsync from BaseNetworkModule. Three Observable
 * methods wrap the banner, news and menu callbacks with RxJava 1 emitters. A code of 0 becomes one
 * value followed by completion, and any other code becomes an error carrying the server message.
 * StudyModule creates and initializes the controller, and other code reaches it through the
 * StudyDataSource interface.
 */
package com.dallelix.insurance.modules.study.data;

import android.content.Context;

import com.dallelix.insurance.modulebase.BaseNetworkModule;
import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.study.jsonbean.BannerInfo;
import com.dallelix.insurance.modules.study.jsonbean.LableDto;
import com.dallelix.insurance.modules.study.jsonbean.LableInfo;
import com.dallelix.insurance.modules.study.jsonbean.NewsInfo;
import com.dallelix.insurance.modules.study.jsonbean.StudyInfo;
import com.dallelix.insurance.modules.study.jsonbean.VideoInfo;
import com.dallelix.insurance.modules.study.request.BannerListRequest;
import com.dallelix.insurance.modules.study.request.CountReadingOrHistoryRequest;
import com.dallelix.insurance.modules.study.request.DeleteCollectOrHistoryRequest;
import com.dallelix.insurance.modules.study.request.QueryCollectionRequest;
import com.dallelix.insurance.modules.study.request.QueryContentAndMenuByMenuIdRequest;
import com.dallelix.insurance.modules.study.request.QueryContentByIdRequest;
import com.dallelix.insurance.modules.study.request.QueryContentByTitleRequest;
import com.dallelix.insurance.modules.study.request.QueryMenuRequest;
import com.dallelix.insurance.modules.study.request.QueryOnlineContentByTitleRequest;
import com.dallelix.insurance.modules.study.request.SaveCollectionRequest;

import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class StudyDataControl extends BaseNetworkModule implements StudyDataSource {
            /**
             * Only delegates to the base initialization with the owning module.
             */
            @Override
            public void initialize(Context context, final Module module) {
                super.initialize(context, module);
    }

    @Override
    @SuppressWarnings("all")
    public Observable<List<BannerInfo>> observeBanners(final String menuId) {
        // Observable.create runs this action once per subscription, so the request starts when
        // someone subscribes, not when this method is called.
        return Observable.create(new Action1<Emitter<List<BannerInfo>>>() {
            public void call(Emitter<List<BannerInfo>> emitter) {
                loadBanners(menuId, new ModuleLifecycle.ModuleResultCallback() {
                    public void onResult(int code, String message, Object result, Object extra) {
                        if (code == 0) {
                            // The result is cast unchecked to a list; a success emits exactly one
                            // list and then completes.
                            emitter.onNext((List<BannerInfo>) result);
                            emitter.onCompleted();
                        } else {
                            // Failures carry only the message text; the numeric code is dropped.
                            emitter.onError(new Exception(message));
                        }
                    }

                    public boolean isCancelled() {
                        // The callback never reports cancellation, so unsubscribing does not mark
                        // the request cancelled.
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public void loadBanners(String menuId, ModuleLifecycle.ModuleResultCallback callback) {
        BannerListRequest request = new BannerListRequest();
        request.setMenuId(menuId);
        // BannerInfo is named as the response class, while observeBanners consumes the result as a
        // list of it.
        request.setResponseClass(BannerInfo.class);
        executeAsync(request, callback);
    }

    @Override
    public Observable<List<NewsInfo>> observeNews(final String menuId, final int pageNo, final int pageSize) {
        // Same emitter pattern as observeBanners, backed by queryContentByMenuId with the page
        // number and size passed through unchanged.
        return Observable.create(new Action1<Emitter<List<NewsInfo>>>() {
            public void call(Emitter<List<NewsInfo>> emitter) {
                queryContentByMenuId(menuId, pageNo, pageSize, new ModuleLifecycle.ModuleResultCallback() {
                    public void onResult(int code, String message, Object result, Object extra) {
                        if (code == 0) {
                            emitter.onNext((List<NewsInfo>) result);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(message));
                        }
                    }

                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public void queryContentByTitle(String title, int pageNo, int pageSize, ModuleLifecycle.ModuleResultCallback callback) {
        // No response class is set here, unlike the banner, menu, detail, collection and online
        // search requests.
        QueryContentByTitleRequest request = new QueryContentByTitleRequest();
        request.setPageSize(pageSize);
        request.setRequestedPage(pageNo);
        request.setTitle(title);
        executeAsync(request, callback);
    }

    public void loadMenus(String menuType, String menuId, ModuleLifecycle.ModuleResultCallback callback) {
        QueryMenuRequest request = new QueryMenuRequest();
        request.setMenuType(menuType);
        request.setMenuId(menuId);
        // The response parses to a LableInfo wrapper, which observeMenus unwraps.
        request.setResponseClass(LableInfo.class);
        executeAsync(request, callback);
    }

    public Observable<List<LableDto>> observeMenus(final String menuType, final String menuId) {
        return Observable.create(new Action1<Emitter<List<LableDto>>>() {
            public void call(Emitter<List<LableDto>> emitter) {
                loadMenus(menuType, menuId, new ModuleLifecycle.ModuleResultCallback() {
                    public void onResult(int code, String message, Object data, Object extra) {
                        if (code == 0) {
                            // Only the wrapper's menu field is emitted, so subscribers receive the
                            // label list itself.
                            emitter.onNext(((LableInfo) data).menu);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(message));
                        }
                    }

                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    /** 删除或已读*/
    @Override
    public void deleteCollectOrHistory(String history, String collection, List<String> contentIds, ModuleLifecycle.ModuleResultCallback callback) {
        // Parameters are copied into the request unchanged: history and collection as the given
        // strings, and the id list as a whole.
        DeleteCollectOrHistoryRequest request = new DeleteCollectOrHistoryRequest();
        request.setContentIds(contentIds);
        request.setCollection(collection);
        request.setHistory(history);
        executeAsync(request, callback);
    }
    @Override
    public void queryContentByMenuId(String menuId, int requestedPage, int pageSize, ModuleLifecycle.ModuleResultCallback callback) {
        // Feeds observeNews, which consumes the result as a list of NewsInfo.
        QueryContentAndMenuByMenuIdRequest request = new QueryContentAndMenuByMenuIdRequest();
        request.setMenuId(menuId);
        request.setRequestedPage(requestedPage);
        request.setPageSize(pageSize);
        executeAsync(request, callback);
    }

    @Override
    public void queryContentById(String contentId, ModuleLifecycle.ModuleResultCallback callback) {
        QueryContentByIdRequest request = new QueryContentByIdRequest();
        request.setContentId(contentId);
        // VideoInfo is the response type; StudyUtil casts the result to it before opening the PDF
        // viewer.
        request.setResponseClass(VideoInfo.class);
        executeAsync(request, callback);
    }

    @Override
    public void queryCollection(String key, int pageNo, int pageSize, ModuleLifecycle.ModuleResultCallback callback) {
        QueryCollectionRequest request = new QueryCollectionRequest();
        request.setKey(key);
        request.setRequestedPage(pageNo);
        request.setPageSize(pageSize);
        // The key is passed through unchanged; results parse to StudyInfo, as in the online title
        // search.
        request.setResponseClass(StudyInfo.class);
        executeAsync(request, callback);
    }

    @Override
    public void countReading(String contentId, ModuleLifecycle.ModuleResultCallback callback) {
        // StudyUtil calls this first when opening an article and moves on to the detail lookup
        // only on code 0.
        CountReadingOrHistoryRequest request = new CountReadingOrHistoryRequest();
        request.setContentId(contentId);
        executeAsync(request, callback);
    }

    @Override
    public void saveCollection(String contentId, ModuleLifecycle.ModuleResultCallback callback) {
        SaveCollectionRequest request = new SaveCollectionRequest();
        request.setContentId(contentId);
        executeAsync(request, callback);
    }
    @Override
    public void queryOnlineContentByTitle(String title, int pageNo, int pageSize,ModuleLifecycle.ModuleResultCallback callback) {
        QueryOnlineContentByTitleRequest request = new QueryOnlineContentByTitleRequest();
        request.setPageSize(pageSize);
        request.setRequestedPage(pageNo);
        request.setTitle(title);
        // Unlike queryContentByTitle, this title search parses its response to StudyInfo.
        request.setResponseClass(StudyInfo.class);
        executeAsync(request, callback);
    }
}

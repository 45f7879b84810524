/*
 * Fetches data dictionaries either from the local dictionary manager or by a network request.
 * Results of requests without a company are cached in the global app store. getDictItems chooses
 * the path: a type flagged 1 with no company reads HQDataDicManager; otherwise getDictItem tries
 * the cache, falls back to loadDictFromServer wrapped in an Observable, and flatMap unwraps the
 * item's child list. loadDictFromServer converts a DictEntry response into a dictionary item
 * before passing it on.
 */
package com.dallelix.insurance.modules.dict.repository;

import android.text.TextUtils;

import com.dallelix.insurance.appbase.AppDataStore;
import com.dallelix.insurance.modulebase.BaseNetworkModule;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.dict.DictModule;
import com.dallelix.insurance.modules.dict.bean.DictEntry;
import com.dallelix.insurance.modules.dict.request.DictItemRequest;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;
import com.minofen.appbasemodule.datadictionary.HQDataDicManager;

import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DictRepositoryImpl extends BaseNetworkModule implements DictRepository {
    public void loadDictFromServer(final String companyId, String key, final ModuleLifecycle.ModuleResultCallback callback) {
        DictItemRequest dictItemRequest = new DictItemRequest(key, companyId);
        dictItemRequest.setResponseClass(DictEntry.class);
        executeAsync(dictItemRequest, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String retMsg, Object resultData, Object cookie) {
                // Only a DictEntry result is converted; any other result data is passed on
                // unchanged.
                Object tdata = resultData;
                if (tdata instanceof DictEntry) {
                    tdata = DictEntry.conversion((DictEntry) tdata);
                }
                callback.onResult(resultCode, retMsg, tdata, cookie);
            }

            @Override
            public boolean isCancelled() {
                // Cancellation is delegated to the caller's callback.
                return callback.isCancelled();
            }
        });
    }

    public Observable<HQDataDicItem> getDictItem(final String companyId, final String key) {
        // For example, key "gender" with an empty company gives "gender", and with company "12"
        // gives "gender_12".
        final String cacheKey = buildCacheKey(companyId, key);
        final HQDataDicItem saved = (HQDataDicItem) AppDataStore.instance.getGlobalValue(cacheKey);
        // The cache is used only when companyId is empty; with a company, every call goes to the
        // server.
        if (TextUtils.isEmpty(companyId) && saved != null) {
            return Observable.just(saved);
        } else {
            // The request is sent on subscription, and each subscriber triggers its own request.
            return Observable.create(new Action1<Emitter<HQDataDicItem>>() {
                @Override
                public void call(final Emitter<HQDataDicItem> emitter) {
                    loadDictFromServer(companyId, key, new ModuleLifecycle.ModuleResultCallback() {
                        @Override
                        public void onResult(int resultCode, String retMsg, Object resultData, Object cookie) {
                            // Result code 0 counts as success, and the result data is cast to
                            // HQDataDicItem.
                            if (resultCode == 0) {
                                // only dictionaries without a company are cached
                                if(TextUtils.isEmpty(companyId)){
                                    AppDataStore.instance.putGlobalValue(cacheKey, resultData);
                                }
                                emitter.onNext((HQDataDicItem) resultData);
                                emitter.onCompleted();
                            } else {
                                // Any non-zero code becomes an error carrying the server's
                                // message.
                                emitter.onError(new Exception(retMsg));
                            }
                        }

                        @Override
                        public boolean isCancelled() {
                            // This callback never reports cancellation, so the result is always
                            // delivered to the emitter.
                            return false;
                        }
                    });
                }
            }, Emitter.BackpressureMode.LATEST);
        }
    }

    private static final String buildCacheKey(String companyId, String key) {
        StringBuilder sb = new StringBuilder(key);
        if (!TextUtils.isEmpty(companyId)) {
            sb.append("_");
            sb.append(companyId);
        }
        return sb.toString();
    }

    @Override
    public Observable<List<HQDataDicItem>> getDictItems(String companyId, DictModule.DictType type) {
        // Only a type flagged 1 with no company reads the local dictionary; everything else goes
        // through getDictItem.
        if (type.type == 1 && TextUtils.isEmpty(companyId)) {
            return getLocalItemsObservable(type.key);
        } else {
            return getDictItem(companyId, type.key)
                    .flatMap(new Func1<HQDataDicItem, Observable<List<HQDataDicItem>>>() {
                        @Override
                        public Observable<List<HQDataDicItem>> call(HQDataDicItem item) {
                            // A null item becomes a null list in a single emission rather than an
                            // error.
                            if (item == null) {
                                return Observable.just(null);
                            } else {
                                return Observable.just(item.getItemList());
                            }
                        }
                    });
        }
    }

    private List<HQDataDicItem> getLocalItems(String key) {
        return HQDataDicManager.instance.getTypeListItem(key);
    }

    private Observable<List<HQDataDicItem>> getLocalItemsObservable(String key) {
        return Observable.just(getLocalItems(key));
    }
}

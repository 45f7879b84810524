/*
 * Process-wide singleton key-value store on disk. init resolves the storage directory once. After
 * that, each put, has and get joins namespace and key, hashes them with MD5, and uses the digest
 * as the entry name in that directory. Global values use the same calls under the "global"
 * namespace.
 */
package com.dallelix.insurance.appbase;

import android.content.Context;

import com.minofen.appbasemodule.core.storage.StorageManager;
import com.minofen.appbasemodule.securety.HashUtil;
import com.minofen.appbasemodule.utils.DiskCacheUtils;

public class AppDataStore {

    public static final AppDataStore instance = new AppDataStore();
    private String storePath;

    private AppDataStore() {

    }

    public void init(Context context) {
        StorageManager.init(context);

        storePath = StorageManager.getStorePath();
    }

    private String hashKey(String key) {
        return HashUtil.hash(key, HashUtil.HashType.MD5.toString());
    }

    public boolean putValue(String namespace, String key, Object value) {
        // init must have run first, because storePath stays null until then.
        String hashedKey = hashKey(namespace + key);
        return DiskCacheUtils.put(storePath, hashedKey, value);
    }

    public boolean hasValue(String namespace, String key) {
        String hashedKey = hashKey(namespace + key);
        return DiskCacheUtils.contains(storePath, hashedKey);
    }

    public <T> T getValue(String namespace, String key) {
        String hashedKey = hashKey(namespace + key);

        Object rtv = DiskCacheUtils.get(storePath, hashedKey);

        if (rtv == null) {
            return null;
        }

        // Unchecked cast: the type is not checked here, so a mismatch fails where the caller uses
        // the value.
        return (T) rtv;
    }

    public void putGlobalValue(String key, Object value) {
        putValue("global", key, value);
    }

    public <T> T getGlobalValue(String key) {
        return getValue("global", key);
    }
}

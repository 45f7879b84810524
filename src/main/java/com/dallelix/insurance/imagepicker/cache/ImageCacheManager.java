/*
 * Lazily created process-wide holder. When first built, it makes sure a PickerSample folder exists
 * in the picker cache directory. It then hands out one ImageFileCache for the Image subfolder,
 * created on the first request.
 */
package com.dallelix.insurance.imagepicker.cache;

import com.dallelix.insurance.appbase.HQAppManager;
import com.imnjh.imagepicker.util.PickerFiles;

import java.io.File;

public class ImageCacheManager {

    private ImageFileCache cache;

    private static ImageCacheManager instance;
    public static synchronized ImageCacheManager getInstance() {
        if(instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    private ImageCacheManager() {
        initPickerDir();
    }

    private void initPickerDir() {
        File baseCacheDir = PickerFiles.getCacheDir(HQAppManager.instance.getApplicationContext());
        ensureDirectory(baseCacheDir);
    }

    /**
     * Returns true when the folder was just created or already is a directory, and false when
     * mkdirs fails or a plain file has that name.
     */
    private boolean ensureDirectory(final File pickerTempFile) {
        boolean ensured = false;
        File file = new File(pickerTempFile, "PickerSample");
        if (!file.exists()) {
            if (file.mkdirs()) ensured = true;
        } else {
            if (file.isDirectory()) ensured = true;
        }
        return ensured;
    }

    public ImageFileCache getCache() {
        if(cache == null) {
            cache = new ImageFileCache("Image");
        }
        return cache;
    }
}

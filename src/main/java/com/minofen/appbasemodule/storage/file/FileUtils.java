package com.minofen.appbasemodule.storage.file;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * Marks the file as just used by setting its modification time to now; the disk cache evicts
     * the entries with the oldest time first.
     */
    public static boolean markFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        return file.setLastModified(System.currentTimeMillis());
    }
}

package com.lanrinix.core;

/**
 * 存储配置：崩溃日志、logcat 和性能数据写入的目录
 */
public class StorageConfig {
    /**
     * Base directory; SuperDogManager.init appends "LanriNix" to it.
     */
    public String path;
}

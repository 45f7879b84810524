/*
 * Stores each value with Java serialization in a file named by its key inside dir, and creates dir
 * on put. put overwrites any existing file and returns false on failure, for example for a value
 * that is not Serializable. get returns null both for a missing file and for a failed read, so a
 * stored null looks the same as no entry. contains only checks that a regular file exists and does
 * not read it.
 */
package com.minofen.appbasemodule.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializable values kept as one file per key in a folder.
 */
public class DiskCacheUtils {

    public static boolean put(String dir, String key, Object value) {
        new File(dir).mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
            return true;
        } catch (Exception e) {
            ZALog.e("DiskCacheUtils", "put " + key + ": " + e);
            return false;
        }
    }

    public static boolean contains(String dir, String key) {
        return new File(dir, key).isFile();
    }

    public static Object get(String dir, String key) {
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            ZALog.e("DiskCacheUtils", "get " + key + ": " + e);
            return null;
        }
    }
}

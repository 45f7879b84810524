/*
 * Looks up a file's MIME type from the text after the last dot in its name, using Android's
 * MimeTypeMap.
 */
package com.minofen.appbasemodule.utils;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileMimeUtils {
    public static String getFileExtension(File file) {
        String uri = file.getName();
        int lastDot = uri.lastIndexOf(".");
        // Requiring lastDot > 0 skips names that start with a dot: ".profile" gives "", while
        // "a.tar.gz" gives "gz".
        if (lastDot > 0) {
            return uri.substring(lastDot + 1);
        }
        return "";
    }

    public static String getMimeType(File file) {
        String extension = getFileExtension(file);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getMimeTypeFromExtension(extension);
    }

}

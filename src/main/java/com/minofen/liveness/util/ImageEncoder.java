/*
 * Converts image bytes to and from Base64 text; null passes through as null.
 */
package com.minofen.liveness.util;

import android.util.Base64;

/**
 * Base64 text form of the liveness images.
 */
public class ImageEncoder {
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // NO_WRAP keeps the whole text on one line.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.decode(text, Base64.DEFAULT);
    }
}

/*
 * Maps a payload class to the numeric description text stored ahead of it, and maps the number
 * back to the class. Only SignatureBundle, numbered 1, is known; any other class or number throws
 * IllegalArgumentException.
 */
package cn.org.bjca.anysign.android.api.core.core.bean;

import cn.org.bjca.anysign.android.api.core.SignatureBundle;

/**
 * Numeric descriptions stored in front of each cached payload, naming the class it holds.
 */
public class DataObjDescripter {
    private static final int SIGNATURE_BUNDLE = 1;

    public static String getDescriptionFromClass(Class<?> type) {
        // Calling equals on the constant side lets a null type reach the throw instead of failing
        // here.
        if (SignatureBundle.class.equals(type)) {
            return String.valueOf(SIGNATURE_BUNDLE);
        }
        throw new IllegalArgumentException("no description for " + type);
    }

    public static Class<?> getClassFromDescription(int description) {
        if (description == SIGNATURE_BUNDLE) {
            return SignatureBundle.class;
        }
        throw new IllegalArgumentException("unknown description " + description);
    }
}

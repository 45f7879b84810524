package cn.org.bjca.anysign.android.api.core.util.codec;

import android.util.Base64;

/**
 * Text form of binary evidence: unwrapped Base64.
 */
public class ByteEncoder {
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

package cn.org.bjca.anysign.android.api.core.util;

import java.nio.charset.Charset;

/**
 * Reads the numeric description stored in front of a cached payload.
 */
public class DescriptionReader {
    public static int read(byte[] description) {
        return Integer.parseInt(new String(description, Charset.forName("UTF-8")).trim());
    }
}

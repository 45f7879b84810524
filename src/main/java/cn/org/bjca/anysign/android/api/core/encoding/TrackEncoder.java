/*
 * Compresses the UTF-8 bytes of a track string at the best compression level and returns unwrapped
 * Base64; a null track yields null.
 */
package cn.org.bjca.anysign.android.api.core.encoding;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.Deflater;

/**
 * Packs a pen track ("x,f1,f2,f3" lines) into the Script.Data text: deflated, then Base64.
 */
public class TrackEncoder {
    public static String encode(String points) {
        if (points == null) {
            return null;
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(points.getBytes(Charset.forName("UTF-8")));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Each deflate call fills at most 4096 bytes, so the loop drains the output until finished
        // for tracks that need more than one buffer.
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            out.write(buffer, 0, n);
        }
        // Frees the Deflater's native memory at once instead of leaving it to garbage collection.
        deflater.end();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

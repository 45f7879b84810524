package cn.org.bjca.anysign.android.api.core.encoding.security;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

import cn.org.bjca.wsecx.WSecXInterfaceImpl;

/**
 * Security helpers of the datagram: the crypto engine, the work-order hash and the CRC32 digest.
 */
public class ByteEncoder {
    private static WSecXInterfaceImpl securityInstance;

    public static synchronized WSecXInterfaceImpl getSecurityInstance(Context context) {
        if (securityInstance == null) {
            securityInstance = new WSecXInterfaceImpl();
        }
        return securityInstance;
    }

    /** SHA-256 of the data, Base64 without line breaks. */
    public static String hash(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.encodeToString(digest.digest(data), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC32 of the data as eight hex digits. */
    public static String crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return String.format("%08x", crc.getValue());
    }
}

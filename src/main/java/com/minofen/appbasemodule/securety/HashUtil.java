/*
 * Hashes bytes or strings with a MessageDigest algorithm named by string and returns the digest as
 * lowercase hex. hash encodes the string as ASCII and passes it to digest, which looks up the
 * algorithm and hands the digest bytes to toHex. HashType supplies the two algorithm names through
 * toString.
 */
package com.minofen.appbasemodule.securety;

import com.minofen.appbasemodule.utils.ZALog;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    static String MD5_NAME = "MD5";
    static String SHA1_NAME = "SHA1";

    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * toString returns the algorithm name, so HashType.SHA1.toString() gives "SHA1", ready for
     * digest's algorithm parameter.
     */
    public enum HashType {
        MD5(MD5_NAME),
        SHA1(SHA1_NAME);

        private String name;

        HashType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first, so MD5 gives 32 characters and
     * SHA1 gives 40. Masking before the shift avoids sign extension: byte 0xAB (-85) & 0xf0 is
     * 0xA0, and shifted right by 4 it is 10, giving 'a'; & 0xf is 11, giving 'b'.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            sb.append(Character.forDigit((bytes[i] & 0xf0) >> 4, 16));
            sb.append(Character.forDigit((bytes[i] & 0xf), 16));
        }

        return sb.toString();
    }

    public static String digest(byte[] b, String algorithm) {
        MessageDigest messageDigest = null;
        byte[] d = null;
        try {
            messageDigest = MessageDigest.getInstance(algorithm.toString());
            messageDigest.update(b);
            d = messageDigest.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return toHex(d);

    }

    public static String hash(String str, String algorithm) {
        // the hashed input may be sensitive, so only the algorithm is logged
        ZALog.d("getHashCode type = " + algorithm);
        // ASCII encoding replaces each non-ASCII character with '?' before hashing.
        String result = digest(str.getBytes(Charset.forName("ASCII")), algorithm);
        ZALog.d("result = " + result);
        return result;
    }
}

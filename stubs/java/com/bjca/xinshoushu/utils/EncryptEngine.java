// Stand-in for the BJCA handwriting SDK's EncryptEngine (com.bjca.xinshoushu.utils), which no
// registry serves: symmetric encryption of the datagram and of the session cache via javax.crypto.
package com.bjca.xinshoushu.utils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding; the random 16-byte IV is written in front of the cipher text. A key of
 * 16, 24 or 32 bytes is used as is, any other key is replaced by its SHA-256.
 */
public class EncryptEngine {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data);
        byte[] out = new byte[IV_LENGTH + body.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return out;
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        if (data == null || data.length < IV_LENGTH) {
            throw new GeneralSecurityException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    /** Encrypts (the name the session cache uses). */
    public static byte[] a(byte[] data, byte[] key) throws GeneralSecurityException {
        return encrypt(data, key);
    }

    /** Decrypts (the name the session cache uses). */
    public static byte[] b(byte[] data, byte[] key) throws GeneralSecurityException {
        return decrypt(data, key);
    }

    private static SecretKeySpec keySpec(byte[] key) throws GeneralSecurityException {
        byte[] k = key;
        if (k.length != 16 && k.length != 24 && k.length != 32) {
            k = MessageDigest.getInstance("SHA-256").digest(key);
        }
        return new SecretKeySpec(k, "AES");
    }
}

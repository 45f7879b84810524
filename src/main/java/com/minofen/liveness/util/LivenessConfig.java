/*
 * Keeps the key id, key secret and group id in static fields, shared by the whole process; each
 * stays null until its setter runs.
 */
package com.minofen.liveness.util;

/**
 * Credentials of the current liveness check, set by ResultCode.startDetect.
 */
public class LivenessConfig {
    /**
     * Each setter overwrites the earlier value; no getter checks for null.
     */
    private static String keyId;
    private static String keySecret;
    private static String groupId;

    public static String getKeyId() {
        return keyId;
    }

    public static void setKeyId(String keyId) {
        LivenessConfig.keyId = keyId;
    }

    public static String getKeySecret() {
        return keySecret;
    }

    public static void setKeySecret(String keySecret) {
        LivenessConfig.keySecret = keySecret;
    }

    public static String getGroupId() {
        return groupId;
    }

    public static void setGroupId(String groupId) {
        LivenessConfig.groupId = groupId;
    }
}

/*
 * Static helpers that report device facts: the OS release string, the device name from
 * StringUtils, and the telephony device id read through the context in AppContextHolder. The three
 * string getters turn a null or empty answer into "" so callers never get null.
 */
package com.minofen.appbasemodule.securety;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.minofen.appbasemodule.core.app.AppContextHolder;
import com.minofen.appbasemodule.utils.StringUtils;

public class DeviceInfo {

    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 获取系统版本号,如:6.0,5.0
     */
    public static String getOsVersion() {
        String version = Build.VERSION.RELEASE;

        if (StringUtils.isEmpty(version)) {
            return "";
        }
        return version;
    }

    /**
     * 获取设备名称
     */
    public static String getDeviceName() {
        @SuppressWarnings("deprecation")
        final String encoded = StringUtils.getDeviceName();

        if (StringUtils.isEmpty(encoded)) {
            return "";
        }

        return encoded;
    }

    /**
     * 设备 ID (IMEI)
     */
    public static String getDeviceId() {
        String deviceId = readTelephonyDeviceId(AppContextHolder.getContext());
        if (StringUtils.isEmpty(deviceId)) {
            return "";
        }
        return deviceId;
    }

    /**
     * getDeviceId throws SecurityException when the phone-state permission is not granted.
     * Catching it turns that case into "", which getDeviceId then treats like a missing id.
     */
    private static String readTelephonyDeviceId(Context context) {
        @SuppressWarnings("deprecation")
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static byte[] encrypt(byte[] aesKey) {
        return null;
    }

    public static byte[] decrypt(byte[] aesKey) {
        return null;
    }

    /**
     * A mutable box for one string, starting as "" rather than null.
     */
    public static class Holder {
        public String value = "";
    }
}

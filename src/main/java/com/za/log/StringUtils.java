/*
 * Provides a blank check used to reject null, empty or whitespace-only text, and a percent-encoder
 * for four characters.
 */
package com.za.log;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.equals("") || str.trim().equals("");
    }

    /**
     * 将特殊字符替换为 URL 编码形式
     */
    public static String encodeSpecialChars(String value) {
        // Example: "a+b?" becomes "a%2Bb%3F". Blank input, null included, is returned unchanged.
        if (!isBlank(value)) {
            String[] chars = new String[]{"+", "$", "*", "?"};
            String[] URLEncodeChars = new String[]{"%2B", "%24", "%2A", "%3F"};
            for (int i = 0; i < chars.length; i++) {
                value = value.replace(chars[i], URLEncodeChars[i]);
            }
        }
        return value;
    }

}

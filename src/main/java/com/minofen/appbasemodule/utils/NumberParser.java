/*
 * Parses decimal strings to int or Long. When parsing fails, it prints the stack trace and returns
 * 0, so a real "0" and a failure look the same.
 */
package com.minofen.appbasemodule.utils;

public class NumberParser {

    /**
     * A null input, "12a" and an out-of-range value such as "3000000000" all end at 0.
     */
    public static int parseInt(String str) {
        int value = 0;
        try {
            value = Integer.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static Long parseLong(String str) {
        Long result = 0L;
        try {
            result = Long.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

package cn.org.bjca.anysign.android.api.config;

import java.util.ArrayList;

/**
 * The permissions the signing API found missing, kept for the whole process.
 */
public class PermissionList {
    private static ArrayList<String> unsupportedList;

    public static void setUnsupportedList(ArrayList<String> list) {
        unsupportedList = list;
    }

    public static ArrayList<String> getUnsupportedList() {
        return unsupportedList;
    }
}

/*
 * Shares one Gson instance. fromJsonList needs listType to be the full generic list type, or the
 * elements lose their type.
 */
package com.minofen.appbasemodule.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtils {

    public static final Gson gson = new Gson();

    public static <T> List<T> fromJsonList(String json, Type listType) {
        return gson.fromJson(json, listType);
    }
}

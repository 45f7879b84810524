/*
 * Holds one label entry of key, value and type; the key and value getters return an empty string
 * for null, while type is read straight from the field.
 */
package com.dallelix.insurance.modules.study.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class LableDto extends DataBaseItem {

    /**
     * Type codes are strings, so compare them with equals, not ==.
     */
    public static final String TYPE_COMMON = "1";
    public static final String TYPE_LECTURE = "2";
    public static final String TYPE_COURSE = "3";
    public static final String TYPE_EXAM = "4";

    public String key;
    public String value;
    public String type;

    public String getKey() {
        return key == null ? "" : key;
    }

    public String getValue() {
        return value == null ? "" : value;
    }

}

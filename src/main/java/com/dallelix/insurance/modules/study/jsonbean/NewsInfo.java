/*
 * Groups a list of StudyDTO items under a key and an id, with getters that return an empty string
 * for null strings and the raw list.
 */
package com.dallelix.insurance.modules.study.jsonbean;

import android.text.TextUtils;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

public class NewsInfo extends DataBaseItem {

    public String key;
    public String id;
    public List<StudyDTO> value;

    public String getKey() {
        return key == null ? "" : key;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public List<StudyDTO> getValue() {
        return value;
    }

    /**
     * True only when key and id are null or empty and the list is null or has no items.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(key) && TextUtils.isEmpty(id) && (value == null || value.isEmpty());
    }

}

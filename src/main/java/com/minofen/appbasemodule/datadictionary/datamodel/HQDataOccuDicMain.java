/*
 * Holds one occupation dictionary group: a name, its OccupationInfo entries and a type string. The
 * getters turn null or empty fields into "" or an empty list.
 */
package com.minofen.appbasemodule.datadictionary.datamodel;

import com.minofen.appbasemodule.utils.StringUtils;

import java.util.Collections;
import java.util.List;

/**
 * 职业字典对象类
 */

public class HQDataOccuDicMain {
    private String name;
    private List<OccupationInfo> item;
    private String glType;

    public String getName() {
        if (StringUtils.isEmpty(name)) {
            return "";
        }
        return name;
    }

    public List<OccupationInfo> getItemList() {
        // Collections.emptyList() is immutable, so a caller must not add to the result while item
        // is unset.
        return item == null ? Collections.<OccupationInfo>emptyList() : item;
    }

    public String getGlType() {
        if (StringUtils.isEmpty(glType)) {
            return "";
        }
        return glType;
    }
}

/*
 * Holds a tree of code and name entries and converts it recursively into an HQDataDicItem tree,
 * keyed by code with name as the value.
 */
package com.dallelix.insurance.modules.customercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class RelationEntry extends DataBaseItem {
    public String name;
    public String code;
    public List<RelationEntry> children;

    // Null input gives null; children go through the list overload, so a leaf's item list is null.
    public static HQDataDicItem transfrom(RelationEntry source) {
        if (source == null) return null;
        HQDataDicItem dicItem = new HQDataDicItem();
        dicItem.setKey(source.code);
        dicItem.setValue(source.name);
        dicItem.setItem(transfrom(source.children));
        return dicItem;
    }

    // Null or empty input gives null, not an empty list; otherwise the items keep source order,
    // and a null element maps to a null item.
    public static List<HQDataDicItem> transfrom(List<RelationEntry> sourceList) {
        if (sourceList == null || sourceList.isEmpty()) return null;
        List<HQDataDicItem> list = new ArrayList<>();
        for (RelationEntry entry : sourceList) {
            list.add(transfrom(entry));
        }
        return list;
    }
}

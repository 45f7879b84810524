/*
 * Converts dictionary entries, including any nested child entries, into HQDataDicItem trees. The
 * single-entry and list overloads call each other recursively to walk the tree.
 */
package com.dallelix.insurance.modules.dict.bean;

import com.dallelix.insurance.modulebase.DataBaseItem;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;

import java.util.ArrayList;
import java.util.List;

public class DictEntry extends DataBaseItem {

    public String key;

    public String name;

    public String code;

    public String type;

    public List<DictEntry> items;

    /**
     * Maps code to key, name to value, key to ext value and type to type, then converts the
     * children through the list overload. A null entry gives a null result.
     */
    public static HQDataDicItem conversion(DictEntry entry) {
        HQDataDicItem result = null;
        if (entry != null) {
            result = new HQDataDicItem();
            result.setKey(entry.code);
            result.setValue(entry.name);
            result.setExtValue(entry.key);
            result.setType(entry.type);

            result.setItem(conversion(entry.items));
        }
        return result;
    }

    public static List<HQDataDicItem> conversion(List<DictEntry> entryList) {
        // A null or empty list yields null rather than an empty list, so a leaf entry's converted
        // item gets a null child list.
        int count = entryList == null ? 0 : entryList.size();
        List<HQDataDicItem> result = null;
        if (count > 0) {
            result = new ArrayList<>();
            for (DictEntry entry : entryList) {
                result.add(conversion(entry));
            }
        }
        return result;
    }

}

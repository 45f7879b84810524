/*
 * Wraps a list of LableDto entries under menu; getMenu returns the field as is, so it can be null.
 */
package com.dallelix.insurance.modules.study.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

public class LableInfo extends DataBaseItem {

    public List<LableDto> menu;

    public List<LableDto> getMenu() {
        return menu;
    }

}

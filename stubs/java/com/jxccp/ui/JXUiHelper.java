// Stand-in for the jxccp customer-service chat SDK (com.jxccp), which no registry serves: the
// look of its screens (the title bar colour).
package com.jxccp.ui;

import android.graphics.Color;

public class JXUiHelper {
    private static final JXUiHelper instance = new JXUiHelper();
    private int titleBgColor = Color.rgb(0x21, 0x96, 0xF3);

    public static JXUiHelper getInstance() {
        return instance;
    }

    /**
     * Despite the name, the value is a colour (ARGB), not a resource id.
     */
    public void setmTitleBgColorId(int color) {
        titleBgColor = color;
    }

    public int getTitleBgColor() {
        return titleBgColor;
    }
}

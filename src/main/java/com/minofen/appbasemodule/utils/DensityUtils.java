package com.minofen.appbasemodule.utils;

import android.content.Context;

/**
 * Converts between pixels and density-independent units with the display metrics of the context.
 */
public class DensityUtils {

    /**
     * Pixels to scaled pixels, rounded to the nearest whole sp.
     */
    public static int pxToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / scaledDensity + 0.5f);
    }

    /**
     * Density-independent pixels to pixels, rounded to the nearest whole pixel.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}

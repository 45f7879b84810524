package com.dallelix.insurance.util;

import android.content.Context;
import android.content.res.Resources;

import com.minofen.appbasemodule.utils.StringUtils;

/**
 * Status bar sizes for screens that draw their own title bar under a translucent status bar, and
 * the distance between two map points.
 */
public class StatusBarUtil {

    /**
     * Mean earth radius in metres.
     */
    private static final double EARTH_RADIUS = 6371000.0;

    /**
     * The status bar height in pixels, read from the framework's dimension; 0 when it has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The space content must leave at the top: the status bar height where the status bar is
     * translucent (and content runs under it), 0 otherwise.
     */
    public static int getStatusBarOffset(Context context) {
        return StringUtils.supportsTranslucentStatusBar() ? getStatusBarHeight(context) : 0;
    }

    /**
     * Great-circle distance in metres between (longitude1, latitude1) and (longitude2,
     * latitude2), in degrees.
     */
    public static double calculateDistance(double longitude1, double latitude1,
                                           double longitude2, double latitude2) {
        double lat1 = Math.toRadians(latitude1);
        double lat2 = Math.toRadians(latitude2);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

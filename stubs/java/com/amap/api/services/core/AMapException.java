// Stand-in for the AMap search SDK's AMapException (com.amap.api.services), whose POI search is a
// cloud service: the code a search that succeeded is answered with.
package com.amap.api.services.core;

public class AMapException {
    public static final int CODE_AMAP_SUCCESS = 1000;
}

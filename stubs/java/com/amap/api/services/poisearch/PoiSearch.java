// Stand-in for the AMap search SDK's POI search (com.amap.api.services), a cloud service: with no
// map data here, it answers from the position it is given. Around the bound's centre it places
// PLACES points within the radius, one a category of the query's types, nearest first, each titled
// with its category, direction and distance and described by its coordinates; a page at a time
// (pages from 1, page 0 is the first), delivered on the main thread with AMap's success code 1000.
// Without a bound it finds nothing.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Locale;

public class PoiSearch {

    /** AMap's code of a search that succeeded. */
    public static final int SUCCESS = AMapException.CODE_AMAP_SUCCESS;

    /** How many places there are around a position. */
    static final int PLACES = 20;

    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    /** What to search: a keyword (unused here) and categories separated by "|", a page of a size. */
    public static class Query {
        private final String types;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String types) {
            this.types = types;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setDistanceSort(boolean distanceSort) {
        }
    }

    /** A circle to search in: its centre and radius in metres. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(search());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, SUCCESS);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> page = new ArrayList<>();
        if (bound == null) {
            return page;
        }
        String[] categories = query.types == null ? new String[]{"地点"} : query.types.split("\\|");
        int first = Math.max(query.pageNum - 1, 0) * query.pageSize;
        for (int i = first; i < Math.min(first + query.pageSize, PLACES); i++) {
            int metres = (i + 1) * bound.radius / (PLACES + 1);
            double bearing = Math.toRadians(i * 137.5 % 360);
            double latitude = bound.center.getLatitude() + metres * Math.cos(bearing) / 111320;
            double longitude = bound.center.getLongitude()
                    + metres * Math.sin(bearing) / (111320 * Math.cos(Math.toRadians(bound.center.getLatitude())));
            String title = categories[i % categories.length] + "（" + DIRECTIONS[(int) Math.round(i * 137.5 % 360 / 45) % 8]
                    + metres + "米）";
            String where = String.format(Locale.US, "%.5f,%.5f", longitude, latitude);
            page.add(new PoiItem("P" + i, new LatLonPoint(latitude, longitude), title, where));
        }
        return page;
    }
}

/*
 * Finds the device's current position and then lists nearby points of interest for the work-log
 * location picker. The constructor registers with the app-wide LocationHelper, builds a
 * distance-sorted category query returning 10 items per page, and binds itself to the view;
 * start() begins locating. The first successful fix stops locating, gives the view a POI built
 * from that fix, and starts an async search within 500 m. Results reach the view through
 * onPoiSearched. loadLocation requests later pages, selectPoi records the user's pick, getLocation
 * turns it into a Location, and stop() ends locating and unregisters.
 */
package com.dallelix.insurance.modules.worklog.presenter;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.location.LocationHelper;
import com.dallelix.insurance.modules.worklog.WorkLogContract;
import com.dallelix.insurance.modules.worklog.bean.Location;
import com.minofen.appbasemodule.utils.GsonUtils;

public class WorkLogLocationPresenter
    implements AMapLocationListener, PoiSearch.OnPoiSearchListener,
    WorkLogContract.LocationPresenter {
    private static final String TAG = "b";

    private WorkLogContract.LocationView view;
    private LocationHelper locationService;
    /**
     * Written only by selectPoi; getLocation needs it set to a non-null POI before it is called.
     */
    private PoiItem selectedPoi;

    private PoiSearch.Query poiQuery;
    private PoiSearch poiSearch;

    /**
     * Counts every location callback since construction, successes included, and is never reset.
     */
    private int locationRetryCount = 0;
    /**
     * Starts at 0 and only increases: the first search reads page 0, and each loadLocation asks
     * for the next page.
     */
    private int pageNum = 0;

    public WorkLogLocationPresenter(WorkLogContract.LocationView v) {
        view = v;

        locationService = HQAppManager.instance.locationService;
        locationService.registerLocationListener(this);

        // A null keyword with the "|"-separated category list limits results to those categories
        // without matching any text.
        poiQuery =
            new PoiSearch.Query(null,
                "餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|" +
                    "政府机构及社会团体|科教文化服务|金融保险服务|公司企业");
        poiQuery.setPageSize(10);
        poiQuery.setPageNum(pageNum);
        poiQuery.setDistanceSort(true);

        // The view is cast to Context, so the LocationView passed in must also be a Context such
        // as an activity.
        poiSearch = new PoiSearch((Context) view, poiQuery);
        poiSearch.setOnPoiSearchListener(this);

        view.setPresenter(this);
    }

    @Override public void stop() {
        locationService.stopLocation();
        locationService.unregisterLocationListener(this);
    }

    @Override public void loadLocation() {
        // The page is incremented before searching, so the first call requests page 1 and the next
        // page 2. The 500 m bound set after the fix stays on the search, so later pages remain in
        // the same area.
        pageNum++;
        poiSearch.getQuery().setPageNum(pageNum);
        poiSearch.searchPOIAsyn();
    }

    @Override public void selectPoi(PoiItem poiItem) {
        selectedPoi = poiItem;
    }

    /**
     * The address joins city, district name and snippet with no separator. For the
     * current-location POI built in onLocationChanged, city and district are empty strings, so the
     * address is just the fix's address.
     */
    @Override public Location getLocation() {
        LatLonPoint latLonPoint = selectedPoi.getLatLonPoint();
        Location location = new Location();
        location.latitude = latLonPoint.getLatitude();
        location.longitude = latLonPoint.getLongitude();
        location.location =
            selectedPoi == null ? null : selectedPoi.getTitle();
        location.address =
            selectedPoi.getCityName() + selectedPoi.getAdName() + selectedPoi.getSnippet();
        return location;
    }

    @Override public void start() {
        //开始定位
        locationService.startLocation();
    }

    @Override public void onLocationChanged(AMapLocation amapLocation) {
        // Counted before the success check, so a successful callback also uses up one of the 10.
        locationRetryCount++;

        // An error code of 0 marks a valid fix; a null location or any other code takes the
        // failure branch.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            Log.i(TAG, "onLocationChanged\t" + GsonUtils.gson.toJson(amapLocation));

            // 停止定位，获取成功位置后不再回调
            locationService.stopLocation();

            //获取当前地址，新建PoiItem
            LatLonPoint location = new LatLonPoint(amapLocation.getLatitude(),
                amapLocation.getLongitude());
            // The current place becomes a POI with an empty id, the fix's POI name as title and
            // its address as snippet.
            PoiItem poi =
                new PoiItem("", location, amapLocation.getPoiName(), amapLocation.getAddress());
            poi.setAdName("");
            poi.setCityName("");
            view.setCurrentLocation(poi);

            //设置PoiSearch
            poiSearch.setBound(new PoiSearch.SearchBound(location, 500));
            //异步搜索
            poiSearch.searchPOIAsyn();
        } else {
            // 获取位置失败，记录错误信息
            if (amapLocation != null) {
                Log.i(TAG, "location error\t" + "errorCode:" +
                    amapLocation.getErrorCode() +
                    "\t" +
                    "errorInfo:" +
                    amapLocation.getErrorInfo());
            }

            // After 10 callbacks in total, locating stops; the listener stays registered until
            // stop() is called.
            if (locationRetryCount >= 10) {
                // 定位失败超过10次，定位功能停用
                locationService.stopLocation();

                onPoiResultEmpty(null);
            }
        }
    }

    private void onPoiResultEmpty(PoiResult result) {
    }

    @Override public void onPoiSearched(PoiResult result, int i) {
        // A non-success code or a null result leaves the view's list unchanged.
        if (i != AMapException.CODE_AMAP_SUCCESS || result == null) {
            onPoiResultEmpty(result);
            return;
        }
        Log.i(TAG, "onPoiSearched\t" + "result:" + result.toString() + "\t" + "i:" + i);
        view.setOtherLocation(result.getPois());
    }

    /**
     * Only logs; single-item searches are not used further here.
     */
    @Override public void onPoiItemSearched(PoiItem poiItem, int i) {
        Log.i(TAG, "onPoiItemSearched\t" + "poi:" + poiItem.toString() + "\t" + "i:" + i);
    }
}

/*
 * Wraps one AMap location client set up with a fixed set of options. Callers register a listener
 * and call startLocation to receive fixes, then call stopLocation and unregisterLocationListener
 * when done. The client is created in the constructor, so every method can use it straight away.
 */
package com.dallelix.insurance.location;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationHelper {

    // location client
    private AMapLocationClient locationClient = null;
    // location option
    private AMapLocationClientOption clientOption;
    private Object lock = new Object();


    public LocationHelper(Context context) {
        synchronized (lock){
            if(locationClient == null){
                locationClient = new AMapLocationClient(context);
                locationClient.setLocationOption(getDefaultOption());
            }
        }

    }

    /**
     * For a null listener this returns false and leaves the client unchanged; otherwise it returns
     * true once the listener is set.
     */
    public boolean registerLocationListener(AMapLocationListener listener){
        boolean isSuccess = false ;
        if(null != listener){
            locationClient.setLocationListener(listener);
            isSuccess = true ;
        }
        return isSuccess ;
    }

    public void unregisterLocationListener(AMapLocationListener listener){
        if(null != listener){
            locationClient.unRegisterLocationListener(listener);
        }
    }

    /**
     * Builds the options once and caches them, so later calls return the same object. They ask for
     * high-accuracy mode without waiting for GPS first, an HTTP timeout of 30000, and repeated
     * fixes at an interval of 2000 until stopped. They also ask for reverse-geocoded addresses,
     * Wi-Fi scanning and cached fixes.
     */
    public AMapLocationClientOption getDefaultOption(){
        if( clientOption == null ) {
            clientOption = new AMapLocationClientOption();
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //可选，设置定位模式
            clientOption.setGpsFirst(false);
            //可选，设置是否gps优先
            clientOption.setHttpTimeOut(30000);
            //可选，设置网络请求超时时间
            clientOption.setInterval(2000);
            //可选，设置定位间隔
            clientOption.setNeedAddress(true);
            //可选，设置是否返回逆地理地址信息
            clientOption.setOnceLocation(false);
            //可选，设置是否单次定位
            clientOption.setOnceLocationLatest(false);
            //可选，设置是否等待wifi刷新
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
            //可选， 设置网络请求的协议
            clientOption.setSensorEnable(false);
            //可选，设置是否使用传感器
            clientOption.setWifiScan(true);
            //可选，设置是否开启wifi扫描
            clientOption.setLocationCacheEnable(true);
            //可选，设置是否使用缓存定位
            clientOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
            //可选，设置逆地理信息的语言
        }
        return clientOption;
    }

    /**
     * start location
     */
    public void startLocation(){
        if(null != locationClient){
            locationClient.startLocation();
        }
    }

    /**
     * stop location
     */
    public void stopLocation(){
        if(null != locationClient){
            locationClient.stopLocation();
        }
    }
}

package com.dallelix.insurance.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowLocationManager;

/**
 * The phone's GPS (Robolectric's reports nothing of itself): once the phone is somewhere, a fix of
 * that position (WGS-84 as a GPS gives it, fresh, a few metres accurate) goes every second to the
 * GPS requests registered then, the AMap SDK's among them while it locates. As on a device, no
 * fix reaches a request made after it.
 */
public final class DeviceLocation {

    private static Application reporting;
    private static double latitude;
    private static double longitude;

    private DeviceLocation() {
    }

    /** The phone is at this position from now on. */
    public static void moveTo(double latitude, double longitude) {
        DeviceLocation.latitude = latitude;
        DeviceLocation.longitude = longitude;
        if (reporting != AppRun.app()) {
            reporting = AppRun.app();
            report(new Handler(Looper.getMainLooper()), (LocationManager) reporting.getSystemService(Context.LOCATION_SERVICE));
        }
    }

    private static void report(Handler handler, LocationManager manager) {
        ShadowLocationManager gps = shadowOf(manager);
        if (!gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            gps.simulateLocation(fix);
        }
        handler.postDelayed(() -> report(handler, manager), 1000);
    }
}

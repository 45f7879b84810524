package com.minofen.appbasemodule.securety;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.minofen.appbasemodule.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Codes 1 to 5 each map to exactly one permission. The code doubles as the request code returned
 * in onRequestPermissionsResult.
 */
public class SecurityHelper {
    static Map<Integer, String[]> PERMISSIONS_BY_CODE = new HashMap<>();

    static {
        PERMISSIONS_BY_CODE.put(1, new String[]{Manifest.permission.READ_CONTACTS});
        PERMISSIONS_BY_CODE.put(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        PERMISSIONS_BY_CODE.put(3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        PERMISSIONS_BY_CODE.put(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

        PERMISSIONS_BY_CODE.put(5, new String[]{Manifest.permission.READ_PHONE_STATE});

    }

    Activity activity = null;

    public SecurityHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param code permission code, a key of {@link #PERMISSIONS_BY_CODE}
     * @return true if no runtime request is needed or the permission has already been granted, false if it was requested
     */
    public boolean requestPermission(int code) {
        // Below the runtime-permission platform level, permissions are granted at install time, so
        // no request is made.
        if (StringUtils.needsRuntimePermission()) {
            String[] permissions = PERMISSIONS_BY_CODE.get(code);
            // Only the first entry is checked; every array in the map holds a single permission.
            if (ContextCompat.checkSelfPermission(activity, permissions[0])
                    != PackageManager.PERMISSION_GRANTED) {

                // Request the permission. The result will be received in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity,
                        permissions,
                        code);
            } else {
                return true;
            }
        } else {
            return true;
        }
        // False means a request is now pending. The caller must wait for the callback rather than
        // proceed.
        return false;
    }

}

/*
 * Application entry point: logs the version name, package name and display density, then hands the
 * application context to HQAppManager so later code can reach it; MultiDex is installed as the
 * base context attaches.
 */
package com.dallelix.insurance.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

public class AppBaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate() ;

        Log.d("hqapp","versioname = "+ StringUtils.getVersionName(getApplicationContext())+" package name =  package name = "+getApplicationContext().getPackageName()) ;
        ZALog.d("device dentisy = "+getResources().getDisplayMetrics().density) ;
        // ImageCacheManager and ImageFileCache read their context from HQAppManager.instance, so
        // this init must run before either of them is used.
        HQAppManager.instance.init(this.getApplicationContext());

        ZALog.d("devuser", "obj = " + CustomerInfo.class.getSimpleName());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}

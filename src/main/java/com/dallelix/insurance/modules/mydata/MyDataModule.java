/*
 * Module entry point for "mydata". init creates a data controller and a page dispatcher,
 * getExtension exposes the controller, and handleRoute forwards route requests to the dispatcher.
 */
package com.dallelix.insurance.modules.mydata;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modulebase.RouteDispatcher;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControlImpl;

public final class MyDataModule implements Module {

    MyDataControlImpl business;
    RouteDispatcher pageRegistry;

    @Override
    public void init(Context appContext) {
        // Each part is created only while its field is null, so repeated init calls keep the first
        // instances.
        if (null == business) {
            business = new MyDataControlImpl();
            business.initialize(appContext, this);
        }
        if (null == pageRegistry) {
            pageRegistry = new MyDataPageRouter();
            pageRegistry.initialize(appContext, this);
        }
    }

    @Override
    public String getModuleName() {
        return "mydata";
    }

    @Override
    public <T extends ModuleLifecycle> T getExtension() {
        // This is an unchecked cast to whatever type the caller asks for, so a mismatched type
        // fails at the caller's use site.
        return (T) business;
    }

    @Override
    public boolean handleRoute(Activity context, String routePath, Bundle bundle, RouteContext flatty) {
        // init must run first, because pageRegistry is null until then.
        return pageRegistry.route(context, routePath, bundle, flatty);
    }
}

/*
 * Registers the appmain module: init builds a menu service and a page router once each,
 * getExtension hands out the service, and handleRoute forwards navigation to the router.
 */
package com.dallelix.insurance.modules.appmain;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modulebase.RouteDispatcher;
import com.dallelix.insurance.modules.appmain.api.AppMainServiceImpl;

public class AppMainModule implements Module {

    AppMainServiceImpl menuManager;
    RouteDispatcher pageModule;

    @Override
    public void init(Context context) {
        // Because of the null checks, repeated init calls keep the first instances.
        if (menuManager == null) {
            menuManager = new AppMainServiceImpl();
            menuManager.initialize(context, this);
        }

        if (pageModule == null) {
            pageModule = new PageRegistrar();
            pageModule.initialize(context, this);
        }
    }

    @Override
    public <T extends ModuleLifecycle> T getExtension() {
        // Unchecked cast: the caller's T decides the type, so asking for anything other than
        // AppMainServiceImpl or one of its supertypes fails at the caller with a
        // ClassCastException.
        return (T) menuManager;
    }

    @Override
    public boolean handleRoute(Activity host, String path, Bundle pageBundle, RouteContext context) {
        // Needs init to have run first, since pageModule is only created there.
        return pageModule.route(host, path, pageBundle, context);
    }

    @Override
    public String getModuleName() {
        // AppUpdateChecker looks up this module's service under this same name.
        return "appmain";
    }
}

/*
 * Registers the kaoqin attendance module. init creates and initializes one KaoqinDataManager, and
 * getExtension hands that same instance back to callers.
 */
package com.dallelix.insurance.modules.kaoqin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modules.kaoqin.data.KaoqinDataManager;

public final class KaoqinModule implements Module {

    KaoqinDataManager dataManager;

    @Override
    public void init(Context context) {
        // The null check keeps the first manager when init is called again, so a repeated init
        // does not replace state already set up.
        if (dataManager == null) {
            dataManager = new KaoqinDataManager();
            dataManager.initialize(context, this);
        }
    }


    @Override
    public String getModuleName() {
        return "kaoqin";
    }

    @Override
    public <T extends ModuleLifecycle> T getExtension()
    {
        // Unchecked cast: the T the caller asks for is not checked here, so a type the manager
        // does not implement fails at the caller's assignment. Before init runs, this returns
        // null.
        return (T) dataManager;
    }

    @Override
    public boolean handleRoute(Activity currentActivity, final String routeAction, Bundle parameters, RouteContext routeContext)
    {
        // This module handles no routes and answers false for every action.
        return false;
    }

}

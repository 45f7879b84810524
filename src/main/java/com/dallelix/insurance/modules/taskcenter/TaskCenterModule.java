/*
 * Plugs the task center into the module system: init builds the router and a data-control helper
 * that holds it, handleRoute forwards to the router, and getExtension returns the helper.
 */
package com.dallelix.insurance.modules.taskcenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modules.taskcenter.data.TaskDataControlImpl;

public class TaskCenterModule implements Module {

    Context context;
    TaskCenterRouter router;
    TaskDataControlImpl helper;

    @Override
    public void init(Context context) {
        this.context = context;
        // Repeated init calls keep the first router and helper and only replace context; the
        // router must exist first because the helper's constructor takes it.
        if (router == null) {
            router = new TaskCenterRouter();
            router.initialize(this.context, this);
        }
        if (helper == null) {
            helper = new TaskDataControlImpl(router);
            helper.initialize(this.context, this);
        }
    }

    @Override
    public <T extends ModuleLifecycle> T getExtension() {
        return (T) helper;
    }

    @Override
    public boolean handleRoute(Activity currentActivity, String pageId, Bundle bundle, RouteContext context) {
        // Before init, routes are declined with false.
        if (router != null) {
            return router.route(currentActivity, pageId, bundle, context);
        }
        return false;
    }

    @Override
    public String getModuleName() {
        return "taskcenter";
    }
}

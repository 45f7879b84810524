/*
 * Registers the user-center module under the name "usercenter" and exposes a lazily created
 * UserCenterServiceImpl as its extension. init must run before getExtension returns anything
 * useful.
 */
package com.dallelix.insurance.modules.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modules.usercenter.data.UserCenterServiceImpl;

public final class UserCenterModule implements Module {

    /**
     * Null until init runs; getExtension returns null before then.
     */
    UserCenterServiceImpl service;

    @Override
    public String getModuleName() {
        return "usercenter";
    }

    @Override
    public void init(Context context) {
        // The null check makes init idempotent: repeated calls keep the first service and the
        // context it was initialized with.
        if (service == null) {
            service = new UserCenterServiceImpl();
            service.initialize(context, this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ModuleLifecycle> T getExtension() {
        // Unchecked cast, so the caller's chosen T must match UserCenterServiceImpl or a
        // ClassCastException follows at the use site.
        return (T) service;
    }

    @Override
    public boolean handleRoute(Activity activity, String serviceName, Bundle options, RouteContext context) {
        // This module handles no routes and always reports false.
        return false;
    }

}

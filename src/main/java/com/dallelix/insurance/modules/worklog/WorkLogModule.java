/*
 * Registers the work log feature as a Module named "worklog". Its extension is a single
 * WorkLogServiceImpl, created and initialized on the first init call. It handles no routes and
 * always returns false from handleRoute.
 */
package com.dallelix.insurance.modules.worklog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modules.worklog.service.WorkLogServiceImpl;

public class WorkLogModule implements Module {
    private WorkLogServiceImpl presenter;

    @Override
    public void init(Context context) {
        // The null check makes repeated init calls keep the first service instead of building and
        // initializing another one. getExtension returns null before init has run.
        if (this.presenter == null) {
            this.presenter = new WorkLogServiceImpl();
            this.presenter.initialize(context, this);
        }
    }

    @Override
    public <T extends ModuleLifecycle> T getExtension() {
        // Unchecked cast: the T the caller asks for must fit WorkLogServiceImpl, or a
        // ClassCastException occurs where the result is used.
        return (T) this.presenter;
    }

    @Override
    public String getModuleName() {
        return "worklog";
    }

    @Override
    public boolean handleRoute(Activity sender, String route, Bundle data, RouteContext context) {
        return false;
    }
}

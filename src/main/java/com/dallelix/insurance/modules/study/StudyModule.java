/*
 * Registers the study feature under the name "study". On first init it creates and initializes its
 * network data controller, and it hands that controller out as the module's extension. It handles
 * no routes.
 */
package com.dallelix.insurance.modules.study;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modules.study.data.StudyDataControl;

public final class StudyModule implements Module {
    StudyDataControl dataControl;

    @Override
    public String getModuleName() {
        return "study";
    }

    @Override
    public void init(Context context) {
        // The null check makes repeated init calls reuse one controller instead of creating
        // another.
        if(dataControl == null) {
            dataControl = new StudyDataControl();
            dataControl.initialize(context, this);
        }
    }

    @Override
    public <T extends ModuleLifecycle> T getExtension() {
        // Unchecked cast: this is null before init has run, and callers must ask for a type the
        // controller really is, or the cast fails on their side.
        return (T) dataControl;
    }

    @Override
    public boolean handleRoute(Activity currentActivity, String route, Bundle params,
                               RouteContext routeContext) {
        return false;
    }
}

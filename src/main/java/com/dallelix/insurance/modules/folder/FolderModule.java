/*
 * Registers the folder module under the name "folder_module". init creates and initializes its
 * FolderDataControl, getExtension hands that object out, and the module claims no routes.
 */
package com.dallelix.insurance.modules.folder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modules.folder.data.FolderDataControl;

public class FolderModule implements Module {

    private FolderDataControl dataControl;

    @Override
    public String getModuleName() {
        return "folder_module";
    }

    @Override
    public void init(Context context) {
        dataControl = new FolderDataControl();
        dataControl.initialize(context, this);
    }

    @Override
    public boolean handleRoute(Activity activity, String route, Bundle options, RouteContext context) {
        // Always returns false, so routing never stops at this module.
        return false;
    }

    @Override
    public <T extends ModuleLifecycle> T getExtension() {
        // The unchecked cast lets the caller choose T; asking for a type the data control isn't
        // fails at the call site. The result is null until init has run.
        return (T) dataControl;
    }
}

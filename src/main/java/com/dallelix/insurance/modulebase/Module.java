/*
 * Contract for a feature module: a name, an init step, a typed extension, and route handling that
 * reports whether it took the route.
 */
package com.dallelix.insurance.modulebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public interface Module {

    String getModuleName();

    void init(Context context);

    <T extends ModuleLifecycle> T getExtension();

    boolean handleRoute(Activity activity, String routePath, Bundle params, RouteContext ctx);

}

/*
 * Handles one route request and returns whether it took it.
 */
package com.dallelix.insurance.modulebase;

import android.app.Activity;
import android.os.Bundle;

public interface RouteHandler {

    boolean route(Activity activity, String routePath, Bundle params, RouteContext ctx);

}

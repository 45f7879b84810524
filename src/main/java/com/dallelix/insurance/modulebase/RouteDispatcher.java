/*
 * Forwards each route call to the handler registered for exactly that path, and returns false for
 * any other path.
 */
package com.dallelix.insurance.modulebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

public abstract class RouteDispatcher implements RouteHandler {
    protected Context context;
    protected HashMap<String, RouteHandler> handlers = new HashMap<>();

    @Override
    public boolean route(Activity activity, String routePath, Bundle params, RouteContext ctx) {
        if (handlers.containsKey(routePath)) {
            RouteHandler routeHandler = handlers.get(routePath);
            return routeHandler.route(activity, routePath, params, ctx);
        } else {
            return false;
        }
    }

    /**
     * Clears every registration, so handlers registered before this call are lost.
     */
    public void initialize(Context context, Module owner) {
        this.context = context;
        handlers.clear();
    }

    protected void registerHandler(String routePath, RouteHandler handler) {
        handlers.put(routePath, handler);
    }

    /**
     * A path registered again, by either method, replaces its earlier handler.
     */
    protected void registerHandlers(String[] routePathList, RouteHandler handler) {
        for (String routePath : routePathList) {
            handlers.put(routePath, handler);
        }
    }

}

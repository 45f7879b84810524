package com.minofen.appbasemodule.core.app;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own.
 */
public class AppContextHolder {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

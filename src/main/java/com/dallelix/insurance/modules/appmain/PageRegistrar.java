/*
 * Maps four page paths to one handler that opens the main screen through an implicit intent and
 * passes the page bundle along. The handler reads the context field inherited from
 * RouteDispatcher, so super.initialize runs before any handler is registered.
 */
package com.dallelix.insurance.modules.appmain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modulebase.RouteDispatcher;
import com.dallelix.insurance.modulebase.RouteHandler;

public class PageRegistrar extends RouteDispatcher {

    @Override
    public void initialize(Context context, Module module) {
        super.initialize(context, module);

        RouteHandler handler = new RouteHandler() {
            @Override
            public boolean route(Activity host, String path, Bundle pageBundle, RouteContext context) {

                // The path is ignored, so all four paths open the same screen and differ only by
                // pageBundle. setPackage limits the action to this app. CLEAR_TOP clears any
                // activities above an existing instance of the target.
                Intent data = new Intent( "com.dallelix.insurance.main.overrideview" );
                data.putExtra( "pagebundle", pageBundle );
                data.setPackage( PageRegistrar.this.context.getPackageName() );
                data.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                host.startActivity( data );
                // Returning true tells the dispatcher that the route was handled.
                return true;
            }
        };

        registerHandler( "PAGE_XINRENZHIYIN_0", handler );
        registerHandler( "PAGE_XINRENZHIYIN_1", handler );
        registerHandler( "PAGE_XINRENZHIYIN_2", handler );
        registerHandler( "PAGE_XINRENZHIYIN_3", handler );

    }
}

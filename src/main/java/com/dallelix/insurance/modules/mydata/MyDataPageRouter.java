/*
 * Registers route handlers that map page keys to activities.
 */
package com.dallelix.insurance.modules.mydata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modulebase.RouteDispatcher;
import com.dallelix.insurance.modulebase.RouteHandler;
import com.dallelix.insurance.modules.mydata.activity.IncomeActivity;
import com.dallelix.insurance.modules.mydata.activity.MyDetailActivity;

public class MyDataPageRouter extends RouteDispatcher {
    @Override
    public void initialize(Context appContext, Module owner) {
        // The base setup runs before any handler is registered.
        super.initialize(appContext, owner);

        // One handler instance is shared by seven keys. It opens MyDetailActivity, passes the
        // incoming bundle under "pagebundle", and returns true to mark the route as handled.
        RouteHandler router = new RouteHandler() {
            @Override
            public boolean route(Activity context, String routePath, Bundle bundle, RouteContext flatty) {
                Intent intent = new Intent();
                intent.setClass(context, MyDetailActivity.class);
                intent.putExtra("pagebundle", bundle);
                context.startActivity(intent);
                return true;
            }
        };
        registerHandler("PAGE_XINRENZHIYIN_4", router);
        registerHandler("PAGE_XINRENZHIYIN_5", router);
        registerHandler("PAGE_XINRENZHIYIN_6", router);
        registerHandler("PAGE_XINRENZHIYIN_7", router);
        registerHandler("PAGE_XINRENZHIYIN_8", router);
        registerHandler("PAGE_XINRENZHIYIN_10", router);
        registerHandler("PAGE_XINRENZHIYIN_11", router);
        // Key 9 opens IncomeActivity instead, with the bundle under the same "pagebundle" key.
        registerHandler("PAGE_XINRENZHIYIN_9", new RouteHandler() {
            @Override
            public boolean route(Activity context, String routePath, Bundle bundle, RouteContext flatty) {
                Intent intent = new Intent();
                intent.setClass(context, IncomeActivity.class);
                intent.putExtra("pagebundle", bundle);
                // Because of CLEAR_TOP, if an IncomeActivity is already in the task, the
                // activities above it are closed and it comes back to the front instead of being
                // stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return true;
            }
        });
        registerHandler("task.ibaotianxia.wurenbuxiao", new RouteHandler() {  //无人不晓
            @Override
            public boolean route(Activity context, String routePath, Bundle bundle, RouteContext flatty) {
                Intent in = new Intent();
                // The intent is built with the dispatcher's own context field rather than the
                // calling activity, and no bundle is attached, so MyDetailActivity receives no
                // "pagebundle" extra on this route.
                in.setClass(MyDataPageRouter.this.context, MyDetailActivity.class);
                context.startActivity(in);
                return true;
            }
        });
    }
}

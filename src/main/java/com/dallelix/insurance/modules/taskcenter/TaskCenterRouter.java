/*
 * Maps task keys to screens and runs a fixed sequence of pages. initialize registers the handlers:
 * most build an Intent to WebViewActivity with a URL from AppConfig, or to the customer center,
 * work log, sign screen or an activity found by implicit action, passing the incoming bundle as
 * pagebundle. The xinrenzhiyin key starts the sequence, which routeXinRenZhiYin and advance drive
 * through the shared pendingTask and step fields; each page must call advance to move on, and
 * after the last page finishTask opens the main and task screens and requests task progress.
 */
package com.dallelix.insurance.modules.taskcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modulebase.RouteDispatcher;
import com.dallelix.insurance.modulebase.RouteHandler;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;
import com.dallelix.insurance.modules.customercenter.activity.CustomerCenterActivity;
import com.dallelix.insurance.modules.mydata.activity.MainSignActivity;
import com.dallelix.insurance.modules.taskcenter.activity.TaskMainActivity;
import com.dallelix.insurance.modules.taskcenter.data.TaskDataControl;
import com.dallelix.insurance.modules.worklog.activity.WorkLogActivity;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.utils.StringUtils;

public class TaskCenterRouter extends RouteDispatcher {

    /**
     * Key of the sequence in progress; set by routeXinRenZhiYin and cleared to an empty string
     * when the sequence ends, so advance does nothing when none is running.
     */
    private String pendingTask;
    /**
     * Index into pageIds and pageIcons of the current page; it runs from 0 to pageIds.length - 1
     * while a sequence is active.
     */
    private int step = 0;
    /**
     * Page order of the sequence, 13 entries; the ids are not in numeric order, for example index
     * 7 is PAGE_XINRENZHIYIN_11 and index 9 is PAGE_XINRENZHIYIN_8.
     */
    private static String[] pageIds =
            new String[] { "PAGE_XINRENZHIYIN_0", "PAGE_XINRENZHIYIN_1", "PAGE_XINRENZHIYIN_2", "PAGE_XINRENZHIYIN_3", "PAGE_XINRENZHIYIN_4",
                    "PAGE_XINRENZHIYIN_5", "PAGE_XINRENZHIYIN_6", "PAGE_XINRENZHIYIN_11", "PAGE_XINRENZHIYIN_12", "PAGE_XINRENZHIYIN_8",
                    "PAGE_XINRENZHIYIN_7", "PAGE_XINRENZHIYIN_9", "PAGE_XINRENZHIYIN_10" };

    /**
     * Drawable for each page, paired with pageIds by index, so both arrays must keep the same
     * length and order; changing one without the other shows the wrong image on a page.
     */
    static int[] pageIcons = new int[] { R.mipmap.xinren1, R.mipmap.xinren2, R.mipmap.xinren3, R.mipmap.xinren4, R.mipmap.xinren5, R.mipmap.xinren6,
            R.mipmap.xinren7, R.mipmap.xinren12, R.mipmap.xinren13, R.mipmap.xinren9, R.mipmap.xinren8, R.mipmap.xinren10, R.mipmap.xinren11 };

    @Override
    public void initialize(Context context, Module module) {
        super.initialize(context, module);
        // Starting the sequence always resets it to the first page, even if one was already in
        // progress.
        registerHandler("task.ibaotianxia.xinrenzhiyin", new RouteHandler() {
            @Override
            public boolean route(Activity currentActivity, String pageId, Bundle bundle, RouteContext extras) {
                return routeXinRenZhiYin(currentActivity, pageId, bundle, extras);
            }
        });
        // PAGE_XINRENZHIYIN_12 also appears in pageIds at index 8; this handler opens the
        // getBusCardUrl page with the same extras as woyaorangnizhi, so the pageid and
        // overridedrawable it is given reach the page only inside pagebundle.
        registerHandler("PAGE_XINRENZHIYIN_12", new RouteHandler() {
            @Override
            public boolean route(Activity currentActivity, String pageId, Bundle bundle, RouteContext extras) {
                Intent intent = new Intent();
                intent.setClass(currentActivity, WebViewActivity.class);
                intent.putExtra("url", AppConfig.getBusCardUrl());
                intent.putExtra("pagebundle", bundle);
                intent.putExtra("webtype", "分享名片");
                currentActivity.startActivity(intent);
                return true;
            }
        });
        registerRoutes();
    }

    private void registerRoutes() {
        registerHandler("task.ibaotianxia.woyaorangnizhi", new RouteHandler() {
            @Override
            public boolean route(Activity currentActivity, String pageId, Bundle bundle, RouteContext extras) {
                Intent intent = new Intent();
                intent.setClass(currentActivity, WebViewActivity.class);
                intent.putExtra("url", AppConfig.getBusCardUrl());
                intent.putExtra("pagebundle", bundle);
                intent.putExtra("webtype", "分享名片");
                currentActivity.startActivity(intent);
                return true;
            }
        });
        registerHandler("task.ibaotianxia.hengqinyouni", new RouteHandler() {
            @Override
            public boolean route(Activity currentActivity, String pageId, Bundle bundle, RouteContext extras) {
                Intent intent = new Intent();
                intent.setClass(currentActivity, WebViewActivity.class);
                intent.putExtra("url", AppConfig.getRecommendUrl());
                intent.putExtra("pagebundle", bundle);
                currentActivity.startActivity(intent);
                return true;
            }
        });
        // registerHandlers binds one handler instance to every key in the array; these handlers
        // name their second parameter bizKey but do not read it.
        registerHandlers(new String[] { "task.ibaotianxia.hutongyouwu" }, new RouteHandler() {
            @Override
            public boolean route(Activity currentActivity, String bizKey, Bundle bundle, RouteContext extras) {
                Intent intent = new Intent();
                intent.setClass(currentActivity, WebViewActivity.class);
                intent.putExtra("url", AppConfig.getBizToolsIndexUrl());
                intent.putExtra("pagebundle", bundle);
                currentActivity.startActivity(intent);
                return true;
            }
        });
        registerHandlers(new String[] { "task.ibaotianxia.woyaorangnikan" }, new RouteHandler() {
            @Override
            public boolean route(Activity currentActivity, String bizKey, Bundle bundle, RouteContext extras) {
                Intent intent = new Intent();
                intent.setClass(currentActivity, WebViewActivity.class);
                intent.putExtra("url", AppConfig.getPosterUrl());
                intent.putExtra("pagebundle", bundle);
                currentActivity.startActivity(intent);
                return true;
            }
        });
        registerHandlers(new String[] { "task.ibaotianxia.woyaoyaoqingni" }, new RouteHandler() {
            @Override
            public boolean route(Activity currentActivity, String bizKey, Bundle bundle, RouteContext extras) {
                Intent intent = new Intent();
                intent.setClass(currentActivity, WebViewActivity.class);
                intent.putExtra("url", AppConfig.getInvitationUrl());
                intent.putExtra("pagebundle", bundle);
                currentActivity.startActivity(intent);
                return true;
            }
        });
        // These four keys open whatever activity matches the implicit action, limited by
        // setPackage to this app's own package name.
        registerHandlers(new String[] { "task.ibaotianxia.woyaohuaquanquan", "task.ibaotianxia.woyaoxuexi", "task.ibaotianxia.woaixuexi", "task.ibaotianxia.woyaoyibaifen" },
                new RouteHandler() {
                    @Override
                    public boolean route(Activity currentActivity, String bizKey, Bundle bundle, RouteContext extras) {
                        Intent intent = new Intent("com.dallelix.insurance.main.overrideview");
                        intent.setPackage(context.getPackageName());
                        // NEW_TASK with CLEAR_TOP brings an existing instance of the target
                        // forward and finishes activities above it instead of stacking another
                        // copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("pagebundle", bundle);
                        currentActivity.startActivity(intent);
                        return true;
                    }
                });
        registerHandlers(new String[] { "task.ibaotianxia.woyaozhaodaoni", "task.ibaotianxia.woyaokandaoni", "task.ibaotianxia.woyoumingdan" },
                new RouteHandler() {
                    @Override
                    public boolean route(Activity currentActivity, String bizKey, Bundle bundle, RouteContext extras) {
                        Intent intent = new Intent();
                        intent.setClass(currentActivity, CustomerCenterActivity.class);
                        intent.putExtra("pagebundle", bundle);
                        currentActivity.startActivity(intent);
                        return true;
                    }
                });
        // Six keys share one handler that opens the getRecordCustomerInfoUrl page with a fixed
        // webview_title.
        registerHandlers(new String[] { "task.ibaotianxia.woyaogeinijiang", "task.ibaotianxia.heniyouyue", "task.ibaotianxia.kaidanyouxi",
                "task.ibaotianxia.xiaoshouweiwang", "task.ibaotianxia.wolaibaohuni", "task.ibaotianxia.woyaoyibaiwan" },
                new RouteHandler() {
                    @Override
                    public boolean route(Activity currentActivity, String bizKey, Bundle bundle, RouteContext extras) {
                        Intent intent = new Intent();
                        intent.setClass(currentActivity, WebViewActivity.class);
                        intent.putExtra("url", AppConfig.getRecordCustomerInfoUrl());
                        intent.putExtra("webview_title", "E投保");
                        intent.putExtra("pagebundle", bundle);
                        currentActivity.startActivity(intent);
                        return true;
                    }
                });
        // This key and the four keys below all open WorkLogActivity with the incoming bundle,
        // through two separate handler instances.
        registerHandler("task.ibaotianxia.woyaojiandaoni", new RouteHandler() {
            @Override
            public boolean route(Activity currentActivity, String pageId, Bundle bundle, RouteContext extras) {
                Intent intent = new Intent();
                intent.setClass(currentActivity, WorkLogActivity.class);
                intent.putExtra("pagebundle", bundle);
                currentActivity.startActivity(intent);
                return true;
            }
        });
        registerHandlers(new String[] { "task.ibaotianxia.baifangzhiwang", "task.ibaotianxia.xuanchuanyouwo", "task.ibaotianxia.bantachengzhan",
                "task.ibaotianxia.huiyiyouwo" }, new RouteHandler() {
            @Override
            public boolean route(Activity currentActivity, String pageId, Bundle bundle, RouteContext extras) {
                Intent intent = new Intent();
                intent.setClass(currentActivity, WorkLogActivity.class);
                intent.putExtra("pagebundle", bundle);
                currentActivity.startActivity(intent);
                return true;
            }
        });
        // Unlike the other handlers, this one does not forward the incoming bundle;
        // MainSignActivity only gets the task extra set to inTask.
        registerHandler("task.ibaotianxia.tiantianyouwo", new RouteHandler() {
            @Override
            public boolean route(Activity currentActivity, String pageId, Bundle bundle, RouteContext extras) {
                Intent intent = new Intent(currentActivity, MainSignActivity.class);
                intent.putExtra("task", "inTask");
                currentActivity.startActivity(intent);
                return true;
            }
        });

    }

    private boolean routeXinRenZhiYin(Activity currentActivity, String pageId, Bundle pageBundle, RouteContext extraParams) {
        // Resetting step and saving the key here lets advance continue from page 0; advance acts
        // only if this key equals task.ibaotianxia.xinrenzhiyin.
        step = 0;
        pendingTask = pageId;

        // Each page gets its own pageid and the matching drawable as overridedrawable; the
        // caller's pageBundle and extraParams are not passed on.
        Bundle param = new Bundle();
        param.putString("pageid", pageIds[step]);
        param.putInt("overridedrawable", pageIcons[step]);
        // Returns whatever HQAppManager reports for routing the first page; pendingTask is already
        // set, so it stays set even if this route fails.
        return HQAppManager.instance.routeModulePage(currentActivity, pageIds[step], param, null);
    }

    /**
     * Moves the sequence one page forward and must be called once per page left. Trace: after
     * routeXinRenZhiYin step is 0; twelve calls route indexes 1 through 12; the thirteenth makes
     * step 13, equal to pageIds.length, so the sequence ends instead of indexing past the array.
     * The bundle argument is not read.
     */
    public void advance(Activity callerActivity, Bundle bundle) {
        // No sequence running, or it just ended and pendingTask was cleared to an empty string, so
        // extra calls are ignored.
        if (StringUtils.isEmpty(pendingTask))
            return;

        if (pendingTask.equals("task.ibaotianxia.xinrenzhiyin")) {
            step++;
            // State is cleared before finishTask, so a further advance call made while finishing
            // finds pendingTask empty and returns.
            if (step == pageIds.length) {
                ZALog.d("task", "xin ren zhi yin work finish");
                step = 0;
                pendingTask = "";
                finishTask(callerActivity);
                return;
            }

            Bundle param = new Bundle();
            param.putString("pageid", pageIds[step]);
            param.putInt("overridedrawable", pageIcons[step]);
            ZALog.d("task", "current routing = " + pageIds[step]);
            // Unlike the first page, the routing result is ignored here; if a page fails to open,
            // step has still moved on.
            HQAppManager.instance.routeModulePage(callerActivity, pageIds[step], param, null);
        }

    }

    /**
     * Ends the sequence by starting MainActivity with FLAG_ACTIVITY_CLEAR_TASK, then
     * TaskMainActivity after it, and then asks the task data control for progress.
     */
    private void finishTask(Activity currentActivity) {
        Intent intent = new Intent();
        intent.setClass(currentActivity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        currentActivity.startActivity(intent);

        intent = new Intent();
        intent.setClass(currentActivity, TaskMainActivity.class);
        currentActivity.startActivity(intent);

        // taskcenter is the name TaskCenterModule.getModuleName returns; the cast needs that
        // module's data control to implement TaskDataControl.
        TaskDataControl dc = (TaskDataControl) HQAppManager.getModuleDataControl("taskcenter");
        // The NEW_ACTION progress request is sent with a callback that never reports cancellation
        // and drops the result, so nothing here reacts to success or failure.
        dc.requestTaskProgress("NEW_ACTION", new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onResult(int code, String message, Object o, Object extras) {

            }
        });
    }
}

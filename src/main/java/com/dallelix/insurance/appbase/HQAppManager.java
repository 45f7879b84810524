/*
 * Central singleton that starts the app's libraries and modules, routes pages to modules, and
 * delivers push-notification actions. init runs the setup in a fixed order: data dictionary and
 * storage, image pipeline, environment config, web runtime and location, registered modules, image
 * picker, push, chat and page tracking. Modules live in a fixed array, and id lookups, route
 * dispatch and getModuleDataControl walk it in declaration order. Opened notifications are queued
 * and processed only once both the splash-finished and logged-in flags are set. A static
 * permission list answers hasPowerCode by searching child entries recursively.
 */
package com.dallelix.insurance.appbase;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.dallelix.insurance.R;
import com.dallelix.insurance.imagepicker.cache.ImageCacheManager;
import com.dallelix.insurance.location.LocationHelper;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modules.appmain.AppMainModule;
import com.dallelix.insurance.modules.appmain.api.AppMainService;
import com.dallelix.insurance.modules.dict.DictModule;
import com.dallelix.insurance.modules.proposal.ProposalModule;
import com.dallelix.insurance.modules.study.StudyModule;
import com.dallelix.insurance.modules.usercenter.data.UserCenterService;
import com.dallelix.insurance.modules.usercenter.jsonbean.PowerEntry;
import com.dallelix.insurance.modules.worklog.WorkLogModule;
import com.dallelix.insurance.push.AliyunPushManager;
import com.dallelix.insurance.util.FrescoImageLoader;
import com.dallelix.insurance.util.WebViewRouter;
import com.imnjh.imagepicker.PickerConfig;
import com.imnjh.imagepicker.SImagePicker;
import com.jxccp.im.chat.manager.JXImManager;
import com.jxccp.ui.JXUiHelper;
import com.tencent.smtt.sdk.QbSdk;
import com.za.res.PageTracker;
import com.minofen.appbasemodule.core.app.AppContextHolder;
import com.minofen.appbasemodule.storage.prefs.PreferenceStore;
import com.minofen.appbasemodule.datadictionary.HQDataDicManager;
import com.minofen.appbasemodule.image.ImageDownloader;
import com.minofen.appbasemodule.utils.GsonUtils;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import okhttp3.OkHttpClient;

/**
 * Application Manager
 */
public class HQAppManager {

    private static final String TAG = HQAppManager.class.getSimpleName();

    public static final String MODULE_ID_APPMAIN = "appmain";
    public static final String MODULE_ID_CUSTOMERCENTER = "customercenter";
    public static final String MODULE_ID_KAOQIN = "kaoqin";
    public static final String MODULE_ID_MYDATA = "mydata";
    public static final String MODULE_ID_USERCENTER = "usercenter";
    public static final String MODULE_ID_WORKLOG = "worklog";
    public static final String MODULE_ID_TASKCENTER = "taskcenter";
    public static final String MODULE_ID_INCOME = "income";
    public static final String MODULE_ID_STUDY = "study";
    public static final String MODULE_ID_FOLDER = "folder_module";
    public static final String MODULE_ID_DICT = "dict_module";
    public static final String MODULE_ID_PROPOSAL = "proposal_module";

    /**
     * Eager singleton; the static flag setters and getModuleDataControl go through it.
     */
    public static final HQAppManager instance = new HQAppManager();
    public LocationHelper locationService;
    /**
     * Set in init and null before it. getApplicationContext returns this field, so push, chat and
     * web setup depend on init having stored it first.
     */
    Context applicationContext;
    private String JXAppKey = "YOUR_JX_APP_KEY";
    private boolean isLogin = false;
    private boolean splashFinish = false;
    /**
     * Notifications opened before the splash finished or before login wait here in arrival order.
     */
    private Queue<PushEntry> pushEntryQueue = new ArrayDeque<>();
    /**
     * Guards against a nested call while the queue is being drained. A nested call returns at
     * once, and the running loop picks up anything offered in the meantime.
     */
    private boolean isCalling = false;
    /**
     * getModuleByID and routeModulePage return the first match, so an earlier module wins a shared
     * id or page.
     */
    private com.dallelix.insurance.modulebase.Module[] registerModules = {
            new AppMainModule(),
            new com.dallelix.insurance.modules.customercenter.CustomerCenterModule(),
            new com.dallelix.insurance.modules.kaoqin.KaoqinModule(),
            new com.dallelix.insurance.modules.mydata.MyDataModule(),
            new com.dallelix.insurance.modules.usercenter.UserCenterModule(),
            new WorkLogModule(),
            new com.dallelix.insurance.modules.income.IncomeModule(),
            new com.dallelix.insurance.modules.taskcenter.TaskCenterModule(),
            new StudyModule(),
            new com.dallelix.insurance.modules.folder.FolderModule(),
            new DictModule(),
            new ProposalModule()
    };

    private HQAppManager() {
    }

    public static void setLoginFlag(boolean value) {
        instance.isLogin = value;
        // Logging out unbinds push. In both cases the queue is retried, but entries run only if
        // the splash has also finished.
        if (!value) {
            AliyunPushManager.unBind();
        }
        instance.handleQueuedPushEntries();
    }

    public static void setSplashFinish(boolean value) {
        // Like setLoginFlag, changing this flag retries the queue.
        instance.splashFinish = value;
        instance.handleQueuedPushEntries();
    }

    public void init(Context context) {

        // Logging is set from isDevBuild here and set again in initAppConfigData from
        // isProductionBuild.
        ZALog.enableAppLog(AppConfig.isDevBuild());

        HQDataDicManager.instance.init(context);

        AppDataStore.instance.init(context);
        AppContextHolder.init(context);
        ImageDownloader.getInstance().init(context);

        applicationContext = context.getApplicationContext();
        // The image pipeline gets a disk cache rooted at the image-cache directory and an
        // OkHttp-based fetcher.
        Fresco.initialize(applicationContext, getImagePipelineConfigBuilder(applicationContext,
                getDiskCacheConfigBuilder(applicationContext).build()).build());

        // Environment and base URL are chosen before the modules are initialized, so any AppConfig
        // reads during module init see these values.
        initAppConfigData();

        initAppRunEnv();

        initModules();

        SImagePicker.init(new PickerConfig.Builder().setAppContext(context).setToolbaseColor(context.getResources().getColor(R.color.default_actionbar_background)).setImageLoader(new FrescoImageLoader(context)).build());

        initAliyunPush();

        initJX();

        // The last argument evaluates to false, because "prd" equals "prd" ignoring case.
        PageTracker.getInstance().init(applicationContext, "YOUR_TRACKER_APP_KEY", "sampleapp", !"prd".equalsIgnoreCase("prd"));
    }

    public void initJX() {
        JXImManager.getInstance().init(getApplicationContext(), JXAppKey);
        JXImManager.getInstance().setDebugMode(true);
        //修改自定义标题栏颜色
        JXUiHelper.getInstance().setmTitleBgColorId(getApplicationContext().getResources().getColor(R.color.blue_2));
    }

    public void initAliyunPush() {
        AliyunPushManager.init(getApplicationContext(), new AliyunPushManager.MessageReceiverListener() {
            @Override
            public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
                try {
                    // The notification payload arrives as JSON in extraMap. A parse failure is
                    // only printed, so that notification is never queued.
                    PushEntry entry = GsonUtils.gson.fromJson(extraMap, PushEntry.class);
                    queuePushEntry(entry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBindSuccess(String account) {
                // A successful account bind triggers a push-message request.
                notifyBindStatus();
            }
        });
    }

    private void notifyBindStatus() {
        getAppMainDataControl().requestPushMessageAsync().subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                // The value is cast to Boolean and handleResult is empty, so only the request
                // itself has any effect.
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean rtv) {
            }
        });
    }

    private void parsePushEntry(final Context context, final PushEntry entry) {
        // Entries without an action are skipped entirely, including the read-marking.
        if (entry == null || TextUtils.isEmpty(entry.action)) {
            return;
        }
        AppMainService appMainService = (AppMainService) getModuleDataControl(MODULE_ID_APPMAIN);
        // Marks the entry's message ids as read on the io scheduler and shows errors as a toast on
        // the main thread. The navigation below runs without waiting for this call.
        appMainService.markMessagesReadAsync(entry.ids).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean rtv) {

            }
        });
        // The webview action opens entry.value as a URL in the in-app web view; any other action
        // becomes an intent.
        if ("com.dallelix.insurance.webview".equals(entry.action)) {
            WebViewRouter.instance.openUrl(context, entry.value);
        } else {
            handePush(context, entry);
        }
    }

    private void handePush(Context context, PushEntry entry) {
        Intent intent = new Intent(entry.action);
        intent.setData(Uri.parse(entry.scheme + "://" + entry.value));
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void initAppRunEnv() {
        // The QbSdk callback only logs whether view init succeeded; the location helper is created
        // right after on the same context.
        QbSdk.PreInitCallback initCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean success) {
                Log.d("app", " onViewInitFinished is " + success);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        QbSdk.initX5Environment(getApplicationContext(), initCallback);
        locationService = new LocationHelper(getApplicationContext());
    }

    private void initAppConfigData() {
        String env;

        // The dev branch reads the saved "default_build_type", defaulting to uat; otherwise the
        // environment is prd. With isDevBuild returning false, env is prd.
        if (AppConfig.isDevBuild()) {
            env = PreferenceStore.getString("default_build_type", "uat");
        } else {
            env = "prd";
        }

        ZALog.enableAppLog(!AppConfig.isProductionBuild());

        AppConfig.setEnvironment(env);
        // A service address saved on the version page replaces the environment's base URL.
        String serviceAddress = PreferenceStore.getString("default_service_address", "");
        if (!StringUtils.isEmpty(serviceAddress)) {
            AppConfig.setBaseUrl(serviceAddress);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public com.dallelix.insurance.modulebase.Module[] getRegisterModules() {
        return registerModules;
    }

    private void initModules() {
        // Each module gets the application context in array order, and an exception from one stops
        // the modules after it.
        for (com.dallelix.insurance.modulebase.Module m : registerModules) {
            m.init(applicationContext);
        }
    }

    public com.dallelix.insurance.modulebase.Module getModuleByID(String id) {
        for (com.dallelix.insurance.modulebase.Module module : registerModules) {
            // The first module whose name equals the id is returned, and null is returned when
            // none matches.
            if (module.getModuleName().equals(id)) {
                return module;
            }
        }

        return null;
    }

    public boolean isModuleRegistered(com.dallelix.insurance.modulebase.Module module) {
        for (com.dallelix.insurance.modulebase.Module m : registerModules) {
            if (m == module) {
                return true;
            }
        }

        return false;
    }

    public boolean isModuleRegistered(String id) {
        // Resolves the id to a module first, so an unknown id returns false.
        com.dallelix.insurance.modulebase.Module module = getModuleByID(id);

        if (module == null) {
            return false;
        }

        for (com.dallelix.insurance.modulebase.Module m : registerModules) {
            if (m == module) {
                return true;
            }
        }

        return false;
    }

    public boolean routeModulePage(Activity activity, String pageId, Bundle data, RouteContext routeContext) {
        ZALog.d("task", "routeModulePage = " + activity + " page = " + pageId);

        // Modules are asked in array order, and the first whose handleRoute returns true ends the
        // search. A false result means no module took the page.
        for (com.dallelix.insurance.modulebase.Module module : registerModules) {
            ZALog.d("task", "module id = " + module.getModuleName());

            if (module.handleRoute(activity, pageId, data, routeContext)) {
                ZALog.d("task", "page routed by module = " + module.getModuleName() + " page = " + pageId);
                return true;
            }
        }

        return false;
    }

    public static AppMainService getAppMainDataControl() {
        return (AppMainService) getModuleDataControl(MODULE_ID_APPMAIN);
    }

    public static UserCenterService getUserCenterDataControl() {
        return (UserCenterService) getModuleDataControl(MODULE_ID_USERCENTER);
    }

    public static <T extends ModuleLifecycle> T getModuleDataControl(String moduleId) {
        // Unchecked cast of the module's extension to the type the caller expects. The id must be
        // registered, because getModuleByID returns null otherwise and getExtension is called on
        // that result.
        return (T) instance.getModuleByID(moduleId).getExtension();
    }

    private void handleQueuedPushEntries() {
        if (isCalling) {
            return;
        }
        Log.i(TAG, "splash:" + splashFinish + "\tisLogin:" + isLogin);
        // Both flags must be true. Otherwise entries stay queued until a flag change or a new
        // notification retries.
        if (splashFinish && isLogin) {
            isCalling = true;
            try {
                while (!pushEntryQueue.isEmpty()) {
                    // poll removes each entry before it is handled, so an entry whose handling
                    // throws is not retried. The finally block clears the guard so later calls
                    // still work.
                    PushEntry entry = pushEntryQueue.poll();
                    parsePushEntry(applicationContext, entry);
                }
            } finally {
                isCalling = false;
            }
        }
        isCalling = false;
    }

    private void queuePushEntry(PushEntry entry) {
        // The entry is queued, then the queue is drained at once, so a notification opened while
        // logged in and past the splash runs immediately.
        pushEntryQueue.offer(entry);
        handleQueuedPushEntries();
    }

    /**
     * Permission tree set by callers. It is null until setPowerEntryList is called, and until then
     * hasPowerCode(String) returns false.
     */
    private static List<PowerEntry> powerEntryList;

    public static void setPowerEntryList(List<PowerEntry> powerEntryList) {
        HQAppManager.powerEntryList = powerEntryList;
    }

    public static boolean hasPowerCode(String powerCode) {
        return hasPowerCode(powerEntryList, powerCode);
    }

    public static boolean hasPowerCode(List<PowerEntry> powerEntryList, String powerCode) {

        // A null or empty list, or an empty code, gives false; this also ends the recursion at
        // leaves.
        if (powerEntryList == null || powerEntryList.isEmpty() || TextUtils.isEmpty(powerCode)) {
            return false;
        }

        for (PowerEntry e : powerEntryList) {
            // Depth-first search: each entry's own code is compared, then its child list. For
            // example, a code held only by a grandchild still returns true.
            if (powerCode.equals(e.powerCode) || hasPowerCode(e.child, powerCode)) {
                return true;
            }
        }

        return false;
    }

    public static List<PowerEntry> getPowerEntryList() {
        return powerEntryList;
    }

    // ====== image cache util =====//
    public static DiskCacheConfig.Builder getDiskCacheConfigBuilder(Context context) {
        // The image disk cache shares the directory of ImageCacheManager's cache.
        return DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(ImageCacheManager.getInstance().getCache().getDirectory());
    }

    public static ImagePipelineConfig.Builder getImagePipelineConfigBuilder(Context context, DiskCacheConfig diskCacheConfig) {
        // Images are fetched through a new default OkHttp client with downsampling off, and the
        // given disk cache is the main cache.
        return OkHttpImagePipelineConfigFactory
                .newBuilder(context, new OkHttpClient.Builder().build())
                .setDownsampleEnabled(false)
                .setMainDiskCacheConfig(diskCacheConfig);
    }

    /**
     * Shape of the JSON in a notification's extraMap. ids go to markMessagesReadAsync and action
     * picks the web view or the intent target. value is the URL for the web view action; otherwise
     * scheme and value form the intent data.
     */
    public static class PushEntry {
        public String ids;
        public String action;
        public String scheme;
        public String value;
    }
}

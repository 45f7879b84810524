/*
 * Covers the activity with a splash, asks for runtime permissions, then asks the appmain service
 * whether a newer version exists. Depending on the answer it removes the splash, finishes the
 * activity or shows an update dialog. checkAndUpdate runs this through a lazily created singleton.
 * requestUpdate zips a three-second timer with the permission-then-update chain, so the result
 * reaches the main thread no earlier than three seconds. The four int constants are the only
 * values that flow through that chain.
 */
package com.dallelix.insurance.modules.appmain;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.api.AppMainService;
import com.dallelix.insurance.modules.appmain.jsonbean.UpdateInfo;
import com.dallelix.insurance.modules.usercenter.activity.UpdateDetailActivity;
import com.dallelix.insurance.widget.dialog.VersionUpdateDialog;
import com.minofen.appbasemodule.utils.StringUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.Subscriber;

public class AppUpdateChecker {

    private AppMainService dataControl;
    /**
     * Created on first use and then kept, so dataControl and updateDialog carry over from one
     * check to the next.
     */
    private static AppUpdateChecker instance;
    private VersionUpdateDialog updateDialog;
    private boolean updated = false;
    /**
     * All four codes share one Integer stream. The first two come from the permission step and the
     * last two from the update step, and none are equal, so handleResult can tell them apart.
     */
    private static int PERMISSION_GRANTED = 1;
    private static int PERMISSION_DENIED = 2;
    private static int STATE_UPDATE = 3;
    private static int STATE_NO_UPDATE = 4;

    private AppUpdateChecker() {
    }

    public static void checkAndUpdate(Activity host, UpdateCallback callback) {
        getInstance().requestUpdate(host, callback);
    }

    private static AppUpdateChecker getInstance() {
        if (instance == null) {
            instance = new AppUpdateChecker();
        }
        return instance;
    }

    private void requestUpdate(final Activity activity, final UpdateCallback callback) {
        // Looked up again on every request, through the name that AppMainModule returns.
        dataControl = (AppMainService) HQAppManager.getModuleDataControl("appmain");
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final View splash = createSplashView(activity, root);
        // -1 is MATCH_PARENT for both width and height, so the splash covers the whole content
        // area.
        root.addView(splash, new ViewGroup.LayoutParams(-1, -1));
        if (callback != null) {
            callback.onStart();
        }

        // The splash stays for at least three seconds while permissions and updates are checked
        Observable.timer(3000, TimeUnit.MILLISECONDS)
                .zipWith(checkPermissionThenUpdate(activity), new Func2<Long, Integer, Integer>() {
                    // The timer's tick value is dropped and only the check result passes on. Zip
                    // waits for both: a check that ends after 1 s still reaches onNext at 3 s, and
                    // one that ends at 5 s reaches it at 5 s.
                    @Override
                    public Integer call(Long aLong, Integer result) {
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from the permission request, the service call or the dialog
                        // removes the splash, so the user is not left on it.
                        e.printStackTrace();
                        removeSplash(root, splash, callback);
                    }


                    @Override
                    public void onNext(Integer integer) {
                        handleResult(integer);
                    }

                    // NO_UPDATE removes the splash. DENIED finishes the activity. UPDATE leaves
                    // the splash behind the update dialog.
                    public void handleResult(Integer integer) {
                        // Comparing an Integer with an int constant unboxes it, so this compares
                        // values, not references.
                        if (integer == STATE_NO_UPDATE) {
                            removeSplash(root, splash, callback);
                            return;
                        }

                        if (integer == PERMISSION_DENIED) {
                            activity.finish();
                            return;
                        }

                    }
                });
    }

    /**
     * onFinished pairs with the onStart call in requestUpdate. Here it fires only on the no-update
     * and error paths.
     */
    private void removeSplash(ViewGroup root, View splash, UpdateCallback callback) {
        root.removeView(splash);
        if (callback != null) {
            callback.onFinished();
        }
        updated = true;
    }

    private View createSplashView(Context context, ViewGroup root) {
        // Inflated with a null parent, so the layout params given to addView decide its size.
        return View.inflate(context, R.layout.view_splash, null);
    }

    private Observable<Integer> checkPermissionThenUpdate(final Activity activity){
        return requestPermissions(activity)
                .flatMap(new Func1<Integer, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Integer aBoolean) {
                        return handlePermission(aBoolean);
                    }

                    public Observable<Integer> handlePermission(Integer aBoolean) {
                        // Only GRANTED leads on to the network check; DENIED passes straight
                        // through as the final result.
                        if (aBoolean == PERMISSION_GRANTED) {
                            return checkUpdate(activity);
                        } else {
                            return Observable.just(aBoolean);
                        }
                    }
                });
    }

    private Observable<Integer> requestPermissions(Activity activity) {
        // RxPermissions emits one Boolean for the whole array, true only when all five permissions
        // are granted, so a single refusal maps to PERMISSION_DENIED.
        return new RxPermissions(activity).request(new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA})
                .map(new Func1<Boolean, Integer>() {
                    @Override
                    public Integer call(Boolean aBoolean) {
                        return toPermissionState(aBoolean);
                    }

                    public Integer toPermissionState(Boolean aBoolean) {
                        return aBoolean ? PERMISSION_GRANTED : PERMISSION_DENIED;
                    }
                });

    }

    private Observable<Integer> checkUpdate(final Context context){
        // Sends the installed versionName, as read by StringUtils, to the service.
        return dataControl.checkUpdateInfo(StringUtils.getVersionName(context))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<UpdateInfo, Integer>() {
                    // This map runs after observeOn moves to the main thread, because
                    // showUpdateDialog creates and shows a dialog.
                    @Override
                    public Integer call(UpdateInfo info) {
                        return checkUpdateInfo(info);
                    }

                    public Integer checkUpdateInfo(UpdateInfo info) {
                        // A null info counts as no update, so a missing answer still clears the
                        // splash.
                        if (info == null) {
                            return STATE_NO_UPDATE;
                        }
                        if (info.isUpdate()) {
                            showUpdateDialog(context, info);
                            return STATE_UPDATE;
                        } else {
                            return STATE_NO_UPDATE;
                        }
                    }
                });
    }

    private void showUpdateDialog(final Context context, final UpdateInfo info){
        updateDialog = new VersionUpdateDialog(context, R.style.dialog_normal);
        updateDialog.setVersionName(info.getTargetVersion());
        updateDialog.setExplains(info.getUpdateMessage());
        // With a file, the button opens UpdateDetailActivity and passes the whole UpdateInfo as
        // the "update" extra. Without one, it opens the download URL in whatever app handles
        // ACTION_VIEW.
        if (info.getHasFile()) {
            updateDialog.setUpdateAction("查看详情", new VersionUpdateDialog.OnUpdateClickListener() {
                @Override
                public void onUpdate() {
                    Intent intent = new Intent(context, UpdateDetailActivity.class);
                    intent.putExtra("update", info);
                    context.startActivity(intent);
                }
            });
        } else {
            updateDialog.setUpdateAction("立即更新", new VersionUpdateDialog.OnUpdateClickListener() {
                @Override
                public void onUpdate() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(info.getDownloadURL()));
                    context.startActivity(intent);
                    Log.i("App", "dialog is show:" + updateDialog.isShowing());
                }
            });
        }
        updateDialog.show();
    }

    /**
     * Both methods are optional, since a null callback is allowed everywhere. onStart fires right
     * after the splash is added.
     */
    public static interface UpdateCallback {
        void onStart();

        void onFinished();
    }
}

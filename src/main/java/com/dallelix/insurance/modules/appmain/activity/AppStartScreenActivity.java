/*
 * Runs the splash screen. It requests five runtime permissions, holds the splash until at least
 * 3000 ms have passed since onCreate, then either checks for an app update or goes straight to
 * login. A refusal of any permission shows a message and finishes the activity. isFirstLaunch is
 * static, so it lasts across instances in the same process, and it turns false only when a check
 * finds no update. While an update is offered, the dialog stays up, is shown again on resume, and
 * login is never reached.
 */
package com.dallelix.insurance.modules.appmain.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.appmain.api.AppMainService;
import com.dallelix.insurance.modules.appmain.jsonbean.UpdateInfo;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.widget.dialog.VersionUpdateDialog;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class AppStartScreenActivity extends ActivityBase {
    /**
     * Static, so it outlives this activity; only handleUpdateInfo clears it, and only when no
     * update is offered.
     */
    private static boolean isFirstLaunch = true;

    /**
     * Created on the thread running onCreate, so the delayed continuation runs there.
     */
    Handler handler2 = new Handler();
    /**
     * elapsedRealtime at onCreate, in milliseconds, used to measure how long the splash has shown.
     */
    long startTime = 0;
    /**
     * Kept so onResume can show the dialog again.
     */
    private VersionUpdateDialog updateDialog;
    private AppMainService appModuleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableFullscreen();
        super.onCreate(savedInstanceState);
        // Service for the "appmain" module, cast to AppMainService and used here only for the
        // update check.
        appModuleData = (AppMainService) HQAppManager.getModuleDataControl("appmain");
        ViewGroup viewGroup = findViewById(R.id.activity_base);
        viewGroup.addView(getLayoutInflater().inflate(R.layout.view_splash, null));
        setActionBarTitle("权限设置");
        showActionBar(false);
        startTime = SystemClock.elapsedRealtime();
        // RxPermissions emits a single Boolean here, which is true only when all five permissions
        // are granted.
        new RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                onPermissionResult(result);
            }

            public void onPermissionResult(Boolean result) {
                if (result) {
                    long time = SystemClock.elapsedRealtime() - startTime;
                    // Pads the splash to 3000 ms. If permission is granted after 1200 ms, the rest
                    // waits 1800 ms; if it is granted after 3500 ms, the flow continues at once.
                    if (3000 - time > 0) {
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                continueAfterSplash();
                            }
                        }, 3000 - time);
                    } else {
                        continueAfterSplash();
                    }
                } else {
                    showToastResource(R.string.read_permission_failed);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows back presses so the splash cannot be left while it waits.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks for an update until a check has let the user on; after that it goes straight to login.
     */
    private void continueAfterSplash() {
        if (isFirstLaunch) {
            checkForUpdate();
        } else {
            goToLogin();
        }
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
        finish();
        HQAppManager.setSplashFinish(true);
    }

    private void checkForUpdate() {
        // Sends the current version name. The callback ignores resultCode and message and casts
        // result to UpdateInfo, so a null result counts as no update.
        appModuleData.checkUpdate(StringUtils.getVersionName(getApplicationContext()), new ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String message, Object result, Object tag) {
                handleUpdateInfo((UpdateInfo) result);
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        });
    }

    private void handleUpdateInfo(UpdateInfo info) {
        // isFirstLaunch stays true when an update is offered, so a later splash in the same
        // process checks again.
        if (info != null && info.isUpdate()) {
            ZALog.i(info.toString());
            showUpdateDialog(info);
        } else {
            isFirstLaunch = false;
            goToLogin();
        }
    }

    private void showUpdateDialog(final UpdateInfo info) {
        updateDialog = new VersionUpdateDialog(AppStartScreenActivity.this, R.style.dialog_normal);
        updateDialog.setVersionName(info.getTargetVersion());
        updateDialog.setExplains(info.getUpdateMessage());
        updateDialog.setUpdateAction("立即更新", new VersionUpdateDialog.OnUpdateClickListener() {
            @Override
            public void onUpdate() {
                // Opens the download URL in whichever app handles ACTION_VIEW; the dialog is not
                // closed.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(info.getDownloadURL()));
                startActivity(intent);
                Log.i("App", "dialog is show:" + updateDialog.isShowing());
            }
        });
        updateDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the dialog again whenever the screen resumes with it hidden, for example on return
        // from the download page.
        if (updateDialog != null && !updateDialog.isShowing()) {
            Log.i("App", "dialog is show:" + updateDialog.isShowing());
            updateDialog.show();
        }
    }

    @Override
    protected boolean shouldQueryTask() {
        return false;
    }
}

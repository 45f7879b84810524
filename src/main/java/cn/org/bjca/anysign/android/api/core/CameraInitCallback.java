/*
 * Records whether the camera initialized into the dialog's cameraEnabledFlag, which the OK button
 * checks before taking a photo.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback;

class CameraInitCallback implements CameraCallback {
    final SignDialogImpl dialog;

    CameraInitCallback(SignDialogImpl signDialog) {
        dialog = signDialog;
    }

    public void onCamerInit(boolean cameraInitResult) {
        dialog.cameraEnabledFlag = cameraInitResult ? true : false;
    }

    /**
     * Result notifications are ignored; only the init outcome is kept.
     */
    public void onCameraResult(boolean cameraInitResult) {
    }

}

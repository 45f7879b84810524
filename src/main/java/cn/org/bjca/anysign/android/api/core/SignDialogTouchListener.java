/*
 * Handles touches on the signing dialog's OK, clear and cancel buttons. Each button shows its
 * pressed image on ACTION_DOWN, gets its normal image back on ACTION_UP, and acts only on release.
 * Releasing OK requires a drawn signature. It then takes a camera photo handled by
 * SignPictureCallback, runs a signer check behind a spinner, or confirms the dialog directly.
 * Clear empties the pad and dismisses, and cancel cancels the dialog. State is shared through
 * SignDialogImpl, notably cameraReady, which is set while a picture is pending.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

class SignDialogTouchListener implements View.OnTouchListener {

    private final ImageButton cancelButton;
    private final SignDialogAttribute attribute;
    final SignDialogImpl dialog;
    private final ImageButton okButton;
    private final ConfigManager configManager;
    private final Context context;
    private final ImageButton clearButton;

    SignDialogTouchListener(SignDialogImpl signDialog, ImageButton okBtn, ConfigManager manager,
                            Context c, ImageButton clearBtn, ImageButton cancelBtn, SignDialogAttribute dialogAttribute) {
        dialog = signDialog;
        okButton = okBtn;
        configManager = manager;
        context = c;
        clearButton = clearBtn;
        cancelButton = cancelBtn;
        attribute = dialogAttribute;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.equals(okButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    // A failure loading the pressed image is only logged. DOWN is still consumed
                    // so that the later UP reaches this listener.
                    v.setBackground(configManager.getOKP());
                } catch (Exception e) {
                    AnySignLogger.e(e, e.getMessage());
                }

                return true;

            }
            // MOVE and other non-UP actions are consumed with no effect.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            v.setBackground(configManager.getOK());

            // cameraReady is set after takePicture and cleared at the end of SignPictureCallback,
            // so releases during a capture do nothing. Without a pad there is no signature to
            // check.
            if (dialog.cameraReady || dialog.singleView == null)
                return false;
            if (!dialog.singleView.hasSignature) {
                // Shows a centered short toast asking for a signature and leaves the dialog open.
                Toast toast = Toast.makeText(context, "请输入签名信息", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return false;
            }

            // The photo path needs both the camera option and a successful init reported through
            // CameraInitCallback; confirmation then happens in the picture callback.
            if (dialog.isCameraEnabled() && dialog.cameraEnabledFlag) {
                dialog.cameraAgent.takePicture(null, new SignPictureCallback(
                        this, attribute, context));
                dialog.cameraReady = true;
                return false;
            } else if (dialog.sigObj.isdistinguish) {
                dialog.progressDialog = new ProgressDialog(dialog.context);
                dialog.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.progressDialog.setMessage("请稍等。。。");
                dialog.progressDialog.setIndeterminate(false);
                dialog.progressDialog.setCancelable(false);
                dialog.progressDialog.show();
                // Both branches run after the non-cancelable spinner is shown. If ConfigHolder
                // reports the config unavailable, message 2 goes to normalHandler; otherwise a
                // SignerCheckThread built on this listener runs the check.
                if (!ConfigHolder.getInstance().isAvailable(dialog.context)) {
                    dialog.normalHandler.sendEmptyMessage(2);
                } else {
                    dialog.worker = new SignerCheckThread(this);
                    dialog.worker.start();
                }
            } else
                dialog.confirm();
        } else if (v.equals(clearButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackground(configManager.getClearP());
                return true;

            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                v.setBackground(configManager.getClear());

                // After the pad is cleared, the dialog's listener hears a dismissal; the pad stays.
                if (dialog.singleView != null) {
                    dialog.singleView.clear();
                } else {
                    AnySignLogger.i("Clicking sign's clear button , the touch_view is null object");
                }
                // Clear dismisses rather than cancels, so it is reported differently from the
                // cancel button.
                dialog.dismiss();
            }
            return true;

        } else if (v.equals(cancelButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackground(configManager.getCancelP());
                return true;

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackground(configManager.getCancel());
                // Cancel goes through the dialog's cancel path, unlike clear.
                dialog.cancel();
            }
            return true;
        }
        // Touches on other views are not consumed. OK releases that end in a photo, a check or a
        // confirm also reach this line and return false.
        return false;
    }
}

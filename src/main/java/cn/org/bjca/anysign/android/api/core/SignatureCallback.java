/*
 * Receives the signing dialog's outcomes for SignatureManager and turns them into calls on its
 * result listener. On confirm it renders the signature at a scale chosen from the display density.
 * It then converts the sign rule and image size from the returned bitmap's pixel size, encodes the
 * image, fills the shared SignResult, and finally clears the dialog and resets the manager. Cancel
 * and dismiss report the signature index as the current id minus 200.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.SignInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;

class SignatureCallback implements OnConfirmListener {
    final SignatureManager signatureManager;

    SignatureCallback(SignatureManager manager) {
        this.signatureManager = manager;
    }

    @Override
    public void onCameraConfirm(int index, byte[] eviPic) {
        // The evidence photo is stored on the pending result and goes out with the next
        // onSignResult.
        this.signatureManager.signResult.eviPic = eviPic;
    }

    @Override
    public void onCancel() {
        // The dialog is cleared even without a listener, but reset runs only when a listener
        // exists.
        this.signatureManager.signatureDialog = null;
        if (this.signatureManager.resultListener != null) {
            this.signatureManager.resultListener.onCancel(SignatureManager.currentSignId - 200, SignatureType.SIGN_TYPE_SIGN);
            this.signatureManager.reset();
        }
    }

    @Override
    public void onConfirm() {
        // A null dialog means this round was already confirmed or cancelled, so a repeated confirm
        // is ignored.
        if (this.signatureManager.signatureDialog == null) {
            return;
        }
        try {
            SignatureObj signatureObj = this.signatureManager.currentSignature;
            Bitmap imgPic = null;
            // Below a density ratio of 2.9, the stored signature is scaled by SIG_SCALE_RATIO
            // while the returned bitmap is rendered at 1.0. Otherwise both use 1.0, and the
            // returned bitmap is a mutable ARGB_8888 copy of the stored one.
            if (this.signatureManager.configManager.getDpToPixalRatio() < 2.9F) {
                // The Normal input type uses scaleSignature; every other type uses
                // superSignScaleSignature.
                signatureObj.signature = (signatureObj.sign_dlg_type == SignInputType.Normal ? this.signatureManager.signatureDialog.scaleSignature(AnySignBuild.SIG_SCALE_RATIO) : this.signatureManager.signatureDialog.superSignScaleSignature(AnySignBuild.SIG_SCALE_RATIO));
                imgPic = signatureObj.sign_dlg_type == SignInputType.Normal ? this.signatureManager.signatureDialog.scaleSignature(1.0f) : this.signatureManager.signatureDialog.superSignScaleSignature(1.0f);
            } else {
                signatureObj.signature = (signatureObj.sign_dlg_type == SignInputType.Normal ? this.signatureManager.signatureDialog.scaleSignature(1.0f) : this.signatureManager.signatureDialog.superSignScaleSignature(1.0f));
                imgPic = signatureObj.signature.copy(Bitmap.Config.ARGB_8888, true);
            }
            // Rule and size conversion use the returned bitmap's width and height, not the stored
            // signature's.
            signatureObj.SignRule.convertPixelsToRule(this.signatureManager.configManager, imgPic.getWidth(), imgPic.getHeight());
            signatureObj.ImageSize.convertPixels(this.signatureManager.configManager, imgPic.getWidth(), imgPic.getHeight());
            signatureObj.encodeImage();
            if (this.signatureManager.resultListener != null) {
                SignResult sr = this.signatureManager.signResult;
                // Ids are offset by 200, so id 201 is reported as index 1.
                sr.signIndex = this.signatureManager.currentSignId - 200;
                sr.signType = SignatureType.SIGN_TYPE_SIGN;
                sr.resultCode = 0;
                sr.signature = imgPic;
                // The point track is attached only when recording is on and the whole chain from
                // Points to Script.Data is present.
                if (signatureObj.enableSignatureRecording && signatureObj.Points != null && signatureObj.Points.CertOID != null && signatureObj.Points.CertOID.BioFeature != null && signatureObj.Points.CertOID.BioFeature.Script != null && signatureObj.Points.CertOID.BioFeature.Script.Data != null) {
                    this.signatureManager.signResult.pointStack = signatureObj.pointStrackString;
                }
                this.signatureManager.resultListener.onSignResult(this.signatureManager.signResult);
            }
            // These fields are cleared before reset so the signature object keeps no bitmap or
            // point data.
            signatureObj.pointStrackString = null;
            signatureObj.signature = null;
            this.signatureManager.signatureDialog = null;
            this.signatureManager.reset();
        } catch (Throwable e) {
            String log = e.getMessage();
            if (log != null) {
                AnySignLogger.w_full(log);
            }
            // Only OutOfMemoryError reaches the listener, as ERROR_OUT_OF_MEMORY; other failures
            // are only logged if they carry a message, and on this path neither the dialog nor the
            // manager is reset.
            if (e instanceof OutOfMemoryError && this.signatureManager.resultListener != null) {
                SignResult sr = this.signatureManager.signResult;
                sr.signIndex = this.signatureManager.currentSignId - 200;
                sr.signType = SignatureType.SIGN_TYPE_SIGN;
                sr.resultCode = SignatureAPI.ERROR_OUT_OF_MEMORY;
                this.signatureManager.resultListener.onSignResult(this.signatureManager.signResult);
            }
        }
    }

    @Override
    public void onDismiss() {
        // Dismissal reports the same id-minus-200 index and resets nothing.
        if (this.signatureManager.resultListener != null) {
            this.signatureManager.resultListener.onDismiss(this.signatureManager.currentSignId - 200, SignatureType.SIGN_TYPE_SIGN);
        }
    }
}

/*
 * Receives the comment signing dialog's callbacks and writes their results back into the shared
 * CommentSignManager, then reports to its result listener. Confirm, cancel and dismiss each clear
 * manager.dialog and report the comment's index as commentId minus 300.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

class CommentSignListener implements OnConfirmListener {
    final CommentSignManager manager;

    CommentSignListener(CommentSignManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCameraConfirm(int id, byte[] eviPic) {
        // The photo only appears in the reported result if it is stored before onConfirm sends
        // that result.
        manager.result.eviPic = eviPic;
    }

    @Override
    public void onCancel() {
        // Clearing the dialog makes a later onConfirm skip its body, because that method checks
        // dialog != null.
        manager.dialog = null;
        if (manager.listener != null) {
            // Indexes are relative to 300, so commentId 302 is reported as index 2.
            manager.listener.onCancel(manager.commentId
                    - 300, SignatureType.SIGN_TYPE_COMMENT);

        }
    }

    @Override
    public void onConfirm() {
        CommentObj comment = manager.comment;
        ConfigManager config = manager.config;
        if (manager.dialog != null && comment != null) {
            comment.signature = manager.dialog.getSignature();
            // The listener receives an immutable ARGB_8888 copy, while comment.signature keeps the
            // dialog's own bitmap.
            Bitmap bit = comment.signature.copy(
                    Bitmap.Config.ARGB_8888, false);
            // Keeps this comment's character spans under its id, replacing any earlier entry.
            manager.bitmaps.put(manager.commentId,
                    manager.dialog.getSpans());
            config.setBitmapBuffer(manager.dialog.getBitmapBuffer());
            SignRule signRule = comment.SignRule;
            // The copy's pixel size drives both the rule conversion and the comment image size,
            // and both finish before comment.update().
            int picW = bit.getWidth();
            int picH = bit.getHeight();
            signRule
                    .convertPixelsToRule(config, picW, picH);
            comment.ImageSize.setCommentImageWH(
                    config, picW, picH);
            comment.update();
            if (manager.listener != null) {
                manager.result.signIndex = manager.commentId
                        - 300;
                manager.result.signType = SignatureType.SIGN_TYPE_COMMENT;
                // Zero marks success, whereas showDialog reports failure with ERROR_OUT_OF_MEMORY.
                manager.result.resultCode = 0;
                manager.result.signature = bit;
                manager.listener.onSignResult(manager.result);
            }
            manager.dialog = null;
        }
    }

    @Override
    public void onDismiss() {
        manager.dialog = null;
        if (manager.listener != null) {
            manager.listener.onDismiss(manager.commentId
                    - 300, SignatureType.SIGN_TYPE_COMMENT);

        }
    }
}

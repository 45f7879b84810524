/*
 * Callbacks an input dialog uses to report a camera picture, a cancel, a confirm or a dismissal.
 */
package cn.org.bjca.anysign.android.api.Interface;

public interface OnConfirmListener {
    void onCameraConfirm(int index, byte[] eviPic);

    void onCancel();

    void onConfirm();

    void onDismiss();
}

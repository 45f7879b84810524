package cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface;

/**
 * Told when the signing camera opened (or failed to) and when a picture was taken.
 */
public interface CameraCallback {
    void onCamerInit(boolean result);

    void onCameraResult(boolean result);
}

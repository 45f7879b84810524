package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.hardware.Camera;

/**
 * Takes pictures with the camera of a Preview, restarting the preview afterwards.
 */
public class BaseCameraAgent {
    protected final Preview preview;

    public BaseCameraAgent(Preview preview) {
        this.preview = preview;
    }

    /** Takes a JPEG picture; reports false to the preview's callback when there is no camera. */
    public void takePicture(Camera.ShutterCallback shutter, final Camera.PictureCallback jpeg) {
        final Camera camera = preview.getCamera();
        if (camera == null) {
            if (preview.getCameraCallback() != null) {
                preview.getCameraCallback().onCameraResult(false);
            }
            return;
        }
        camera.takePicture(shutter, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                if (jpeg != null) {
                    jpeg.onPictureTaken(data, cam);
                }
                cam.startPreview();
                if (preview.getCameraCallback() != null) {
                    preview.getCameraCallback().onCameraResult(data != null);
                }
            }
        });
    }
}

/*
 * Holds one camera for as long as the preview surface exists. surfaceCreated picks and opens a
 * camera, applies the picture size and JPEG quality given to the constructor, starts the preview,
 * and then reports success or failure through the callback. surfaceDestroyed stops and releases
 * the camera. The face-detection flag is kept apart from the camera, so it can be set before the
 * surface exists and is applied once the camera opens. The callback must be set before the surface
 * is created, or the initialisation result is not delivered.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback;

/**
 * Preview of the camera that photographs the signer: opens the front camera (or the first one)
 * when its surface appears and releases it when the surface goes.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
    private final int pictureWidth;
    private final int pictureHeight;
    private final boolean front;
    private final int quality;
    private Camera camera;
    private CameraCallback cameraCallback;
    private boolean faceDetection;

    public Preview(Context context, int pictureWidth, int pictureHeight, boolean front, int quality) {
        super(context);
        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;
        this.front = front;
        this.quality = quality;
        // Registering as the holder's callback is what makes the surface lifecycle methods run;
        // without it no camera is ever opened.
        getHolder().addCallback(this);
    }

    public void setCameraCallback(CameraCallback callback) {
        this.cameraCallback = callback;
    }

    /** Turns the camera's own face detection on or off, where the camera has it. */
    public void setFaceDetection(boolean enabled) {
        this.faceDetection = enabled;
        applyFaceDetection();
    }

    Camera getCamera() {
        return camera;
    }

    CameraCallback getCameraCallback() {
        return cameraCallback;
    }

    private void applyFaceDetection() {
        // With no open camera, or a camera that reports zero detectable faces, nothing happens;
        // the stored flag is applied later by surfaceCreated.
        if (camera == null || camera.getParameters().getMaxNumDetectedFaces() <= 0) {
            return;
        }
        try {
            if (faceDetection) {
                camera.startFaceDetection();
            } else {
                camera.stopFaceDetection();
            }
        } catch (RuntimeException e) {
            // detection already in the wanted state
        }
    }

    private int findCamera() {
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first index whose facing matches wins. For example, front=true on a device with back
        // camera 0 and front camera 1 gives 1.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        // With no camera of the wanted facing it falls back to index 0. It gives -1 only when the
        // device has no camera at all, and then surfaceCreated opens nothing and reports false.
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        boolean ok = false;
        int id = findCamera();
        if (id >= 0) {
            try {
                camera = Camera.open(id);
                Camera.Parameters params = camera.getParameters();
                params.setPictureSize(pictureWidth, pictureHeight);
                params.setJpegQuality(quality);
                // setParameters is tried on its own so that a rejected size or quality does not
                // stop the camera from opening; the preview then runs with the camera's own
                // settings.
                try {
                    camera.setParameters(params);
                } catch (RuntimeException e) {
                    // size not supported: keep the camera defaults
                }
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // Face detection is applied only after startPreview, because it works on a running
                // preview.
                applyFaceDetection();
                ok = true;
            } catch (IOException | RuntimeException e) {
                // A failure anywhere after open releases the camera, so a half-set camera is not
                // kept open; ok stays false.
                releaseCamera();
            }
        }
        // The callback runs on every surface creation, including when no camera was found.
        if (cameraCallback != null) {
            cameraCallback.onCamerInit(ok);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Nulling the field makes repeated calls harmless and lets applyFaceDetection see that no
     * camera is open.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}

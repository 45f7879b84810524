package com.minofen.liveness.util;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.List;

/**
 * The front camera of the liveness screen: opens it with a preview size near 640x480, shows the
 * preview upright and sizes the preview view to the screen width.
 */
public class CameraController {
    private static final int WANTED_WIDTH = 640;
    private static final int WANTED_HEIGHT = 480;

    public Camera camera;
    private int cameraId = -1;
    private int previewWidth;
    private int previewHeight;
    private int screenWidth;

    /** Opens the front camera (the first camera when there is none in front); null when it fails. */
    public Camera openCamera(Activity activity) {
        try {
            cameraId = findFrontCamera();
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = closestSize(params.getSupportedPreviewSizes());
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
                camera.setParameters(params);
            }
            Camera.Size preview = camera.getParameters().getPreviewSize();
            previewWidth = preview.width;
            previewHeight = preview.height;
            screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            camera.setDisplayOrientation(getDisplayRotation(activity));
            return camera;
        } catch (RuntimeException e) {
            Log.e("CameraController", "cannot open camera: " + e.getMessage());
            closeCamera();
            return null;
        }
    }

    private static int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    private static Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - WANTED_WIDTH) + Math.abs(size.height - WANTED_HEIGHT);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * The preview at the screen width, its height keeping the upright picture's proportions (the
     * camera's width and height swap when the preview is turned by 90 degrees).
     */
    public RelativeLayout.LayoutParams getPreviewLayoutParams() {
        int width = screenWidth;
        int height = previewHeight == 0 ? width : width * previewWidth / previewHeight;
        return new RelativeLayout.LayoutParams(width, height);
    }

    /** The clockwise rotation, in degrees, that shows the camera picture upright on this display. */
    public int getDisplayRotation(Activity activity) {
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId < 0 ? 0 : cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("CameraController", "cannot start preview: " + e.getMessage());
        }
    }

    public void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}

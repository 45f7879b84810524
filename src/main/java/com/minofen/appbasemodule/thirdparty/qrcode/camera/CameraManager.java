package com.minofen.appbasemodule.thirdparty.qrcode.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * This object wraps the Camera service object and hands preview frames to the decoder.
 */
@SuppressWarnings("deprecation") // camera APIs
public class CameraManager {

	private static final String TAG = "b";
	private Camera camera;
	private boolean previewing;
	private CameraPreviewCallback previewCallback;

	/**
	 * A single preview frame will be returned to the handler supplied.
	 * 
	 * @param handler
	 *            The Handler to send the preview frame to.
	 * @param message
	 *            The message to deliver.
	 */

	public synchronized void requestPreviewFrame(Handler handler, int message) {
		// The field is read once so that the null check and the call use the same camera.
		Camera theCamera = camera;
		if (theCamera != null && previewing) {
			previewCallback.setHandler(handler, message);
			// This is a one-shot callback: each request delivers at most one frame, so every new
			// decode must ask again.
			theCamera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Returns null when no camera is open. Each call builds a new Size from the camera parameters.
	 */
	public Camera.Size getPreviewSize() {
		Camera theCamera = camera;
		if (theCamera != null) {
			return theCamera.getParameters().getPreviewSize();
		} else {
			return null;
		}
	}

}

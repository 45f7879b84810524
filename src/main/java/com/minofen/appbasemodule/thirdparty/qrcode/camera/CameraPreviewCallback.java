/*
 * Forwards camera preview frames to a registered handler as one message. The message's what is the
 * stored id, arg1 and arg2 are the resolution's x and y, and obj is the raw frame. The handler is
 * cleared after each delivery, so setHandler must be called again before every frame that is
 * wanted.
 */
package com.minofen.appbasemodule.thirdparty.qrcode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

@SuppressWarnings("deprecation") // camera APIs
public class CameraPreviewCallback implements Camera.PreviewCallback {

	private static final String TAG = "c";

	private Resolution resolutionManager;
	private Handler handler;
	private int messageId;

	public void setHandler(Handler handler, int message) {
		this.handler = handler;
		this.messageId = message;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		android.graphics.Point cameraResolution = resolutionManager.getPoint();
		Handler theHandler = handler;
		if (cameraResolution != null && theHandler != null) {
			Message message = theHandler.obtainMessage(messageId, cameraResolution.x, cameraResolution.y, data);
			message.sendToTarget();
			// Clearing the handler makes each setHandler good for a single frame; further
			// callbacks only log.
			handler = null;
		} else {
			Log.d(TAG, "Got preview callback, but no handler or resolution available");
		}
	}

}

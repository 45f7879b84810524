/*
 * Runs a looper on its own thread and creates the decode handler there, so decode messages are
 * handled off the caller's thread. getHandler waits on a latch until run has built that handler.
 */
package com.minofen.appbasemodule.thirdparty.qrcode.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.DecodeHintType;
import com.minofen.appbasemodule.thirdparty.qrcode.camera.CameraManager;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
public class DecodeThread extends Thread {

	private Handler handler;

	private DecodeCallback callback;

	private CameraManager cameraManager;

	private Map<DecodeHintType, Object> hints;

	private CountDownLatch handlerInitLatch;

	public Handler getHandler() {
		try {
			// If the wait is interrupted, the handler field is returned as it is and may still be
			// null.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue?
		}
		return handler;
	}

	@Override
	public void run() {
		// The looper must be prepared before the handler is created, because a Handler binds to
		// the current thread's looper.
		Looper.prepare();
		handler = new DecodeHandler(cameraManager, callback, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}

package com.minofen.appbasemodule.thirdparty.qrcode.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.minofen.appbasemodule.thirdparty.qrcode.camera.CameraManager;
import com.minofen.appbasemodule.thirdparty.qrcode.decoding.DecodeCallback;
import com.minofen.appbasemodule.thirdparty.qrcode.decoding.DecodeThread;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 */
public class CaptureActivityHandler extends Handler {

	private State state;
	private DecodeThread decodeThread;
	private DecodeCallback callback;
	private CameraManager cameraManager;

	private enum State {
		PREVIEW,
		SUCCESS,
		DONE
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 3: // decode succeeded
				// After SUCCESS, no new frame is requested until a restart-preview message
				// arrives.
				state = State.SUCCESS;
				Bundle bundle = message.getData();
				callback.handleDecode((Result) message.obj, bundle);
				break;
			case 2: // decode failed
				// We're decoding as fast as possible, so when one decode fails, start another.
				state = State.PREVIEW;
				// getHandler blocks until the decode thread's handler exists.
				cameraManager.requestPreviewFrame(decodeThread.getHandler(), 1);
				break;
			case 5: // restart preview
				restartPreview();
				break;
			case 6: // quit
				callback.quit();
				break;
		}
	}

	private void restartPreview() {
		// Restarts only from SUCCESS, so repeated restart messages during preview do not queue
		// extra frame requests.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), 1);
		}
	}

}

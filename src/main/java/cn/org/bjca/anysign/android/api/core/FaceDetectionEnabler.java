/*
 * A Runnable that turns on face detection in the given preview when run, so the call can be posted
 * to run later.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

class FaceDetectionEnabler implements Runnable {

	FaceDetectionEnabler(final SingleSignDialog core, final Preview preview) {
		this.core = core;
		this.preview = preview;
	}

	final SingleSignDialog core;
	private final Preview preview;

	@Override
	public void run() {
		preview.setFaceDetection(true);
	}
}

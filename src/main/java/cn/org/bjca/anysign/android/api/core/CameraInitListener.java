/*
 * Records the camera's init result in the dialog's running flag, which the OK button checks before
 * it takes a picture instead of confirming.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback;

class CameraInitListener implements
		CameraCallback {

	CameraInitListener(final SingleSignDialog core) {
		this.core = core;
	}

	final SingleSignDialog core;

	@Override
	public void onCamerInit(boolean result) {
		core.running = result ? true : false;
	}

	@Override
	public void onCameraResult(boolean result) {
	}
}

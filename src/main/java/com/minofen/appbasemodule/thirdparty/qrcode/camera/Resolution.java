/*
 * Holds the camera resolution as a point, which may be null.
 */
package com.minofen.appbasemodule.thirdparty.qrcode.camera;

public final class Resolution {

	private android.graphics.Point point;

	public android.graphics.Point getPoint() {
		return point;
	}
}

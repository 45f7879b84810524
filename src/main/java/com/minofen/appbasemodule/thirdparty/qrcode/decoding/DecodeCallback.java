package com.minofen.appbasemodule.thirdparty.qrcode.decoding;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.google.zxing.Result;

/**
 * Callbacks used by the decoder and the capture handler.
 */
public interface DecodeCallback {

	void handleDecode(Result result, Bundle bundle);

	void quit();

	/**
	 * May return null; results are then dropped.
	 */
	Handler getHandler();

	/**
	 * Null skips decoding and reports failure.
	 */
	Rect getCropRect();
}

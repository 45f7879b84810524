package com.minofen.appbasemodule.thirdparty.qrcode.decoding;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.minofen.appbasemodule.thirdparty.qrcode.camera.CameraManager;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Decode the captured image.
 */
public class DecodeHandler extends Handler {

	private final DecodeCallback callback;
	private final MultiFormatReader multiFormatReader;

	private boolean running = true;
	private CameraManager cameraManager;

	public DecodeHandler(CameraManager cameraManager, DecodeCallback callback, Map<DecodeHintType, Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.cameraManager = cameraManager;
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message message) {
		// After quit, any pending messages are ignored, so no decode runs once the loop is
		// stopping.
		if (!running) {
			return;
		}
		switch (message.what) {
			case 1: // decode
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case 4: // quit
				running = false;
				// Ends Looper.loop() on the decode thread, which lets DecodeThread.run() return.
				Looper.myLooper().quit();
				break;
		}
	}

	/**
	 * Rotates the preview frame and decodes the data within the crop rectangle. The same reader is reused from one decode to the next.
	 *
	 * @param data
	 *            The YUV preview frame.
	 * @param width
	 *            The width of the preview frame.
	 * @param height
	 *            The height of the preview frame.
	 */
	private void decode(byte[] data, int width, int height) {
		// The camera's current preview size is used, not the width and height arguments. With no
		// open camera this is null, and the loop below throws.
		Camera.Size size = cameraManager.getPreviewSize();
		byte[] rotatedData = new byte[data.length];
		// Rotates the luminance plane 90 degrees clockwise: pixel (x, y) moves to row x, column
		// height-1-y. For a 640x480 frame, (0,0) lands at index 479. Only the first width*height
		// bytes are moved; the chroma bytes stay zero.
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) rotatedData[x * size.height + size.height - y - 1] = data[x + y * size.width];
		}
		// The rotated frame is height wide and width tall. Only this Size object changes, not the
		// camera settings.
		int tmp = size.width; // Here we are swapping width and height
		size.width = size.height;
		size.height = tmp;

		Result rawResult = null;
		PlanarYUVLuminanceSource source = buildLuminanceSource(rotatedData, size.width, size.height);
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// continue
			} finally {
				// Runs after both success and ReaderException, so the reused reader starts each
				// frame clean.
				multiFormatReader.reset();
			}
		}

		// With no handler, the result is discarded, and this code requests no further frame.
		Handler handler = callback.getHandler();
		if (rawResult != null) {
			if (handler != null) {
				// decode succeeded
				Message message = Message.obtain(handler, 3, rawResult);
				Bundle bundle = new Bundle();
				// source is non-null here, because a result can only come from a built source.
				putThumbnail(source, bundle);
				message.setData(bundle);
				message.sendToTarget();
			}
		} else {
			if (handler != null) {
				// decode failed
				Message message = Message.obtain(handler, 2);
				message.sendToTarget();
			}
		}
	}

	/**
	 * Puts the data for the image that was decoded in as a thumbnail in the message bundle.
	 *
	 * @param source
	 *            The image data.
	 * @param bundle
	 *            The bundle to which the data will be added.
	 */
	private static void putThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
		int[] pixels = source.renderThumbnail();
		int width = source.getThumbnailWidth();
		Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 50 keeps the thumbnail bytes in the bundle small.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
		bundle.putByteArray("barcode_bitmap", out.toByteArray());
	}

	/**
	 * Builds a luminance source for the crop rectangle supplied by the callback.
	 *
	 * @param data
	 *            A preview frame.
	 * @param width
	 *            The width of the image.
	 * @param height
	 *            The height of the image.
	 * @return A PlanarYUVLuminanceSource instance, or null if there is no crop rectangle.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// With no crop rectangle nothing is decoded; the frame is reported as failed, which leads
		// to another frame request.
		Rect rect = callback.getCropRect();
		if (rect == null) {
			return null;
		}
		// The crop rectangle is in rotated-frame coordinates and must fit within width by height.
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	}

}

/*
 * Receives the picture data after the OK button calls takePicture and decodes it into the dialog's
 * shared bitmap. It then either hands the bitmap to FaceDetectionTask or stores it directly. The
 * direct path encodes the bytes, adds them as bio data, calls the confirm listener, recycles the
 * bitmap and confirms the dialog. These are the same steps the detection task takes on success.
 * previewActive is cleared at the end so the OK button accepts taps again.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;

import cn.org.bjca.anysign.android.api.core.util.codec.ByteEncoder;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.BioType;
import cn.org.bjca.anysign.android.api.core.domain.Constants;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.android.api.plugin.putils.BitmapUtil;

class PhotoTakenCallback implements Camera.PictureCallback {

	PhotoTakenCallback(final SingleSignDialogTouchListener touchListener, final SignDialogAttribute attribute,
			final Context context) {
		this.touchListener = touchListener;
		this.attribute = attribute;
		this.context = context;
	}

	final SingleSignDialogTouchListener touchListener;
	private final SignDialogAttribute attribute;
	private final Context context;

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The white balance is set after the picture was taken, so it applies to later captures,
		// not to the data passed in.
		Camera.Parameters params = camera.getParameters();
		params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
		camera.setParameters(params);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inMutable is only available from API 11, so it is set behind a version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			options.inMutable = true;
		}
		// android.media.FaceDetector accepts only RGB_565 bitmaps, so the photo is decoded in that
		// format for the detection path.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		touchListener.core.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
				options);
		if (touchListener.core.signatureObj.openFaceDetection) {
			new FaceDetectionTask(this, touchListener.core.context,
					Constants.PHOTO_ALERT_PROCESSING_PIC, attribute, context).execute("");
		} else {
			byte[] photobyte = BitmapUtil
					.getByteJpg(AnySignBuild.DEFAULT_IMG_QUALITY, touchListener.core.bitmap);
			String photoStr = ByteEncoder.encode(photobyte);
			// photoIndex is read and then incremented, so each stored photo passes a new value.
			touchListener.core.signatureObj
					.addBioData(touchListener.core.signatureObj, touchListener.core.photoIndex++, photoStr,
							BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT, DataType.IMAGE_PNG);

			if (touchListener.core.confirmListener != null) {
				touchListener.core.confirmListener
						.onCameraConfirm(attribute.Cid, photobyte);
			}

			touchListener.core.bitmap.recycle();
			touchListener.core.confirm();
		}

		// On the face detection path this runs as soon as the task starts, before its result
		// arrives.
		touchListener.core.previewActive = false;
	}
}

/*
 * Runs face detection on the captured photo off the UI thread. On success it stores the photo as
 * signature bio data and confirms the dialog. The background step rotates the bitmap held by the
 * dialog and writes the face count into the dialog's facesFound. As a result, onPostExecute
 * encodes the same bitmap the detector accepted. A null result means no face was found in any
 * rotation; a centred toast then informs the user, and the dialog stays open.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.media.FaceDetector;
import android.view.Gravity;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.core.util.codec.ByteEncoder;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.BioType;
import cn.org.bjca.anysign.android.api.core.domain.Constants;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.android.api.plugin.PUI.DialogProgressAsyncTask;
import cn.org.bjca.anysign.android.api.plugin.putils.BitmapUtil;

class FaceDetectionTask extends DialogProgressAsyncTask<String, String, String> {

	FaceDetectionTask(final PhotoTakenCallback photoCallback, final Context context, final String message,
			final SignDialogAttribute attribute, final Context context2) {
		super(context, message);
		this.photoCallback = photoCallback;
		this.attribute = attribute;
		this.context = context2;
	}

	final PhotoTakenCallback photoCallback;
	private final SignDialogAttribute attribute;
	private final Context context;

	protected String doInBackground(String... params) {

		// rotationAngle starts at the rotation offset and grows by 90 on each pass.
		photoCallback.touchListener.core.rotationAngle = photoCallback.touchListener.core.getRotationOffset();
		// faceCount is used both as the detector's maximum and as the array length, so the two
		// always match.
		final int faceCount = 2;
		FaceDetector.Face[] faces = new FaceDetector.Face[faceCount];

		// rotate the photo in 90 degree steps until a face is found
		int i = 0;
		// At most four passes. A facesFound already non-zero when the task starts ends the loop at
		// once.
		while (i < 360) {
			if (photoCallback.touchListener.core.facesFound != 0) {
				break;
			}
			// The rotated result replaces the shared bitmap, so each pass works on the previous
			// pass's output rather than on the original photo.
			photoCallback.touchListener.core.bitmap = photoCallback.touchListener.core.rotateBitmap(
					photoCallback.touchListener.core.rotationAngle, photoCallback.touchListener.core.bitmap);
			// The detector is sized to the current bitmap, so it is rebuilt on each pass after the
			// bitmap has been replaced.
			FaceDetector faceDetector = new FaceDetector(photoCallback.touchListener.core.bitmap
					.getWidth(), photoCallback.touchListener.core.bitmap.getHeight(), faceCount);
			photoCallback.touchListener.core.facesFound = faceDetector.findFaces(
					photoCallback.touchListener.core.bitmap, faces);
			i += 90;
			photoCallback.touchListener.core.rotationAngle += 90;
		}

		// facesFound holds the count from the pass that ended the loop, so a face found at any
		// rotation gives success.
		if (photoCallback.touchListener.core.facesFound > 0) {
			return "success";
		}

		return null;
	}

	protected void onPostExecute(String result) {

		if (result != null) {
			// The compressed bytes are made once and used for both the encoded bio data entry and
			// the confirm listener.
			byte[] photobyte = BitmapUtil
					.getByteJpg(AnySignBuild.DEFAULT_IMG_QUALITY, photoCallback.touchListener.core.bitmap);
			String photoStr = ByteEncoder.encode(photobyte);
			photoCallback.touchListener.core.signatureObj.addBioData(photoCallback.touchListener.core.signatureObj,
					photoCallback.touchListener.core.photoIndex++, photoStr,
					BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT, DataType.IMAGE_PNG);

			if (photoCallback.touchListener.core.confirmListener != null) {
				photoCallback.touchListener.core.confirmListener.onCameraConfirm(attribute.Cid,
						photobyte);
			}

			// Recycling comes after the bytes have been extracted and handed out, since a recycled
			// bitmap can no longer be read.
			photoCallback.touchListener.core.bitmap.recycle();
			photoCallback.touchListener.core.confirm();
		} else {
			Toast toast = Toast.makeText(context, Constants.PHOTO_NO_FACE_INFORM_REJECT,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}

		// Called on both branches, so the base class's handling of a finished task runs whether or
		// not a face was found.
		super.onPostExecute(result);
	}
}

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

/**
 * Background face check on the captured photo. When a face is found, the photo becomes signer
 * evidence and the dialog is confirmed. Otherwise a centred toast rejects it.
 */
class FaceCaptureTask extends DialogProgressAsyncTask<String, String, String> {

	final SignPictureCallback parent;

	private final SignDialogAttribute attribute;

	FaceCaptureTask(SignPictureCallback parent, Context context,
			String message, SignDialogAttribute attribute,
			Context context1) {
		super(context, message);
		this.parent = parent;
		this.attribute = attribute;
		this.context = context1;
	}

	private final Context context;

	/**
	 * Runs on the worker thread and tries at most four rotations. The loop stops as soon as
	 * facesFound, the face count from findFaces, is nonzero. Returns "success" only when at
	 * least one face was found, else null.
	 */
	protected String detectFace(String... param) {
		parent.touchListener.dialog.rotationAngle = parent.touchListener.dialog
				.getRotationDegrees();
		// The array length caps how many faces findFaces reports, here two.
		FaceDetector.Face[] mFaces = new FaceDetector.Face[2];
		int angle = 0;
		// Rotate the photo in 90 degree steps until a face is found
		while (angle < 360
				&& parent.touchListener.dialog.facesFound == 0) {
			parent.touchListener.dialog.bitmap = parent.touchListener.dialog
					.rotateBitmap(
							parent.touchListener.dialog.rotationAngle,
							parent.touchListener.dialog.bitmap);
			// A new detector on each pass, built from the current bitmap's width and height.
			FaceDetector detector = new FaceDetector(
					parent.touchListener.dialog.bitmap.getWidth(),
					parent.touchListener.dialog.bitmap.getHeight(),
					mFaces.length);
			parent.touchListener.dialog.facesFound = detector
					.findFaces(
							parent.touchListener.dialog.bitmap,
							mFaces);

			angle += 90;
			// Keeps rotationAngle in step with angle for the next rotateBitmap call.
			parent.touchListener.dialog.rotationAngle = parent.touchListener.dialog.rotationAngle + 90;
		}

		if (parent.touchListener.dialog.facesFound > 0)
			return "success";
		else
			return null;
	}

	/**
	 * Runs on the UI thread. The JPEG bytes are taken before recycle, because the bitmap is
	 * unusable afterwards.
	 */
	protected void handleResult(String param) {
		if (param != null) {
			byte[] Byte = BitmapUtil
					.getByteJpg(AnySignBuild.DEFAULT_IMG_QUALITY,
							parent.touchListener.dialog.bitmap);
			String encode = ByteEncoder.encode(Byte);
			// Post-increment: this evidence gets the current facePhotoIndex, and the field grows by
			// one.
			parent.touchListener.dialog.sigObj.addEvidence(
					parent.touchListener.dialog.sigObj,
					parent.touchListener.dialog.facePhotoIndex++, encode,
					BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT,
					DataType.IMAGE_PNG);
			if(parent.touchListener.dialog.listener!=null)
				parent.touchListener.dialog.listener.onCameraConfirm(attribute.Cid,
						Byte);
			// Recycled only after the bytes were encoded and passed to confirmListener.
			parent.touchListener.dialog.bitmap.recycle();
			parent.touchListener.dialog.confirm();
		} else {
			Toast toast = Toast.makeText(context,
					Constants.PHOTO_NO_FACE_INFORM_REJECT, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		// Must stay super: this class's onPostExecute calls handleResult, so an unqualified call
		// would recurse.
		super.onPostExecute(param);
	}

    @Override
    protected String doInBackground(String... params) {
        return detectFace(params);
    }

    @Override
    protected void onPostExecute(String s) {
        handleResult(s);
    }
}

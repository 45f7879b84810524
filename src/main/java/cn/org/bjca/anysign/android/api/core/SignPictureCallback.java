/*
 * Receives the photo taken when OK is released and turns it into signature evidence. The JPEG
 * bytes are decoded into dialog.bitmap. With face detection on, the bitmap goes to an asynchronous
 * FaceCaptureTask. Otherwise it is re-encoded, added to the signature's evidence, passed to the
 * listener, recycled, and the dialog is confirmed. Both paths end by clearing cameraReady so OK is
 * accepted again.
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

class SignPictureCallback implements Camera.PictureCallback {
    final SignDialogTouchListener touchListener;
    private final Context context;
    private final SignDialogAttribute attribute;

    SignPictureCallback(SignDialogTouchListener listener, SignDialogAttribute dialogAttribute, Context c) {
        touchListener = listener;
        context = c;
        attribute = dialogAttribute;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {


        // Switches white balance to daylight after this capture, so it affects later frames, not
        // the data already received.
        Camera.Parameters params = camera.getParameters();
        params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
        camera.setParameters(params);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inMutable exists only from API 11. RGB_565 stores 2 bytes per pixel instead of 4 for
        // ARGB_8888, so a 1000×1000 photo takes about 2 MB instead of 4 MB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;


        touchListener.dialog.bitmap = BitmapFactory.decodeByteArray(data, 0,
                data.length, options);

        // On this path the bitmap is neither recycled nor confirmed here; FaceCaptureTask receives
        // it through this callback.
        if (touchListener.dialog.sigObj.openFaceDetection) {
            FaceCaptureTask task = new FaceCaptureTask(this, touchListener.dialog.context,
                    Constants.PHOTO_ALERT_PROCESSING_PIC, attribute, context);
            task.execute("");
        } else {
            byte[] faceData = BitmapUtil.getByteJpg(AnySignBuild.DEFAULT_IMG_QUALITY, touchListener.dialog.bitmap);
            String compressedData = ByteEncoder.encode(faceData);
            // photoIndex is post-incremented: with photoIndex 0 the photo is stored at index 0 and
            // the next one will use 1.
            touchListener.dialog.sigObj.addEvidence(touchListener.dialog.sigObj,
                    touchListener.dialog.photoIndex++, compressedData,
                    BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT, DataType.IMAGE_PNG);
            if (touchListener.dialog.listener != null) {
                touchListener.dialog.listener.onCameraConfirm(attribute.Cid, faceData);
            }
            // Recycled only after encoding and the listener call, since both read the bitmap.
            touchListener.dialog.bitmap.recycle();
            touchListener.dialog.confirm();
        }

        // On the face path this runs right after execute, before the task finishes.
        touchListener.dialog.cameraReady = false;
    }
}

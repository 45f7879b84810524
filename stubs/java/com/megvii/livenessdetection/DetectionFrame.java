// Stand-in for the Megvii liveness detector's frame (com.megvii.livenessdetection.DetectionFrame),
// which no registry serves. The face is found with android.media.FaceDetector and the images are
// encoded with YuvImage / Bitmap on the host.
package com.megvii.livenessdetection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.media.FaceDetector;

import java.io.ByteArrayOutputStream;

/**
 * One NV21 preview frame, turned upright by its rotation, and the face found in it.
 */
public class DetectionFrame {

    /** The face of a frame: b is its box in pixels of the upright frame, empty when there is none. */
    public static class FaceInfo {
        public final Rect b;

        FaceInfo(Rect box) {
            this.b = box;
        }
    }

    private final byte[] data;
    private final int width;
    private final int height;
    private final int rotation;
    private Bitmap upright;
    private FaceInfo faceInfo;

    DetectionFrame(byte[] data, int width, int height, int rotation) {
        this.data = data.clone();
        this.width = width;
        this.height = height;
        this.rotation = ((rotation % 360) + 360) % 360;
    }

    private Bitmap upright() {
        if (upright == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new YuvImage(data, ImageFormat.NV21, width, height, null)
                    .compressToJpeg(new Rect(0, 0, width, height), 90, out);
            byte[] jpeg = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            }
            upright = decoded.copy(Bitmap.Config.RGB_565, false);
        }
        return upright;
    }

    /** The face of this frame. */
    public FaceInfo a() {
        if (faceInfo == null) {
            Bitmap bitmap = upright();
            // FaceDetector needs an even width.
            Bitmap even = bitmap.getWidth() % 2 == 0 ? bitmap
                    : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
            FaceDetector.Face[] faces = new FaceDetector.Face[1];
            int found = new FaceDetector(even.getWidth(), even.getHeight(), 1).findFaces(even, faces);
            Rect box = new Rect();
            if (found > 0 && faces[0] != null) {
                PointF mid = new PointF();
                faces[0].getMidPoint(mid);
                float eyes = faces[0].eyesDistance();
                // The face spans about two eye distances across and three from the brow down.
                box.set((int) (mid.x - eyes), (int) (mid.y - eyes), (int) (mid.x + eyes), (int) (mid.y + eyes * 2));
            }
            faceInfo = new FaceInfo(box);
        }
        return faceInfo;
    }

    /** The face box as fractions of the upright frame, or null when there is no face. */
    public RectF b() {
        Rect box = a().b;
        if (box.isEmpty()) {
            return null;
        }
        Bitmap bitmap = upright();
        return new RectF((float) box.left / bitmap.getWidth(), (float) box.top / bitmap.getHeight(),
                (float) box.right / bitmap.getWidth(), (float) box.bottom / bitmap.getHeight());
    }

    /**
     * The frame, or only its face when whole is false, as JPEG. outRect receives the area taken, in
     * pixels of the upright frame.
     *
     * @param targetHeight height of the image in pixels; 0 or less keeps the size
     * @param flipHorizontal mirror the image left to right
     * @param flipVertical mirror the image top to bottom
     * @param extraRotation further clockwise rotation in degrees
     */
    public byte[] a(Rect outRect, boolean whole, int quality, int targetHeight, boolean flipHorizontal,
            boolean flipVertical, int extraRotation) {
        Bitmap bitmap = upright();
        Rect area = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (!whole) {
            Rect face = new Rect(a().b);
            if (!face.isEmpty() && face.intersect(area)) {
                area = face;
            }
        }
        if (outRect != null) {
            outRect.set(area);
        }
        Matrix matrix = new Matrix();
        if (targetHeight > 0) {
            float scale = (float) targetHeight / area.height();
            matrix.postScale(scale, scale);
        }
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        if (extraRotation != 0) {
            matrix.postRotate(extraRotation);
        }
        Bitmap out = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height(), matrix, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        out.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }
}

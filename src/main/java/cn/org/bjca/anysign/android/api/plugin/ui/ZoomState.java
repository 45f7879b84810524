/*
 * Keeps a Matrix and running copies of its scale and translation in step, so callers can read the
 * zoom and pan without decomposing the matrix. A saved point (savedX, savedY, initialScale) is the
 * base that applyBaseMatrix rebuilds the matrix from; setSavedState updates it and resets to it.
 * Static helpers estimate bitmap memory, decode a downsampled bitmap and compress bitmaps to JPEG
 * or PNG bytes.
 */
package cn.org.bjca.anysign.android.api.plugin.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Debug;

import java.io.ByteArrayOutputStream;

/**
 * 缩放状态类
 *
 */
@SuppressWarnings("ALL")
public class ZoomState {
    private float currentScale;
    public float pivotX;// pivot=轴心
    public float pivotY;
    private Matrix matrix;
    private float translateX;
    private float translateY;
    private float savedX;// 操作前保存下来的位置参数，以便待后续操作完成后能够回复上去的保存点
    private float savedY;
    private float initialScale;
    /**
     * Leaves matrix null and all values at 0; methods that use the matrix need the other
     * constructor.
     */
    public ZoomState(){}

    public ZoomState(Matrix matrix){
        currentScale = 1.0f;
        translateX = 0.0f;
        translateY = 0.0f;
        savedX = 0.0f;
        savedY = 0.0f;
        initialScale = 1.0f;
        this.matrix = matrix;
    }

    public final Matrix getMatrix() {
        return this.matrix;
    }

    /**
     * Two bytes per pixel for RGB_565 and four for any other config, null included. For example,
     * 1000×800 gives 1,600,000 or 3,200,000 bytes.
     */
    public static long estimateBytes(long w, long h, final Bitmap.Config depth) {
        long r = w * h;
        if (depth == Bitmap.Config.RGB_565) {
            r = r * 2;
        } else {
            // RGB_888,RGB_ARGB8888...
            r = r * 4;
        }
        return r;
    }

    private static long estimateBytes(final Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Bitmap.Config depth = bitmap.getConfig();
        return estimateBytes(width, height, depth);
    }

    /**
     * The first pass reads only the dimensions, and the second decodes with a power-of-two sample
     * size. For example, width 4000 with reqWidth 900 halves to 2000 and then 1000, then stops,
     * giving inSampleSize 4. Any input other than a byte array returns null.
     */
    private static Bitmap decodeSampled(int reqWidth, final Object bo) {
        // Read in the dimensions of the image on disk
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (bo instanceof byte[]) {
            final byte[] tb = (byte[]) bo;
            BitmapFactory.decodeByteArray(tb, 0, tb.length, options);
        }
        int width = options.outWidth;
        final int height = options.outHeight;
        // We calculate the largest inSampleSize value that is a power of 2 and
        // keeps the halved width larger than the requested width.
        int  inSampleSize = 1;
        while (width / 2 > reqWidth) {
            width /= 2;
            inSampleSize *= 2;
        }
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inSampleSize = inSampleSize;
        options.inScaled = false;
        if (bo instanceof byte[]) {
            final byte[] tb = (byte[]) bo;
            Bitmap tempbitmap = BitmapFactory.decodeByteArray(tb, 0, tb.length, options);
            return tempbitmap;
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null bitmap or if compression throws.
     */
    public static byte[] toJpegBytes(final int quality, final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            baos.flush();
            baos.close();
            final byte[] ret = baos.toByteArray();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] toPngBytes(final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.flush();
            baos.close();
            final byte[] ret = baos.toByteArray();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Translates by the difference from the tracked position, so the result is an absolute move to
     * (x, y).
     */
    private boolean moveTo(final float x, final float y) {
        final boolean result = this.matrix.postTranslate(x - translateX,y - translateY);
        translateX = x;
        translateY = y;
        return result;
    }

    public final void scale(float scale) {
        currentScale *= scale;
        this.matrix.postScale(scale, scale);
    }

    /**
     * initialScale accumulates: starting from 1, two calls with 0.5 give 0.5 and then 0.25.
     */
    public final void setSavedState(float receivedPivotX, float receivedPivotY,float scale) {
        // receivedPivotX,receivedPivotY:本次操作要保存起来的位置参数
        savedX = receivedPivotX;
        savedY = receivedPivotY;
        // scale:依照初始化的比例计算出来本次要缩放的大小，可能会大于1，也可能小于1
        this.initialScale = initialScale * scale;
        // 回复到保存点
        applyBaseMatrix();
    }

    /**
     * Relative pan: adds the delta to the tracked position and posts the same delta to the matrix.
     */
    public final boolean translate(final float dx, final float dy) {
        translateX += dx;
        translateY += dy;
        final boolean r = matrix.postTranslate(dx, dy);
        return r;
    }

    /**
     * Resets, then scales, then translates. Because both steps are post-concatenated, the
     * translation is applied after scaling and is not itself scaled.
     */
    public final void applyBaseMatrix() {
        final Matrix m = matrix;

        // 还原到初始的保存点
        translateX = savedX;
        translateY = savedY;
        currentScale = initialScale;
        m.reset();
        m.postScale(currentScale, currentScale);
        m.postTranslate(translateX, translateY);
    }

    public final void scaleBy(float s, float pivotX, float pivotY) {
        this.currentScale = currentScale * s;
        this.matrix.postScale(s, s, pivotX, pivotY);
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    public final float getCurrentScale() {
        return currentScale;
    }

    /**
     * Turns the absolute target into a factor relative to the current scale; for example, going
     * from 2 to 3 posts 1.5 about the pivot.
     */
    public final void setScale(float s, float pivotX, float pivotY) {
        float s0 = s / this.currentScale;
        this.matrix.postScale(s0, s0, pivotX, pivotY);
        this.currentScale = s;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    /**
     * For example, a current scale of 1.5 over an initial scale of 0.5 gives 3.
     */
    public final float getRelativeScale() {
        // 相对于初始比例
        return currentScale / initialScale;
    }

    public final float getInitialScale() {
        return initialScale;
    }

    public final float getTranslateY() {
        return translateY;
    }

    public final float getTranslateX() {
        return (float)translateX;
    }

    /**
     * Runtime maxMemory minus the native heap bytes currently allocated.
     */
    public static long availableMemory() {
        final Runtime r = Runtime.getRuntime();
        long allocated = r.maxMemory() - Debug.getNativeHeapAllocatedSize();
        return allocated;
    }

    /**
     * True only when the estimate is strictly below availableMemory.
     */
    private static boolean canAllocate(final long w, final long h, final Bitmap.Config depth) {
        long targetSize = estimateBytes(w, h, depth);
        long availableSize = availableMemory();
        return targetSize < availableSize;
    }

    public final float getSavedY() {
        return savedY;
    }

    public final float getSavedX() {
        return savedX;
    }

}

package cn.org.bjca.anysign.android.api.core.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.org.bjca.anysign.android.api.config.ConfigManager;

/**
 * Handwriting pad. Every touch point is kept as a track line "x,y,t,p" (t in ms since the first
 * point, p the pressure scaled to 0..1024, 0 on pen up); strokes are painted into a bitmap of the
 * pad size.
 */
public class CanvasPanel extends View {
    public interface OnWriteFinishListener {
        void onWriteFinish();
    }

    public interface OnUpdateListener {
        void onUpdate();
    }

    private static final float STROKE_DIP = 3f;

    protected final ConfigManager configManager;
    private final int panelWidth;
    private final int panelHeight;
    private final int scale;
    private final Paint paint;
    private final Path path = new Path();
    private final StringBuilder track = new StringBuilder();
    private Bitmap canvasBitmap;
    private Canvas bitmapCanvas;
    private long startTime = -1;
    private int trackCount;
    private int strokeCount;
    private float lastX;
    private float lastY;
    private Rect bounds;
    private OnWriteFinishListener writeFinishListener;
    private OnUpdateListener updateListener;

    /** The pad holds at least one stroke. */
    public boolean drawn = false;
    /** The pad holds input that was not cleared since. */
    public boolean hasSignature = false;
    /** A stroke finished since the last time the input was taken; the taker clears it. */
    public boolean hasNewInput = false;
    /** The pen is down. */
    public boolean isWriting = false;
    /** Strokes erase instead of writing. */
    private boolean erasing = false;
    private final Paint eraserPaint;

    /**
     * @param fixedSize measure to width x height instead of the parent size
     * @param scale     factor applied to the exported signature
     * @param antialias smooth strokes
     * @param transparent not read: the pad paints no ground of its own, so what lies under it shows
     *                    (the signature pad's title, the ground its host sets)
     */
    public CanvasPanel(Context context, ConfigManager configManager, int width, int height,
            boolean fixedSize, int scale, boolean antialias, boolean transparent) {
        super(context);
        this.configManager = configManager;
        this.panelWidth = fixedSize ? width : 0;
        this.panelHeight = fixedSize ? height : 0;
        this.scale = scale <= 0 ? 1 : scale;
        paint = new Paint();
        paint.setAntiAlias(antialias);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(configManager != null && configManager.getContext() != null
                ? configManager.dipToPixel(STROKE_DIP) : STROKE_DIP * 2);
        eraserPaint = new Paint(paint);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setStrokeWidth(paint.getStrokeWidth() * 6);
    }

    /** Strokes write again (the default). */
    public void usePen() {
        erasing = false;
    }

    /** Strokes erase what was written; they add nothing to the track. */
    public void useEraser() {
        erasing = true;
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    public void setOnWriteFinishListener(OnWriteFinishListener listener) {
        this.writeFinishListener = listener;
    }

    public void setCallback(OnUpdateListener listener) {
        this.updateListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (panelWidth > 0 && panelHeight > 0) {
            setMeasuredDimension(resolveSize(panelWidth, widthMeasureSpec),
                    resolveSize(panelHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            Bitmap old = canvasBitmap;
            canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(canvasBitmap);
            if (old != null) {
                bitmapCanvas.drawBitmap(old, 0, 0, null);
                old.recycle();
            }
        }
    }

    private void ensureCanvas() {
        if (canvasBitmap == null) {
            int w = getWidth() > 0 ? getWidth() : Math.max(panelWidth, 1);
            int h = getHeight() > 0 ? getHeight() : Math.max(panelHeight, 1);
            canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(canvasBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvasBitmap != null) {
            canvas.drawBitmap(canvasBitmap, 0, 0, null);
        }
        if (!erasing) {
            canvas.drawPath(path, paint);
        }
    }

    private void addPoint(float x, float y, float pressure, boolean penUp) {
        long now = SystemClock.uptimeMillis();
        if (startTime < 0) {
            startTime = now;
        }
        int p = penUp ? 0 : Math.max(1, Math.min(1024, (int) (pressure * 1024)));
        track.append((int) x).append(',').append((int) y).append(',').append(now - startTime)
                .append(',').append(p).append('\n');
        trackCount++;
        int ix = (int) x;
        int iy = (int) y;
        if (bounds == null) {
            bounds = new Rect(ix, iy, ix + 1, iy + 1);
        } else {
            bounds.union(ix, iy);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ensureCanvas();
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (erasing) {
                    break;
                }
                isWriting = true;
                addPoint(x, y, event.getPressure(), false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (erasing) {
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    bitmapCanvas.drawPath(path, eraserPaint);
                    break;
                }
                for (int i = 0; i < event.getHistorySize(); i++) {
                    float hx = event.getHistoricalX(i);
                    float hy = event.getHistoricalY(i);
                    path.quadTo(lastX, lastY, (hx + lastX) / 2, (hy + lastY) / 2);
                    lastX = hx;
                    lastY = hy;
                    addPoint(hx, hy, event.getHistoricalPressure(i), false);
                }
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                addPoint(x, y, event.getPressure(), false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ensureCanvas();
                path.lineTo(x, y);
                if (erasing) {
                    bitmapCanvas.drawPath(path, eraserPaint);
                    path.reset();
                    break;
                }
                bitmapCanvas.drawPath(path, paint);
                path.reset();
                isWriting = false;
                hasNewInput = true;
                addPoint(x, y, 0, true);
                strokeCount++;
                drawn = true;
                hasSignature = true;
                if (writeFinishListener != null) {
                    writeFinishListener.onWriteFinish();
                }
                if (updateListener != null) {
                    updateListener.onUpdate();
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /** Forgets the track of the current input and any stroke in progress; the picture stays. */
    public void resetStroke() {
        path.reset();
        track.setLength(0);
        trackCount = 0;
        startTime = -1;
        isWriting = false;
        hasNewInput = false;
    }

    /** Empties the pad and its track. */
    public void clear() {
        resetStroke();
        strokeCount = 0;
        bounds = null;
        drawn = false;
        hasSignature = false;
        if (canvasBitmap != null) {
            canvasBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    /** Frees the pad bitmap; the pad starts empty when it is drawn on again. */
    public void release() {
        clear();
        if (canvasBitmap != null) {
            canvasBitmap.recycle();
            canvasBitmap = null;
            bitmapCanvas = null;
        }
    }

    /**
     * A copy of the whole pad, scaled by the pad scale; null when nothing was drawn. The buffer,
     * when it is a Bitmap, is painted below the strokes.
     */
    public Bitmap exportBitmap(Object buffer) {
        if (!drawn || canvasBitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(canvasBitmap.getWidth() * scale, canvasBitmap.getHeight() * scale,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.scale(scale, scale);
        if (buffer instanceof Bitmap && !((Bitmap) buffer).isRecycled()) {
            canvas.drawBitmap((Bitmap) buffer, 0, 0, null);
        }
        canvas.drawBitmap(canvasBitmap, 0, 0, null);
        return out;
    }

    /**
     * The written area only (the strokes' bounding box plus the pen width), scaled by the pad
     * scale; null when nothing was drawn.
     */
    public Bitmap getSignatureBitmap(Object buffer) {
        Bitmap full = exportBitmap(buffer);
        if (full == null || bounds == null) {
            return full;
        }
        int pad = (int) Math.ceil(paint.getStrokeWidth());
        Rect crop = new Rect((bounds.left - pad) * scale, (bounds.top - pad) * scale,
                (bounds.right + pad) * scale, (bounds.bottom + pad) * scale);
        if (!crop.intersect(0, 0, full.getWidth(), full.getHeight())) {
            return full;
        }
        Bitmap cropped = Bitmap.createBitmap(full, crop.left, crop.top, crop.width(), crop.height());
        if (cropped != full) {
            full.recycle();
        }
        return cropped;
    }

    /** The track lines "x,y,t,p". */
    public String getTrackPoints() {
        return track.toString();
    }

    /** Number of track lines. */
    public int getTrackCount() {
        return trackCount;
    }

    /** Number of finished strokes. */
    public int getTrackInfo() {
        return strokeCount;
    }

    /** The track as an editable builder, for adding a tail before recognition. */
    public StringBuilder getBioData() {
        return new StringBuilder(track);
    }

    /** The track points of the current input, for recognition. */
    public StringBuilder getPointBuilder() {
        return getBioData();
    }

    /** The pad holds input. */
    public boolean hasSignature() {
        return hasSignature;
    }

    /**
     * Saves the pad into the config manager's bitmap buffer, painted over what the buffer held;
     * nothing happens when the pad is empty.
     */
    public void flushBuffer() {
        if (configManager == null || !drawn) {
            return;
        }
        Bitmap saved = exportBitmap(configManager.getBitmapBuffer());
        if (saved != null) {
            configManager.setBitmapBuffer(saved);
        }
    }

    /** Handwriting was accepted by the recogniser: the input counts as a signature. */
    public void onRecognitionSuccess() {
        hasSignature = true;
        drawn = true;
    }
}

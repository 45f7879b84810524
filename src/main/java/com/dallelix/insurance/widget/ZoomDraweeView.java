/*
 * Pinch-to-zoom image that zooms by changing the view's own scale and pivot, not the drawn image.
 * Each touch goes first to a ScaleGestureDetector, which calls onScale during a pinch. A
 * single-finger move while zoomed pans through the view's translation, limited so the enlarged
 * view still covers its bounds. Loading a new image through setImageURI clears the zoom and pan.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Drawee that the user can pinch to zoom (1x to 4x, around the fingers' focus) and drag while zoomed.
 */
public class ZoomDraweeView extends SimpleDraweeView implements ScaleGestureDetector.OnScaleGestureListener {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    /**
     * Current zoom factor, kept between 1 and MAX_SCALE.
     */
    private float scale = 1f;
    /**
     * Raw screen coordinates are used because translating the view would shift coordinates
     * measured inside it and make panning jitter.
     */
    private float lastX;
    private float lastY;

    public ZoomDraweeView(Context context) {
        this(context, null);
    }

    public ZoomDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void setImageURI(Uri uri) {
        resetZoom();
        super.setImageURI(uri);
    }

    public void setImageUri(Uri uri) {
        setImageURI(uri);
    }

    public void setPlaceholderImageRes(int resId) {
        getHierarchy().setPlaceholderImage(resId);
    }

    public void setFailureImageRes(int resId) {
        getHierarchy().setFailureImage(resId);
    }

    /** Loads the image at the URL; null or empty shows the placeholder. */
    public void loadImage(String url) {
        setImageURI(url == null || url.isEmpty() ? null : Uri.parse(url));
    }

    private void resetZoom() {
        scale = 1f;
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    // Half the extra size on each side: width 400 at scale 2 adds 400 pixels, so
                    // translation may range from -200 to 200.
                    float maxX = getWidth() * (scale - 1f) / 2f;
                    float maxY = getHeight() * (scale - 1f) / 2f;
                    setTranslationX(clamp(getTranslationX() + event.getRawX() - lastX, maxX));
                    setTranslationY(clamp(getTranslationY() + event.getRawY() - lastY, maxY));
                }
                // Updated on every move, even during a pinch, so panning after the pinch starts
                // from the current finger position without a jump.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            default:
                break;
        }
        // While zoomed, the parent must not take the gesture, so drags pan the image instead of
        // scrolling the parent.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }

    private static float clamp(float value, float limit) {
        return Math.max(-limit, Math.min(limit, value));
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // E.g. scale 3 times a factor of 1.5 gives 4.5, clamped to 4.
        scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
        setPivotX(detector.getFocusX());
        setPivotY(detector.getFocusY());
        setScaleX(scale);
        setScaleY(scale);
        // Back at 1x the pan limit is 0, so any leftover translation is cleared.
        if (scale == 1f) {
            setTranslationX(0f);
            setTranslationY(0f);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}

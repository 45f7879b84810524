/*
 * Darkens the camera preview and clears an oval in its middle. The constructor finds the preview
 * view by resource name and inserts a full-size OverlayView into the same parent; each layout
 * change of the preview redraws it, so the oval follows the preview's bounds. If no preview is
 * found, the overlay is never attached and draws nothing.
 */
package com.minofen.liveness.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dims the camera preview except for an oval in its middle, where the face goes. It lies just
 * above the preview in the liveness layout, below the prompts.
 */
public class FrameOverlay {
    private final OverlayView overlay;

    public FrameOverlay(Activity activity) {
        overlay = new OverlayView(activity);
        // The id is looked up by name at run time; if no view has it, the overlay stays detached.
        View preview = activity.findViewById(activity.getResources()
                .getIdentifier("liveness_layout_textureview", "id", activity.getPackageName()));
        if (preview != null && preview.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) preview.getParent();
            overlay.preview = preview;
            preview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    overlay.invalidate();
                }
            });
            // Index plus one puts the overlay directly above the preview in drawing order, under
            // any later siblings.
            parent.addView(overlay, parent.indexOfChild(preview) + 1,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Takes the overlay off the screen. */
    public void release() {
        if (overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        // With the reference cleared, any later onDraw returns before drawing.
        overlay.preview = null;
    }

    private static class OverlayView extends View {
        private final Paint dim = new Paint();
        private final Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        View preview;

        OverlayView(Context context) {
            super(context);
            dim.setColor(0x99000000);
            hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // A software layer gives the view its own bitmap, so CLEAR erases only the dim drawn
            // there and the preview shows through.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (preview == null || preview.getWidth() == 0) {
                return;
            }
            // The overlay fills the same parent, so the preview's position within it also serves
            // as canvas coordinates.
            float left = preview.getLeft();
            float top = preview.getTop();
            float width = preview.getWidth();
            float height = preview.getHeight();
            canvas.drawRect(left, top, left + width, top + height, dim);
            float ovalWidth = width * 0.6f;
            // Example: a 1080x1440 preview gives an oval 648 wide and min(1152, 842.4) = 842.4
            // high, whose left edge is at 216.
            float ovalHeight = Math.min(height * 0.8f, ovalWidth * 1.3f);
            oval.set(left + (width - ovalWidth) / 2, top + (height - ovalHeight) / 2,
                    left + (width + ovalWidth) / 2, top + (height + ovalHeight) / 2);
            canvas.drawOval(oval, hole);
        }
    }
}

package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.SignInputType;

/**
 * The signature pad of the signature dialog: a CanvasPanel that, on the two-pane pad, hands each
 * finished page (image and track) to the dialog.
 */
public class SignatureView extends CanvasPanel {
    private final SignInputType inputType;

    public SignatureView(Context context, ConfigManager configManager, int width, int height,
            boolean fixedSize, int scale, boolean antialias, boolean transparent) {
        this(context, configManager, width, height, fixedSize, scale, antialias, transparent,
                SignInputType.Normal);
    }

    public SignatureView(Context context, ConfigManager configManager, int width, int height,
            boolean fixedSize, int scale, boolean antialias, boolean transparent,
            SignInputType inputType) {
        super(context, configManager, width, height, fixedSize, scale, antialias, transparent);
        this.inputType = inputType;
    }

    public SignInputType getInputType() {
        return inputType;
    }

    /** Stops input: the strokes stay, the pad no longer takes touches. */
    public void finishDrawing() {
        setEnabled(false);
    }

    @Override
    public void clear() {
        super.clear();
        setEnabled(true);
    }

    /** The whole pad with the buffer below it. */
    public Bitmap getOriginalBitmap(Object buffer) {
        return exportBitmap(buffer);
    }

    /** The written area of the pad. */
    public Bitmap getSignatureBitmap() {
        return getSignatureBitmap(null);
    }

    public String getTrackString() {
        return getTrackPoints();
    }

    public int getTrackLineCount() {
        return getTrackCount();
    }

    /** The current page image, for the two-pane pad. */
    public Bitmap getContent() {
        return getSignatureBitmap(null);
    }

    /** The current page track, for the two-pane pad. */
    public String getSignData() {
        return getTrackPoints();
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        return isEnabled() && super.onTouchEvent(event);
    }
}

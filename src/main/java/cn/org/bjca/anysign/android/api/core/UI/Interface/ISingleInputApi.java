/*
 * Operations a single-signature input offers: showing its dialog, exposing its views, reporting
 * confirmation to an OnConfirmListener, and returning the signature as a bitmap, either scaled or
 * as drawn.
 */
package cn.org.bjca.anysign.android.api.core.UI.Interface;

import android.graphics.Bitmap;
import android.view.View;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;

/**
 * A single-signature input: the built-in pads or a custom one set on SignatureObj.
 */
public interface ISingleInputApi {
    void showSignatureDialog() throws Throwable;

    View getMySingleView();

    View getDoodleView();

    void setOnConfirmListener(OnConfirmListener listener);

    /**
     * These bitmap getters declare Throwable, so callers must catch any error.
     */
    Bitmap scaleSignature(float scale) throws Throwable;

    Bitmap superSignScaleSignature(float scale) throws Throwable;

    Bitmap getOrignalSignature() throws Throwable;

    boolean isDrawn();

    void adjustViewDip();

    void cancel();

    void clearDrawing();

    void confirm();

    void destroy();

    void dismiss();

    void setAnimation(int animation);
}

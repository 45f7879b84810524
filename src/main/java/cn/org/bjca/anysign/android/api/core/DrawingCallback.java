package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.UI.DrawingPad;

/**
 * The Class DrawingCallback.
 */
class DrawingCallback implements DrawingPad.Callback {

    /** The container view. */
    final SignView owner;

    /**
     * Instantiates a new drawing callback.
     *
     * @param containerView the container view
     */
    DrawingCallback(SignView containerView) {
        owner = containerView;
    }

    @Override
    public void onAction() {
        // Every action the drawing pad reports clears the owner's signature.
        owner.clearSignature();
    }
}

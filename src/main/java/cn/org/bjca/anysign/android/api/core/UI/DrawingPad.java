package cn.org.bjca.anysign.android.api.core.UI;

/**
 * Callbacks of the comment drawing pad.
 */
public class DrawingPad {
    /** Told when the pad's clear action is used. */
    public interface Callback {
        void onAction();
    }
}
